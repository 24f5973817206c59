package com.youdao.mrtime;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
