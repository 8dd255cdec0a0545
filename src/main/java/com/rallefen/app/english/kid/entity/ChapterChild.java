/*
 * Empty class with no fields, constructors beyond the default, or methods.
 */
package com.rallefen.app.english.kid.entity;

public class ChapterChild {
}
