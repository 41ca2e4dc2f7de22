/*
 * Stand-in for the common module's AndroidSchedulers: an RxJava 1 scheduler that posts to the main Looper.
 */
package com.tds.common.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;

public final class AndroidSchedulers {
    private AndroidSchedulers() {}

    public static Scheduler mainThread() {
        return rx.schedulers.Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                new Handler(Looper.getMainLooper()).post(command);
            }
        });
    }
}
