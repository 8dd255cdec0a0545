package com.rallefen.app.english.kid.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose afterTextChanged also says whether the user made the change. A change made
 * while this watcher's own afterTextChanged is running (the watcher editing the text itself) is
 * reported with isUserChanged false; every other change counts as the user's.
 */
public abstract class TextWatcherExtended implements TextWatcher {
    private boolean insideCallback;

    public abstract void afterTextChanged(Editable s, boolean isUserChanged);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (insideCallback) {
            afterTextChanged(s, false);
            return;
        }
        insideCallback = true;
        try {
            afterTextChanged(s, true);
        } finally {
            insideCallback = false;
        }
    }
}
