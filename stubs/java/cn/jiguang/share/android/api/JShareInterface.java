/* Stand-in for the JShare SDK (not served here): sharing is an outside service; the run or test sets its answer. */
package cn.jiguang.share.android.api;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class JShareInterface {
    public static final int ACTION_SHARE = 9;

    public enum Answer { COMPLETE, ERROR, CANCEL }

    /** what the next share answers; set by the run or test */
    public static Answer answer = Answer.COMPLETE;
    /** the last share: platform name and parameters */
    public static String lastPlatform;
    public static ShareParams lastParams;

    public static List<String> getPlatformList() {
        return Arrays.asList(Wechat.Name, WechatMoments.Name, WechatFavorite.Name, QQ.Name, QZone.Name);
    }

    /**
     * Answers at once from answer; the real JShare opens the platform's app.
     */
    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        lastPlatform = platformName;
        lastParams = params;
        Platform platform = new Platform(platformName);
        if (answer == Answer.COMPLETE) {
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        } else if (answer == Answer.ERROR) {
            listener.onError(platform, ACTION_SHARE, 40009, new Throwable("share refused"));
        } else {
            listener.onCancel(platform, ACTION_SHARE);
        }
    }
}
