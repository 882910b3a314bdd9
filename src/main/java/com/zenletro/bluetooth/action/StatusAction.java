package com.zenletro.bluetooth.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 返回一个状态的ACTION 不作真实数据
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusAction {
    /**
     * 没有返回数据时使用的默认状态，默认为false
     */
    boolean value() default false;
}
