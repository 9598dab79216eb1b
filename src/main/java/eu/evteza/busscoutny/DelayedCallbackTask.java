/*
 * Background task that sleeps for params[1] milliseconds and records params[0]. Back on the UI
 * thread, it then runs the registered CompletionCallback once unless the task was cancelled.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

public final class DelayedCallbackTask extends AsyncTask {
    int result;
    private CompletionCallback callback;

    protected final Object doInBackground(Object params[]) {
        return sleepAndRecord(new Integer[] { (Integer) params[0], (Integer) params[1] });
    }

    public final void onPostExecute(Object exc) {
        int i = ((Integer) exc).intValue();
        if (!isCancelled() && callback != null) {
            callback.onComplete();
            // Clearing the callback makes it fire at most once and drops the reference to the
            // caller.
            callback = null;
        }
    }

    private Integer sleepAndRecord(Integer params[]) {
        result = params[0].intValue();
        try {
            // An interrupted sleep ends early but still returns params[0].
            Thread.sleep(params[1].intValue());
        } catch (Exception e) {
        }
        return result;
    }

    protected final void setCallback(CompletionCallback cb) {
        callback = cb;
    }
}
