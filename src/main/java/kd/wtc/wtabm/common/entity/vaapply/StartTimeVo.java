/*
 * Pairs a leave start date with how the leave starts, and derives the earliest moment that start
 * covers. A CUSTOM method keeps the exact time entered. Every other method pulls the start back to
 * midnight of that day, so it lines up with EndTimeVo.getMaxEndDateTime on the end side.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Calendar;
import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

/**
 * 休假开始时间及其休假方式，以 JSON 保存在 startdatestr 中。
 */
public class StartTimeVo {

    private Date startDate;

    private String startVaMethod;

    public StartTimeVo() {
    }

    public StartTimeVo(Date startDate, String startMethod) {
        this.startDate = startDate;
        this.startVaMethod = startMethod;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getStartVaMethod() {
        return startVaMethod;
    }

    public void setStartVaMethod(String startVaMethod) {
        this.startVaMethod = startVaMethod;
    }

    /**
     * 最早的开始时刻：按时分休假时为所填时刻，全天、半天休假时为当天 00:00:00。
     */
    public Date getMinStartDateTime() {
        // A missing date yields null rather than a default, so callers must check for null before
        // comparing.
        if (startDate == null) {
            return null;
        }
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startVaMethod)) {
            return startDate;
        }
        // Uses the default time zone, so a start of 10 May 09:15 becomes 10 May 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
