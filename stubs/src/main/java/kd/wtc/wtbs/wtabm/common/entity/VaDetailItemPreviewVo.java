// Stand-in for the platform's preview of one leave time slot of a day: times, date type, duration, unit and slot number (fluent setters).
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class VaDetailItemPreviewVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private long dateTypeId;
    private Date startTime;
    private Date endTime;
    private BigDecimal applyTimeHour;
    private BigDecimal applyTimeDay;
    private String unit;
    private int rowSeq;

    public Date getDate() {
        return date;
    }

    public VaDetailItemPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public VaDetailItemPreviewVo setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public VaDetailItemPreviewVo setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public VaDetailItemPreviewVo setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailItemPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = applyTimeHour;
        return this;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailItemPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = applyTimeDay;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public VaDetailItemPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public int getRowSeq() {
        return rowSeq;
    }

    public VaDetailItemPreviewVo setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
        return this;
    }
}
