/*
 * Bottom-anchored popup that lists share platforms in one horizontal row, set up in a fluent
 * style: add platforms and a click callback, then call show. show sorts the platforms by mIndex,
 * resolves each text and icon by resource name in the app package, and builds a fresh content view
 * on every call. A tap dismisses the popup before calling the callback with the platform and its
 * keyword.
 */
package com.example.hp.xinmimagicmed.uitool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 屏幕底部弹出的分享面板，一行平台按钮，点击后回调所选平台
 */
public class ShareBoard extends PopupWindow {
    private final Activity mActivity;
    private final List<SnsPlatform> mPlatforms = new ArrayList<>();
    private ShareBoardlistener mListener;

    public ShareBoard(Activity activity) {
        super(activity);
        mActivity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background set, outside touches and the back key dismiss the popup.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public static SnsPlatform createSnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        SnsPlatform platform = new SnsPlatform(keyword);
        platform.mShowWord = showWord;
        platform.mIcon = icon;
        platform.mGrayIcon = grayIcon;
        platform.mIndex = index;
        // mPlatform and mKeyword both end up holding keyword.
        platform.mPlatform = keyword;
        return platform;
    }

    public ShareBoard addPlatform(SnsPlatform platform) {
        mPlatforms.add(platform);
        return this;
    }

    public ShareBoard setShareboardclickCallback(ShareBoardlistener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        // Sorts the stored list itself, so the order persists between calls. For example, indices
        // 2, 0, 1 are shown as 0, 1, 2, and equal indices keep their insertion order.
        Collections.sort(mPlatforms);
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final SnsPlatform platform : mPlatforms) {
            TextView button = new TextView(mActivity);
            button.setGravity(Gravity.CENTER);
            button.setPadding(16, 16, 16, 16);
            // Uses the string resource named mShowWord if one exists; otherwise it shows mShowWord
            // as literal text.
            button.setText(resource(platform.mShowWord, "string") != 0
                    ? mActivity.getString(resource(platform.mShowWord, "string")) : platform.mShowWord);
            int icon = resource(platform.mIcon, "drawable");
            if (icon != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onclick(platform, platform.mKeyword);
                    }
                }
            });
            // Zero width with weight 1 splits the row width equally among the buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(row);
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private int resource(String name, String type) {
        if (name == null || name.isEmpty()) {
            // getIdentifier also returns 0 when no resource matches, so 0 always means not found.
            return 0;
        }
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }
}
