/*
 * Static helpers that run work on RxJava schedulers: delayed and repeating DispatchTasks,
 * main-thread tasks, and Action objects run either on the caller's thread or on a background
 * thread with results delivered on the Android main thread. Asynchronous action runs are
 * deduplicated through the shared sActions list: an action already listed is dropped until its run
 * finishes and removes it. performDelay, performMainThreadDelay and both performAsyncAction
 * overloads take a wake lock and release it after the work. sMaps groups disposables by name so a
 * caller can clear a whole group with remove.
 */
package com.zenletro.dispatch;

import com.zenletro.bluetooth.action.Action;
import com.zenletro.utils.WakeLockUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>多线程调用，主线程与后台线程在 观察者模式的基础上实现</p>
 */
public class DispatchUtils {
    /**
     * Keyed by caller-chosen names; each entry collects the disposables added under that name.
     */
    private static HashMap<String , CompositeDisposable> sMaps = new HashMap<>();

    /**
     * Synchronized because background runs remove actions while other threads add them; membership
     * is decided by the action's equals.
     */
    private static final List<Action> sActions = Collections.synchronizedList(new ArrayList<Action>()) ;

    public static void add(String name, Disposable disposable){
        CompositeDisposable compositeDisposable = sMaps.get(name);
        if (compositeDisposable == null){
            compositeDisposable = new CompositeDisposable();
            sMaps.put(name, compositeDisposable);
        }
        compositeDisposable.add(disposable);
    }
    public static void remove(String name){
        CompositeDisposable compositeDisposable = sMaps.get(name);
        if (compositeDisposable != null){
            // clear disposes every member but keeps the group in the map, so later add calls with
            // the same name reuse it.
            compositeDisposable.clear();
        }
    }




    /**
     * <p>定时任务</p>
     *
     * @param timer 任务
     *
     */
    public static <T> Disposable  performTimer(final DispatchTask<T> timer , long durationMillis) {
        try {
            // interval first fires after durationMillis and then every durationMillis, e.g. 1000
            // gives ticks at 1 s, 2 s, 3 s; each tick runs the task with its stored data until the
            // returned Disposable is disposed. Exceptions from the task go to MedObserver's
            // onError.
            return  Observable.interval(durationMillis ,TimeUnit.MILLISECONDS ).observeOn(Schedulers.newThread()).subscribeWith(new MedObserver<Long>(){
                @Override
                public void accept(Long l) throws Exception {
                    timer.accept(timer.getData());
                }
            });
        }catch (Exception exception) {
            exception.printStackTrace();
        }
        return null ;
    }

    /**
     * <p>
     * 延时任务
     * </p>
     *
     * @param timer    任务
     * @param duration 延时片段
     *
     */
    public static <T> Disposable  performDelay(final DispatchTask<T> timer, long duration) {
        // The lock is released only after the task's accept returns; trampoline runs the task on
        // the thread that emits the timer tick instead of switching threads.
        WakeLockUtils.acquireWakeLock();
        try {
            return  Observable.timer(duration , TimeUnit.MILLISECONDS).observeOn(Schedulers.trampoline()).subscribeWith(new MedObserver<Long>(){
                @Override
                public void accept(Long l) throws Exception {
                    timer.accept(timer.getData());
                    WakeLockUtils.releaseWakeLock();
                }
            });
        }catch (Exception exception) {
            return null ;
        }
    }

    /**
     * <p>延时任务</p><br />
     * <p>如果延时时间为0，则相当于正常的主线程任务</p>
     *
     *@param timer : 任务主体
     *@param duration : 时间片段（0和负数，相同）
     */
    public static <T> void performMainThreadDelay(final DispatchTask<T> timer, long duration){
        WakeLockUtils.acquireWakeLock();
        // A zero or negative duration fires with no delay, so the task simply runs on the main
        // thread; no Disposable is returned to the caller.
        Observable.timer(duration, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                timer.accept(timer.getData());
                WakeLockUtils.releaseWakeLock();
            }
        });

    }

    /**
     * Returns true if the action is already listed; otherwise records it and returns false, so
     * checking and registering take one call.
     */
    private static  <T , E>   boolean isExistAction(Action<T , E>  action){
        List<Action> actions = sActions;
        if (actions.contains(action)){
            return true ;
        }
        actions.add(action);
        return false ;
    }
    /**
     * <p>主线程任务</p>
     * */
    public static  <T> void performMainThread(final DispatchTask<T> timer) {
        // just emits the task's data once, and the task itself, acting as the Consumer, receives
        // it on the main thread.
        Observable.just(timer.getData()).observeOn(AndroidSchedulers.mainThread()).subscribe(timer);
    }


    /**
     * <p>同步执行请求 </p>
     *
     *
     * @return the action's return data
     */
    public static <T, E> MedResult<E> performSyncAction(Action<T, E> action) {
        // A null action yields null rather than a MedResult, so callers must check for it.
        if (action == null) {
            return null;
        }
        // run blocks the calling thread; the result copies the action's return data and error
        // message after it returns.
        action.run();
        return new MedResult<E>(action.getReturnData(), action.getErrorMessage());
    }


    /**
     * <p>
     * 异步请求
     * </p>
     *
     * @param action     请求的执行体
     * @param threadMode 执行请求的线程
     */
    public static <T, E> void performAsyncAction(final Action<T, E> action, Scheduler threadMode) {
        if (action == null) {
            return;
        }
        // A duplicate submission of an action still running is dropped silently.
        if (isExistAction(action)){
            return;
        }
        WakeLockUtils.acquireWakeLock();
        // run executes on threadMode; the emitted action then reaches an empty consumer on the
        // main thread, so the run's side effects are the only outcome.
        Observable.create(new ObservableOnSubscribe<Action<T, E>>() {
            @Override
            public void subscribe(ObservableEmitter<Action<T, E>> emitter) throws Exception {
                // Removed and released even when run() throws, so the action can be submitted
                // again; the error is only printed.
                try {
                    action.run();
                    emitter.onNext(action);
                } finally {
                    sActions.remove(action);
                    WakeLockUtils.releaseWakeLock();
                }
            }
        }).subscribeOn(threadMode).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Action<T, E>>() {
            @Override
            public void accept(Action<T, E> done) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }



    /**
     * <p>
     * 异步请求
     * </p>
     * <p>在主线程回调结果</p>
     * @param callBack   回调函数
     */
    public static <T, E> void performAsyncAction(final Action<T, E> action,
                                                 final MedCallBack<E> callBack) {
        if (action == null) {
            return;
        }
        if (isExistAction(action)){
            return;
        }
        // Released in the main-thread callback; a throwing run() is removed from the list and
        // answered with a failed result.
        WakeLockUtils.acquireWakeLock();
        // This overload always runs the action on the io scheduler.
        Observable.create(new ObservableOnSubscribe<Action<T, E>>() {
            @Override
            public void subscribe(ObservableEmitter<Action<T, E>> emitter) throws Exception {
                try {
                    action.run();
                    emitter.onNext(action);
                } finally {
                    sActions.remove(action);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Action<T, E>>() {
            @Override
            public void accept(Action<T, E> response) throws Exception {
                // The wake lock is released only after the callback returns.
                callBack.onResponse(new MedResult<E>(response
                        .getReturnData(), response.getErrorMessage()));
                WakeLockUtils.releaseWakeLock();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                WakeLockUtils.releaseWakeLock();
                // String.valueOf turns a null exception message into the text null.
                callBack.onResponse(new MedResult<E>(null, String.valueOf(throwable.getMessage())));
            }
        });
    }

}
