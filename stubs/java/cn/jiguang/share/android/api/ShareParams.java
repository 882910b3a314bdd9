/* Stand-in for the JShare SDK (not served here): sharing is an outside service; the run or test sets its answer. */
package cn.jiguang.share.android.api;

public class ShareParams {
    private int mShareType;
    private String mTitle;
    private String mUrl;

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getShareType() {
        return mShareType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
