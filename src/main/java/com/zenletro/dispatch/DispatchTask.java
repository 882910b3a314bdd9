/*
 * Base for tasks the dispatch helpers run; each task carries one data item that is handed to its
 * own accept.
 */
package com.zenletro.dispatch;

import io.reactivex.functions.Consumer;

/**
 * <p>定时任务</p>
 */
public abstract class DispatchTask<T> implements Consumer<T> {
    private final T mData ;
    protected String mName ;
    public DispatchTask(T data){
        this.mData = data ;
    }
    public DispatchTask(){
        this((T) new Object());
    }
    public T getData(){
        return mData ;
    }
}
