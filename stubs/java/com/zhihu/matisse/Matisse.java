/*
 * Stand-in for Matisse (com.zhihu.matisse.Matisse), the media picker: from(activity).choose(types) starts a
 * SelectionCreator whose forResult(requestCode) asks, by the implicit action SelectionCreator.ACTION_PICK, for an
 * Activity that lets the user pick media; obtainPathResult reads the picked file paths from that Activity's result.
 * No picker Activity ships with this stand-in. Holds only the members the app calls.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

public final class Matisse {

    /** The result extra that holds the picked files' paths (an ArrayList of String). */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
