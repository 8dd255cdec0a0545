package com.rallefen.app.english.kid.activity.login;

/**
 * The login frame's web registration page: the same page and bridge as FragmentRegisterWebview.
 */
public class FragmentWebview extends FragmentRegisterWebview {
}
