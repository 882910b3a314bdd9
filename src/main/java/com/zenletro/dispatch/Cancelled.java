package com.zenletro.dispatch;

/**
 * <p>取消操作</p>
 */
public interface Cancelled {
    /**
     * <p>取消</p>
     */
    void cancel() ;
}
