// Stand-in for the platform's transactions: one JDBC transaction on the shared connection, nested
// handles join it.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {

    /**
     * In this stub one depth counter and one rollback flag serve every thread, whereas platform
     * transactions belong to the calling thread.
     */
    private static int depth;
    private static boolean rollback;

    public static synchronized TXHandle required() {
        try {
            if (depth++ == 0) {
                rollback = false;
                DB.getConnection().setAutoCommit(false);
            }
            return new TXHandle();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void markRollback() {
        rollback = true;
    }

    static synchronized void close() {
        if (--depth > 0) {
            return;
        }
        try {
            Connection connection = DB.getConnection();
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
