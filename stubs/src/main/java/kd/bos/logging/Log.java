// Stand-in for the platform's logger.
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);
}
