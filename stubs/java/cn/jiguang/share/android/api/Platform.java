/* Stand-in for the JShare SDK (not served here): sharing is an outside service; the run or test sets its answer. */
package cn.jiguang.share.android.api;

public class Platform {
    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
