// Stand-in for the platform's unified bill service: the current user (from the request context; none when 0).
package kd.wtc.wtbs.business.bill;

import kd.bos.context.RequestContext;

public class BillUnifyService {

    public static Long getUserId() {
        long userId = RequestContext.get().getCurrUserId();
        return userId == 0L ? null : userId;
    }
}
