package com.sysalin.tv.libass;

public final class R {
    private R() {}
}
