// Stand-in for the platform's message queue factory: gives publishers and keeps, per queue, what they published.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, List<Object>> PUBLISHED = new LinkedHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(queue);
    }

    /** For the host: the messages published to a queue, in order. */
    public static synchronized List<Object> published(String queue) {
        return new ArrayList<>(PUBLISHED.getOrDefault(queue, List.of()));
    }

    /** For the host: forgets what was published (a new run). */
    public static synchronized void clear() {
        PUBLISHED.clear();
    }

    static synchronized void record(String queue, Object message) {
        PUBLISHED.computeIfAbsent(queue, key -> new ArrayList<>()).add(message);
    }
}
