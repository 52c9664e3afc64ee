/*
 * Keeps android.util.Log-style signatures with a tag, a message and an optional Throwable, so call
 * sites such as DownloadService compile; callers still build their message strings, which are then
 * discarded.
 */
package com.cyleza.utils;

/**
 * 日志输出已关闭，所有方法均为空实现
 */
public class LogUtils {

    public static final void d(String tag, String mag) {
    }

    public static final void d(String tag, String mag, Throwable tr) {
    }

    public static final void i(String tag, String mag) {
    }

    public static final void i(String tag, String mag, Throwable tr) {
    }

    public static final void w(String tag, String mag) {
    }

    public static final void w(String tag, String mag, Throwable tr) {
    }

    public static final void e(String tag, String msg) {
    }

    public static final void e(String tag, String msg, Throwable tr) {
    }
}
