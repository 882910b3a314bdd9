/* Stand-in for CheckVersionLib 2.0.x (not served here): does the real GET of the version URL, hands the answer to the listener and shows the update dialog when UIData comes back. */
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    private String mDownloadUrl;
    private String mTitle;
    private String mContent;

    public static UIData create() {
        return new UIData();
    }

    public UIData setDownloadUrl(String url) {
        mDownloadUrl = url;
        return this;
    }

    public UIData setTitle(String title) {
        mTitle = title;
        return this;
    }

    public UIData setContent(String content) {
        mContent = content;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
