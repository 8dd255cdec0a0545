package com.rallefen.app.english.kid.entity;

/**
 * Thông tin game Voca
 */
public class Voca extends Game {
}
