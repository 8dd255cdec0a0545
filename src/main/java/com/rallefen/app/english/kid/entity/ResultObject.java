/*
 * Declares no members, so subclasses such as NotifyMessage inherit no state from it.
 */
package com.rallefen.app.english.kid.entity;

public class ResultObject {
}
