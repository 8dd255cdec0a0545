/*
 * Callback that receives an integer score when the exercise changes.
 */
package com.rallefen.app.english.kid.interfaces;

public interface ChangeExerciseListener {
    void onChange(int score);

}
