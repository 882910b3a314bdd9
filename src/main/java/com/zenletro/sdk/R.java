package com.zenletro.sdk;

public final class R {
    private R() {}
}
