/*
 * Result of a call: final return data and error message, plus an error code that starts at 0 and
 * can be changed through setErrorCode. The one-argument constructor uses an empty message.
 * createCanceledResult builds one through the private constructor with null data, empty message
 * and code CALL_CANCELLED.
 */
package com.zenletro.dispatch;

/**
 * <p>调用的结构封装</p>
 */
public class MedResult<T> {
    private final T mReturnData;
    private int mErrorCode;
    private final String mErrorMessage;

    public MedResult(T data) {
        this(data, "");
    }

    public MedResult(T data, String errorMsg) {
        this.mReturnData = data;
        this.mErrorMessage = errorMsg;
        mErrorCode = 0;
    }

    private MedResult(int code) {
        mReturnData = null;
        mErrorMessage = "";
        mErrorCode = code;
    }

    /**
     * <p>获取错误信息</p>
     *
     * @return
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * <p>获取错误代码</p>
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * <p>获取返回的主体数据</p>
     *
     * @return 主体结果
     */
    public T getReturnData() {
        return mReturnData;
    }


    public static <T> MedResult<T> createCanceledResult() {
        return new MedResult<>(MedCode.CALL_CANCELLED);
    }

    public void setErrorCode(int code){
        this.mErrorCode = code;
    }

}
