/* Stand-in for PictureSelector 2.x (not served here): the gallery and camera are outside; the run or test hands it the picked files. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Picks: returns the files the run or test put in pickedPaths (up to the maximum). Preview: shows one picture. */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MAX = "max_select";
    static final String EXTRA_PREVIEW = "preview_path";
    /** what the gallery or camera would give back; set by the run or test */
    public static final List<String> pickedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String preview = getIntent().getStringExtra(EXTRA_PREVIEW);
        if (preview != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(preview));
            image.setContentDescription(preview);
            setContentView(image);
            return;
        }
        int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String path : pickedPaths) {
            if (picked.size() < max) {
                // Every pick is labelled image/jpeg here, whatever the file holds.
                picked.add(new LocalMedia(path, "image/jpeg"));
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        }
        finish();
    }
}
