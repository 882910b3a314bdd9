/*
 * Takes the map returned by an authorisation call and keeps its status, result and memo as given.
 * The result string is split into key-value pairs, and only result_code, alipay_open_id and
 * user_id are kept for the getters.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.text.TextUtils;

import java.util.Map;

/**
 * 解析支付宝 AuthTask.authV2 的返回：resultStatus、memo，以及 result 中 "k=v&..." 的各项
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String alipayOpenId;
    private String alipayUserId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // Splits at the first '=' only, so a value may itself contain '='; pieces without '='
            // are skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // With removeBrackets, one pair of surrounding double quotes is stripped, so
            // result_code="200" gives 200; a lone quote character is kept, because the length must
            // exceed 1.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            } else if ("user_id".equals(key)) {
                alipayUserId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }
}
