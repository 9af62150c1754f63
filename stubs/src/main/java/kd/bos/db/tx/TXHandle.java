// Stand-in for the platform's transaction handle: closing the outermost handle commits, or rolls back
// when any handle was marked for rollback.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
        TX.close();
    }

    public void markRollback() {
        TX.markRollback();
    }
}
