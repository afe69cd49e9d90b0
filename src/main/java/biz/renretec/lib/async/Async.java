/*
 * Fluent front for AsyncRunner: run wraps a Task, whenComplete and onError attach optional
 * handlers, and execute starts the background run. Set the handlers before calling execute,
 * because the runner reads them only when the task finishes.
 */
package biz.renretec.lib.async;

public class Async <T> {

    private AsyncRunner <T> runner;

    private Async() {}

    public static <T> Async <T> run(Task <T> task) {
        Async <T> async = new Async <>();
        async.runner = new AsyncRunner <>(task);
        return async;
    }

    public Async <T> whenComplete(Handler <T> completionHandler) {
        runner.setCompletionHandler(completionHandler);
        return this;
    }

    public Async <T> onError(Handler <Exception> errorHandler) {
        runner.setErrorHandler(errorHandler);
        return this;
    }

    public void execute() {
        try {
            runner.execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
