// Stand-in for the platform's log factory: hands on to java.util.logging; "{}" marks are filled in order.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            @Override
            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                Throwable thrown = null;
                for (Object arg : args) {
                    int mark = message.indexOf("{}", from);
                    if (mark < 0) {
                        thrown = arg instanceof Throwable ? (Throwable) arg : thrown;
                        continue;
                    }
                    text.append(message, from, mark).append(arg);
                    from = mark + 2;
                }
                text.append(message.substring(from));
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
