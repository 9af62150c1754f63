/*
 * Pairs a leave end date with how the leave ends, and derives the latest moment that end covers. A
 * CUSTOM method keeps the exact time entered. Every other method moves the end to the last second
 * of that day. StartTimeVo does the same for the start side, and together the two give the outer
 * bounds of a leave.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Calendar;
import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

/**
 * 休假结束时间及其休假方式，以 JSON 保存在 enddatestr 中。
 */
public class EndTimeVo {

    private Date endDate;

    private String endVaMethod;

    public EndTimeVo() {
    }

    public EndTimeVo(Date endDate, String endMethod) {
        this.endDate = endDate;
        this.endVaMethod = endMethod;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEndVaMethod() {
        return endVaMethod;
    }

    public void setEndVaMethod(String endVaMethod) {
        this.endVaMethod = endVaMethod;
    }

    /**
     * 最晚的结束时刻：按时分休假时为所填时刻，全天、半天休假时为当天 23:59:59。
     */
    public Date getMaxEndDateTime() {
        if (endDate == null) {
            return null;
        }
        // Only the CUSTOM value keeps the stored time; a null or unrecognized method falls through
        // to end-of-day.
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endVaMethod)) {
            return endDate;
        }
        // Uses the default time zone. An end of 10 May 14:30 becomes 10 May 23:59:59.000, since
        // milliseconds are set to 0, not 999.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
