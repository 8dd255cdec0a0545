package com.rallefen.app.english.kid.activity.main;

/**
 * The unit list MainActivity.showUnitList opens; FragmentUnitList holds its whole behaviour.
 */
public class FragmentUnitListNew extends FragmentUnitList {
}
