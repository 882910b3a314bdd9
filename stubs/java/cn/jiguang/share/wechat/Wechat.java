/* Stand-in for the JShare SDK (not served here): sharing is an outside service; the run or test sets its answer. */
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
