/*
 * Declares an empty public class with no fields or methods.
 */
package com.rallefen.app.english.kid;

public class DataBindingTriggerClass {

}
