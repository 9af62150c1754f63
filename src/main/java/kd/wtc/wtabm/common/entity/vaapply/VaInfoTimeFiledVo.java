/*
 * One lactation-leave period, tied to a time-field control. Start and end are seconds into the
 * day, and -1 means not filled. The setters return this, so a period can be built in one chained
 * expression.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;

/**
 * 哺乳假的一个时段：对应的时段控件、开始与结束时刻（当天秒数，-1 表示未填）及是否显示。
 */
public class VaInfoTimeFiledVo {

    private VaInfoTimeFieldEnum timeFieldEnum;

    private int timeStart = -1;

    private int timeEnd = -1;

    private boolean visible;

    public VaInfoTimeFieldEnum getTimeFieldEnum() {
        return timeFieldEnum;
    }

    public void setTimeFieldEnum(VaInfoTimeFieldEnum timeFieldEnum) {
        this.timeFieldEnum = timeFieldEnum;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public VaInfoTimeFiledVo setTimeStart(int timeStart) {
        this.timeStart = timeStart;
        return this;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public VaInfoTimeFiledVo setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public VaInfoTimeFiledVo setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 时段是否已填写：开始与结束时刻都已填时为 true。
     */
    public boolean visible() {
        // Reads only the two times and ignores the flag set by setVisible. A start of 3600 with an
        // end of -1 returns false here even when isVisible() is true.
        return timeStart != -1 && timeEnd != -1;
    }
}
