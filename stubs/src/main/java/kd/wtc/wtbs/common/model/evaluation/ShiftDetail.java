// Stand-in for the platform's shift segment: start and end as seconds of the roster day, reference days and work type.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class ShiftDetail {

    private BaseDataVo shiftPeriod;
    private Date checkDate;
    private int shiftStartDate;
    private int shiftEndDate;
    private String shiftStartDateStr;
    private String shiftEndDateStr;
    private String refStartDay;
    private String refEndDay;
    private String outWorkType;
    private long endPunchCardPointEntryId;
    private long startPunchCardPointEntryId;
    private boolean workTimeStart;
    private boolean workTimeEnd;
    private int workTime;

    public BaseDataVo getShiftPeriod() {
        return shiftPeriod;
    }

    public void setShiftPeriod(BaseDataVo shiftPeriod) {
        this.shiftPeriod = shiftPeriod;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(int shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(int shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }

    public String getShiftStartDateStr() {
        return shiftStartDateStr;
    }

    public void setShiftStartDateStr(String shiftStartDateStr) {
        this.shiftStartDateStr = shiftStartDateStr;
    }

    public String getShiftEndDateStr() {
        return shiftEndDateStr;
    }

    public void setShiftEndDateStr(String shiftEndDateStr) {
        this.shiftEndDateStr = shiftEndDateStr;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public void setRefStartDay(String refStartDay) {
        this.refStartDay = refStartDay;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public void setRefEndDay(String refEndDay) {
        this.refEndDay = refEndDay;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public long getEndPunchCardPointEntryId() {
        return endPunchCardPointEntryId;
    }

    public void setEndPunchCardPointEntryId(long endPunchCardPointEntryId) {
        this.endPunchCardPointEntryId = endPunchCardPointEntryId;
    }

    public long getStartPunchCardPointEntryId() {
        return startPunchCardPointEntryId;
    }

    public void setStartPunchCardPointEntryId(long startPunchCardPointEntryId) {
        this.startPunchCardPointEntryId = startPunchCardPointEntryId;
    }

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public void setWorkTimeStart(boolean workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

    public void setWorkTimeEnd(boolean workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

    public int getWorkTime() {
        return workTime;
    }

    public void setWorkTime(int workTime) {
        this.workTime = workTime;
    }
}
