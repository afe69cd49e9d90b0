/*
 * Callback that takes one value; it is used for both task results and exceptions.
 */
package biz.renretec.lib.async;

public interface Handler <T> {

    void execute(T result);

}
