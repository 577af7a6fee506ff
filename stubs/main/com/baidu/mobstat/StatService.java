// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat); the served jar fails bytecode
// verification. No statistics are collected or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void start(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDebugOn(boolean debug) {
    }
}
