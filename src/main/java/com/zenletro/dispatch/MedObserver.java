/*
 * Observer base whose onNext hands each item to accept and routes any Exception it throws to
 * onError, which, like onComplete, does nothing unless a subclass overrides it.
 */
package com.zenletro.dispatch;

import io.reactivex.observers.DisposableObserver;

/**
 * <p>
 *     新的异步观察者的实现，重新实现了处理异常的方式：将accept中捕获的异常转发到onError方法中
 * </p>
 */
public abstract class MedObserver<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
        try {
            accept(t);
        }catch (Exception exception){
            onError(exception);
        }
    }

    public abstract  void accept(T t) throws Exception;
}
