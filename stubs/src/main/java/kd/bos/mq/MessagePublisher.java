// Stand-in for the platform's message queue publisher: a message published to its queue is kept for the host.
package kd.bos.mq;

public class MessagePublisher {

    private final String queue;

    MessagePublisher(String queue) {
        this.queue = queue;
    }

    /** The message is kept in the queue's list at once; there is no transaction to wait for here. */
    public void publishInDbTranscation(String region, Object message) {
        MQFactory.record(queue, message);
    }

    public void close() {
    }
}
