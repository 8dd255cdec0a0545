package com.rallefen.app.english.kid.utils;

/**
 * Adjust event tokens. The real tokens come from the Adjust dashboard and are not in the code;
 * these are placeholders of the same shape (six lowercase letters or digits).
 */
public class AdjustEventKey {
    public static final String EVENT_LOGIN_SUCCESS = "abc123";
    public static final String EVENT_REGISTER_SUCCESS = "def456";
}
