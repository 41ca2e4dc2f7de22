/*
 * Stand-in for the repackaged androidx LocalBroadcastManager: in-process broadcasts, delivered on
 * the main thread to the receivers whose filters match and that are still registered then.
 */
package tds.androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context appContext;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // androidx keeps one instance for the whole process; this stub builds a new one whenever
        // the application context differs.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Each receiver keeps only one filter here, so registering it again replaces the filter,
        // while androidx keeps every filter registered.
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") < 0) {
                continue;
            }
            matched = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (receivers.get(entry.getKey()) == entry.getValue()) {
                        entry.getKey().onReceive(appContext, intent);
                    }
                }
            });
        }
        return matched;
    }
}
