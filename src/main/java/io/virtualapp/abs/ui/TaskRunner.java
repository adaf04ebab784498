package io.virtualapp.abs.ui;

import android.content.Context;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work for the screens. Promise callbacks run on the main thread. The tasks run one
 * at a time, in order, since installs share AppConfig's install list.
 */
public class TaskRunner {
    private static final AndroidDeferredManager DEFERRED = new AndroidDeferredManager(Executors.newSingleThreadExecutor());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static AndroidDeferredManager defer() {
        return DEFERRED;
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static Task newTask() {
        return new Task();
    }

    public static class Task {
        private Promise<Void, Throwable, Void> promise;

        public Task inBackground(Runnable runnable) {
            promise = DEFERRED.when(runnable);
            return this;
        }

        public Promise<Void, Throwable, Void> onDone(DoneCallback<Void> callback) {
            return promise.done(callback);
        }
    }
}
