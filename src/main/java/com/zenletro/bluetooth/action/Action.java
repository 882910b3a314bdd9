/*
 * Base for a task run on a worker thread. run() calls the subclass's perform() directly, then, if
 * nothing has been reported, blocks on this object's monitor for what remains of mTimeOut, calls
 * onTimeout() and finally destroy(). Results come through callBackData(), which may be called from
 * a callback thread; it keeps only the first report and wakes the waiting run through stop(),
 * which cancel() also uses.
 */
package com.zenletro.bluetooth.action;

import com.zenletro.dispatch.Cancelled;
import com.orhanobut.logger.Logger;

import java.util.UUID;

public abstract class Action<T, E> implements Runnable, Cancelled {
    /**
     * 置为true后不再接受回调数据，并唤醒等待中的run
     */
    protected volatile boolean mStop;

    protected E mReturnData; // 返回等待的数据
    protected String mErrorMessage;
    protected String mName;
    protected long mTimeOut;
    protected T mInputData;


    public Action(String name, long timeOut, T inputData) {
        mName = name;
        this.mTimeOut = timeOut;
        this.mInputData = inputData;
    }

    public Action(long timeOut) {
        this(UUID.randomUUID().toString(), timeOut, null);
    }


    /**
     * 能代表action做某事
     */
    protected abstract void perform();

    /**
     * Only the first report counts: once mStop is set, later calls change nothing, including the
     * one from onTimeout.
     */
    protected void callBackData(E data, String errorMessage) {
        if (!mStop) {
            mReturnData = data;
            mErrorMessage = errorMessage;
            stop();
        }
    }

    @SuppressWarnings("unchecked")
    public E getReturnData() {
        // A status action that ended without data, for example after a cancel, reports its
        // annotation's boolean, which is false by default.
        if (mReturnData == null && getClass().isAnnotationPresent(StatusAction.class)) {
            try {
                StatusAction bean = getClass().getAnnotation(StatusAction.class);
                mReturnData = (E) Boolean.valueOf(bean.value());
            } catch (Exception e) {

            }
        }
        return mReturnData;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }


    protected void stop() {
        mStop = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void run() {
        Logger.i("action run");
        long startTime = System.currentTimeMillis();
        perform();
        // 保持生命周期
        long endTime = System.currentTimeMillis();
        long processTime = endTime - startTime;


        if (!mStop) {
            // The timeout also covers perform: with 20000 ms and a perform that took 3000 ms, run
            // waits at most 17000 ms. If perform took longer than the timeout, onTimeout runs at
            // once.
            long l = mTimeOut - processTime;
            if (l > 0) {
                synchronized (this) {
                    try {
                        // checked under the lock, so a stop() since the check above is not missed
                        if (!mStop) wait(l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached when stop() woke the wait; the guard in callBackData then keeps the
            // values already reported.
            onTimeout();
        }
        destroy();
    }

    /**
     * 超时后回调当前数据
     */
    protected void onTimeout() {
        callBackData(mReturnData, mErrorMessage);
    }

    protected void destroy() {
        // 供子类重写以释放引用
    }


    @Override
    public boolean equals(Object obj) {
        // Equality uses only the name, so two instances built with the same fixed name compare
        // equal.
        if (obj instanceof Action) {
            Action action = (Action) obj;
            return action.mName.equals(this.mName);
        }
        return super.equals(obj);
    }

    @Override
    public void cancel() {
        stop();
    }
}
