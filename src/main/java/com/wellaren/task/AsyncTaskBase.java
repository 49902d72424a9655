package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A task run once: onPreExecute on the caller, doInBackground on a background thread, then onPostExecute on
 * the main thread, after which the status is FINISHED.
 */
public abstract class AsyncTaskBase {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        // Set before onPreExecute runs. It turns FINISHED only after onPostExecute has returned.
        status = Status.RUNNING;
        onPreExecute();
        // Posting to the main looper puts onPostExecute on the main thread wherever execute was
        // called. If doInBackground throws, onPostExecute never runs and status stays RUNNING.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        }).start();
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
