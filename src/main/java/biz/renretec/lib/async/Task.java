/*
 * A unit of work that returns a value and may throw any Exception; AsyncRunner passes such
 * exceptions to the error handler.
 */
package biz.renretec.lib.async;

public interface Task <T> {

    T execute() throws Exception;

}
