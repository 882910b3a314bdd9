/* Stand-in for PictureSelector 2.x (not served here): the gallery and camera are outside; the run or test hands it the picked files. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {
    private final Activity mActivity;
    private final boolean mCamera;
    private int mMaxSelectNum = 9;

    PictureSelectionModel(Activity activity, boolean camera) {
        mActivity = activity;
        mCamera = camera;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        mMaxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    /**
     * Ignored here; in PictureSelector, SINGLE limits the pick to one.
     */
    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MAX, mCamera ? 1 : mMaxSelectNum), requestCode);
    }
}
