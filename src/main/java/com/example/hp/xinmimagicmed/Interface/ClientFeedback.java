/*
 * Callback pair through which a request result arrives as a fastjson object or as a plain message.
 */
package com.example.hp.xinmimagicmed.Interface;

import com.alibaba.fastjson.JSONObject;

/**
 * HttpMethod 的请求结果回调
 */
public interface ClientFeedback {
    void ClientReturnMap(JSONObject result);

    void ClientReturnMsg(String result);
}
