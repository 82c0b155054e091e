/*
 * Declares four methods, d, i, w and e, each taking a tag and a message; w and e also have
 * overloads that take a Throwable.
 */
package via.statemachine.logging;

/**
 * Where the state machine writes its log.
 */
public interface ILogger {
    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
