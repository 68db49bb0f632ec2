/*
 * Sample class whose empty methods carry different annotations: one for initialization, one for
 * synchronous tracing, and an async begin/end pair linked by the name "load"; untraced has no
 * annotation.
 */
package com.example;

import com.yy.android.sniper.annotation.darts.DartsInitialize;
import com.yy.android.sniper.annotation.trace.TraceAsyncBegin;
import com.yy.android.sniper.annotation.trace.TraceAsyncEnd;
import com.yy.android.sniper.annotation.trace.TraceMethod;

public class App {
    @DartsInitialize
    public void onCreate() {
    }

    @TraceMethod
    public void work() {
    }

    @TraceAsyncBegin(methodName = "load")
    public void startLoad() {
    }

    @TraceAsyncEnd(methodName = "load")
    public void endLoad() {
    }

    public void untraced() {
    }
}
