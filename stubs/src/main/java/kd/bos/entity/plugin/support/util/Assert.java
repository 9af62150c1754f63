// Stand-in for the platform's argument assertions: they throw with the given message.
package kd.bos.entity.plugin.support.util;

public class Assert {

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String text, String message) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
