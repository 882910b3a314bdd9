package com.zenletro.dispatch;

/**
 * <p>异步回调</p>
 */
public interface MedCallBack<T> {
    /**
     *<p>响应调用的结果</p>
     *@param response : 封装的响应Body
     */
    void onResponse(MedResult<T> response) ;
}
