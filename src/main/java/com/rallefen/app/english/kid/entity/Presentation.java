/*
 * Declares no members, so it behaves exactly like Lession under its own name.
 */
package com.rallefen.app.english.kid.entity;

public class Presentation extends Lession {
}
