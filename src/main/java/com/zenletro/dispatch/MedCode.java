/*
 * Holds the error code given to results of cancelled calls.
 */
package com.zenletro.dispatch;

/**
 * <p>调用状态码</p>
 */
public class MedCode {
    public static final int CALL_CANCELLED = 1000000 ;
}
