/*
 * Stand-in for Matisse's SelectionCreator: collects the picker options and starts the picker for a result with them
 * as extras of an implicit ACTION_PICK intent.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionCreator {

    /** The action of the picker Activity. */
    public static final String ACTION_PICK = "com.zhihu.matisse.action.PICK";
    /** ArrayList of String: the MIME types to offer. */
    public static final String EXTRA_MIME_TYPES = "com.zhihu.matisse.extra.MIME_TYPES";
    public static final String EXTRA_THEME = "com.zhihu.matisse.extra.THEME";
    public static final String EXTRA_COUNTABLE = "com.zhihu.matisse.extra.COUNTABLE";
    public static final String EXTRA_CAPTURE = "com.zhihu.matisse.extra.CAPTURE";
    /** The FileProvider authority for photos taken in the picker (only when capture is on). */
    public static final String EXTRA_CAPTURE_AUTHORITY = "com.zhihu.matisse.extra.CAPTURE_AUTHORITY";
    public static final String EXTRA_CAPTURE_PUBLIC = "com.zhihu.matisse.extra.CAPTURE_PUBLIC";
    public static final String EXTRA_MAX_SELECTABLE = "com.zhihu.matisse.extra.MAX_SELECTABLE";
    public static final String EXTRA_GRID_EXPECTED_SIZE = "com.zhihu.matisse.extra.GRID_EXPECTED_SIZE";
    public static final String EXTRA_ORIENTATION = "com.zhihu.matisse.extra.ORIENTATION";
    public static final String EXTRA_THUMBNAIL_SCALE = "com.zhihu.matisse.extra.THUMBNAIL_SCALE";

    private final Activity mActivity;
    private final Set<MimeType> mMimeTypes;
    private int mTheme;
    private boolean mCountable;
    private boolean mCapture;
    private CaptureStrategy mCaptureStrategy;
    private int mMaxSelectable = 1;
    private int mGridExpectedSize;
    private int mOrientation;
    private float mThumbnailScale = 0.5f;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        mActivity = activity;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator theme(int themeId) {
        mTheme = themeId;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        mCapture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mCaptureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    /** Filters are objects of the caller's process: a picker in another Activity cannot run them, so none is sent. */
    public SelectionCreator addFilter(Filter filter) {
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        mGridExpectedSize = size;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        mThumbnailScale = scale;
        return this;
    }

    /** The picker loads its own thumbnails: the engine is not sent. */
    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    /** Starts the picker; its result comes back to the Activity's onActivityResult with this request code. */
    public void forResult(int requestCode) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        for (MimeType mimeType : mMimeTypes) {
            mimeTypes.add(mimeType.toString());
        }
        Intent intent = new Intent(ACTION_PICK);
        intent.putStringArrayListExtra(EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(EXTRA_THEME, mTheme);
        intent.putExtra(EXTRA_COUNTABLE, mCountable);
        intent.putExtra(EXTRA_CAPTURE, mCapture);
        if (mCapture && mCaptureStrategy != null) {
            intent.putExtra(EXTRA_CAPTURE_AUTHORITY, mCaptureStrategy.authority);
            intent.putExtra(EXTRA_CAPTURE_PUBLIC, mCaptureStrategy.isPublic);
        }
        intent.putExtra(EXTRA_MAX_SELECTABLE, mMaxSelectable);
        intent.putExtra(EXTRA_GRID_EXPECTED_SIZE, mGridExpectedSize);
        intent.putExtra(EXTRA_ORIENTATION, mOrientation);
        intent.putExtra(EXTRA_THUMBNAIL_SCALE, mThumbnailScale);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
