package biz.renretec.lib.async;

import android.os.AsyncTask;

/**
 * Runs a Task on an AsyncTask background thread and hands its outcome to one of two optional
 * handlers on the main thread. doInBackground keeps any exception in a field instead of letting it
 * escape. onPostExecute then reads that field to choose which handler to call.
 */
class AsyncRunner <T> extends AsyncTask <Void, Void, T> {

    private Task <T> task;
    private Handler <T> completionHandler;
    private Handler <Exception> errorHandler;
    /**
     * Written on the background thread and read in onPostExecute; it stays null when the task
     * returns normally.
     */
    private Exception exception;

    AsyncRunner(Task <T> task) {
        this.task = task;
    }

    void setCompletionHandler(Handler <T> completionHandler) {
        this.completionHandler = completionHandler;
    }

    void setErrorHandler(Handler <Exception> errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return task.execute();
        } catch(Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // If an exception occurred but no error handler is set, control falls through to the
        // completion handler, which then receives null. A task that returns null without throwing
        // reaches the completion handler the same way.
        if(exception != null && errorHandler != null) {
            errorHandler.execute(exception);
        } else if(completionHandler != null) {
            completionHandler.execute(result);
        }
    }

}
