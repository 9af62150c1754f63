// Stand-in for the platform's SQL helper: hands on to the database stand-in.
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class HRDBUtil {

    public static int execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return DB.executeBatch(route, sql, paramsList);
    }
}
