/*
 * Base for calls that run synchronously or asynchronously over one abstract execute body.
 * syncExecute checks the cancel flag and then runs execute on the caller's thread; asyncExecute
 * runs syncExecute on an io thread and delivers the result on the main thread. cancel sets the
 * flag and forwards to whatever Cancelled the subclass stored in mCancell, so a blocking step can
 * be stopped; execute must poll isCancelled itself to stop between steps.
 */
package com.zenletro.dispatch;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>当发现调用无法同步和异步调用的同时满足的时候，应当使用这个统一方法提供同异步调用.</p>
 * <p>需要同时处理同异步调用的方法时，应当实现统一的抽象类 {@link MedCall }</p>
 */
public abstract class SimpleMedCall<T> implements MedCall<T> {

    /**
     * Set by cancel and never reset, so a cancelled call stays cancelled for every later
     * execution.
     */
    private boolean mIsCanceled ;

    protected Cancelled mCancell ;



    /**
     * <p>异步执行</p>
     *
     * @param callBack 调用结果的回调方法
     */
    @Override
    public void asyncExecute(final MedCallBack<T> callBack) {
        // syncExecute() runs on an io thread and the callback runs on the main thread; if
        // execute() throws, the callback gets a failed result with the error's message.
        Observable.create(new ObservableOnSubscribe<MedResult<T>>() {
            @Override
            public void subscribe(ObservableEmitter<MedResult<T>> emitter) throws Exception {
                MedResult<T> result;
                try {
                    result = syncExecute();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text null.
                    result = new MedResult<>(null, String.valueOf(e.getMessage()));
                }
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MedResult<T>>() {
            @Override
            public void accept(MedResult<T> tMedResult) throws Exception {
               callBack.onResponse(tMedResult);
            }
        });
    }

    /**
     * <p>同步执行</p>
     *
     * @return 调用的结果
     */
    @Override
    public MedResult<T> syncExecute() {
        if (isCancelled()){
            return cancelResult() ;
        }
        return execute() ;
    }

    protected MedResult<T> cancelResult(){
        return  MedResult.createCanceledResult();
    }

    /**
     * <p>取消当前调用</p>
     */
    @Override
    public void cancel() {
        this.mIsCanceled = true ;
        // Reading the field once into a local keeps the null check and the call on the same
        // reference even if mCancell changes in between.
        Cancelled cancelled = mCancell;
        if (cancelled != null){
            cancelled.cancel();
        }
    }

    /**
     * <p>是否被取消</p>
     *
     * @return 被取消了，则返回true
     */
    @Override
    public boolean isCancelled() {
        return mIsCanceled ;
    }

    public abstract MedResult<T> execute() ;
}
