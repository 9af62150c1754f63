// Stand-in for the platform's shift version: first start and last end (seconds of the roster day), standard times, segments and rules.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;

import kd.wtc.wtbs.common.model.sign.TakeCardRule;

public class Shift {

    private Long id;
    private boolean offNonPlan;
    private boolean off;
    private int standardTime;
    private int standardTimeOfNoOt;
    private int lastShiftStartDate;
    private int lastShiftEndDate;
    private String lastRefEndDay;
    private ShiftMiddleRule shiftMiddleRule;
    private List<ShiftDetail> shiftDetailList;
    private List<ShiftDetail> flexShift;
    private TakeCardRule takeCardRule;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public int getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }

    public int getStandardTimeOfNoOt() {
        return standardTimeOfNoOt;
    }

    public void setStandardTimeOfNoOt(int standardTimeOfNoOt) {
        this.standardTimeOfNoOt = standardTimeOfNoOt;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(int lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(int lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }

    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public void setLastRefEndDay(String lastRefEndDay) {
        this.lastRefEndDay = lastRefEndDay;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public List<ShiftDetail> getFlexShift() {
        return flexShift;
    }

    public TakeCardRule getTakeCardRule() {
        return takeCardRule;
    }
}
