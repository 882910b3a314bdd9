package com.zenletro.dispatch;

/**
 * <p>调用框架</p>
 */
public interface MedCall<T> {
    /**
     * <p>同步执行</p>
     *
     * @return 调用的结果
     */
    MedResult<T> syncExecute();

    /**
     * <p>异步执行</p>
     *
     * @param callBack 调用结果的回调方法
     */
    void asyncExecute(final MedCallBack<T> callBack);

    /**
     * <p>取消当前调用</p>
     */
    void cancel();

    /**
     * <p>是否被取消</p>
     *
     * @return 被取消了，则返回true
     */
    boolean isCancelled();
}
