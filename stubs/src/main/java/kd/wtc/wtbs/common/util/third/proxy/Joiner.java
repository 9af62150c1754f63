// Stand-in for the platform's repackaged string joiner.
package kd.wtc.wtbs.common.util.third.proxy;

import java.util.StringJoiner;

public class Joiner {

    private final String separator;

    private Joiner(String separator) {
        this.separator = separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public String join(Iterable<?> parts) {
        StringJoiner joiner = new StringJoiner(separator);
        for (Object part : parts) {
            // Null parts become "null" here; Guava's Joiner throws NullPointerException instead.
            joiner.add(String.valueOf(part));
        }
        return joiner.toString();
    }
}
