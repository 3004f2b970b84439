/*
 * executeOnExecutor calls onPreExecute on the caller's thread before handing a Runnable to the
 * executor. That Runnable runs doInBackground and posts the result through a Handler on the main
 * looper. The volatile cancelled flag is checked before doInBackground and again on the main
 * thread before onPostExecute. worker is set only while doInBackground runs, so cancel can
 * interrupt that thread.
 */
package talbevan.com.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The android.os.AsyncTask API: onPreExecute runs on the calling thread, doInBackground on an
 * executor thread, and onProgressUpdate and onPostExecute on the main looper. A cancelled task
 * skips onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        final AtomicInteger count = new AtomicInteger(1);
        // A cached pool creates a new thread whenever none is idle, so tasks sent through execute
        // all run at once. Daemon threads do not keep the process alive.
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AsyncTask #" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        });
        THREAD_POOL_EXECUTOR = pool;
    }

    private volatile boolean cancelled = false;
    /**
     * Volatile, so a cancel call on another thread sees the current thread or null.
     */
    private volatile Thread worker;

    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * Runs the tasks in parallel on THREAD_POOL_EXECUTOR.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
            final Params... params) {
        onPreExecute();
        exec.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                // A task cancelled before its thread starts skips doInBackground, and its null
                // result is never delivered.
                if (!cancelled) {
                    worker = Thread.currentThread();
                    try {
                        result = doInBackground(params);
                    } finally {
                        // Cleared in finally so a later cancel cannot interrupt a pool thread that
                        // has moved on to another task.
                        worker = null;
                    }
                }
                final Result r = result;
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here because cancel may come after doInBackground returns
                        // but before this post runs.
                        if (!cancelled)
                            onPostExecute(r);
                    }
                });
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled, so onPostExecute will not run; with mayInterruptIfRunning the
     * worker thread is interrupted as well.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasCancelled = cancelled;
        cancelled = true;
        Thread t = worker;
        if (mayInterruptIfRunning && t != null)
            t.interrupt();
        // Returns true only on the first call, e.g. true then false.
        return !wasCancelled;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Only updates published after cancel are dropped. Updates already posted still reach
        // onProgressUpdate.
        if (cancelled)
            return;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
