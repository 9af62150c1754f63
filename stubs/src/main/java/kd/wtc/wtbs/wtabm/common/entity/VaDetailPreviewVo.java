// Stand-in for the platform's preview of one leave day: date, date type, unit, the day's duration and its slots (fluent setters).
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VaDetailPreviewVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private long dateType;
    private String unit;
    private BigDecimal applyTimeHour;
    private BigDecimal applyTimeDay;
    private List<VaDetailItemPreviewVo> itemVos = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public VaDetailPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    public long getDateType() {
        return dateType;
    }

    public VaDetailPreviewVo setDateType(long dateType) {
        this.dateType = dateType;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public VaDetailPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = applyTimeHour;
        return this;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = applyTimeDay;
        return this;
    }

    public List<VaDetailItemPreviewVo> getItemVos() {
        return itemVos;
    }

    public VaDetailPreviewVo setItemVos(List<VaDetailItemPreviewVo> itemVos) {
        this.itemVos = itemVos;
        return this;
    }

    /** Sets the day's hours and days to the sums over its slots (a missing value counts as zero). */
    public void adjustApplyTime() {
        BigDecimal hour = BigDecimal.ZERO;
        BigDecimal day = BigDecimal.ZERO;
        for (VaDetailItemPreviewVo itemVo : itemVos) {
            hour = itemVo.getApplyTimeHour() == null ? hour : hour.add(itemVo.getApplyTimeHour());
            day = itemVo.getApplyTimeDay() == null ? day : day.add(itemVo.getApplyTimeDay());
        }
        applyTimeHour = hour;
        applyTimeDay = day;
    }
}
