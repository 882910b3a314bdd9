/*
 * Share board entry whose compareTo orders by mIndex using Integer.compare; the no-argument
 * constructor leaves every text field null and mIndex at 0.
 */
package com.example.hp.xinmimagicmed.uitool;

/**
 * 分享面板上的一个平台：显示文字与图标的资源名、平台名和排序序号
 */
public final class SnsPlatform implements Comparable<SnsPlatform> {
    public String mKeyword;
    public String mShowWord;
    public String mIcon;
    public String mGrayIcon;
    public int mIndex;
    public String mPlatform;

    public SnsPlatform(String keyword) {
        mKeyword = keyword;
    }

    public SnsPlatform() {
    }

    @Override
    public int compareTo(SnsPlatform other) {
        return Integer.compare(mIndex, other.mIndex);
    }
}
