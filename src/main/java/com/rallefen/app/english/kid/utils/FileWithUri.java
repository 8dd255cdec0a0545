package com.rallefen.app.english.kid.utils;

import android.net.Uri;

/**
 * A file picked by the user for an upload: its content Uri and the file name it is sent under.
 */
public class FileWithUri {
    private String fileName;
    private Uri uri;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "FileWithUri{fileName=" + fileName + ", uri=" + uri + "}";
    }
}
