/*
 * Carries one leave entry as a flat, serializable bean. It holds the entry's identifiers, the
 * vacation type, the start, end and own dates with the start and end methods, and the requested
 * and valid durations in days and hours. It also holds the special and lactation settings, a
 * detail preview list and the cached prompt entries. No accessor validates or derives anything.
 * Keeping related fields consistent, such as a start date with its start method, is up to whoever
 * fills the object.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * 休假信息：休假申请单与休假信息子页面之间传递的一条休假分录。
 */
public class VaInfoVo implements Serializable {

    /**
     * A fixed id keeps serialized instances readable across compatible changes. Any type held in a
     * field must itself be serializable for the whole object to serialize, as VaNonQtApplyCache
     * is.
     */
    private static final long serialVersionUID = 4182630519947265807L;

    private long id;

    private int rowIndex;

    private long attPersonId;

    private long attFileBoid;

    private long parentBillId;

    private long entryParentId;

    private long vacationType;

    private String vacationName;

    private Date startDate;

    private Date endDate;

    private Date ownDate;

    /**
     * The methods are free strings with no check, so any value a caller sets is kept and handed
     * back as is.
     */
    private String startMethod;

    private String endMethod;

    private String vaMethod;

    private String entryReason;

    private String unit;

    /**
     * The requested and valid durations are each stored in days and in hours as independent
     * fields. Nothing here converts one unit into the other, so each pair must be set by the
     * caller.
     */
    private BigDecimal applyTime;

    private BigDecimal entryVaTimeDay;

    private BigDecimal entryVaTimeHour;

    private BigDecimal entryValidTimeDay;

    private BigDecimal entryValidTimeHour;

    private String specialVaType;

    private long specialVaMethod;

    /**
     * Lactation periods are kept as one JSON string rather than as objects, so reading them means
     * parsing this text.
     */
    private String vaLactationTimeStorageJson;

    /**
     * Starts as an empty list, so getDetailList returns non-null until setDetailList is given
     * null.
     */
    private List<VaDetailPreviewVo> detailList = new ArrayList<>();

    /**
     * Unlike detailList, this starts as null, so callers must check it before iterating or adding.
     */
    private List<VaNonQtApplyCache> nonQtApplyCaches;

    private String billStyle;

    private boolean notLeave;

    private boolean disposable;

    private String dynamicObjectBase64;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getEntryParentId() {
        return entryParentId;
    }

    public void setEntryParentId(long entryParentId) {
        this.entryParentId = entryParentId;
    }

    public long getVacationType() {
        return vacationType;
    }

    public void setVacationType(long vacationType) {
        this.vacationType = vacationType;
    }

    public void setVacationName(String vacationName) {
        this.vacationName = vacationName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public String getVaMethod() {
        return vaMethod;
    }

    public String getEntryReason() {
        return entryReason;
    }

    public void setEntryReason(String entryReason) {
        this.entryReason = entryReason;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setApplyTime(BigDecimal applyTime) {
        this.applyTime = applyTime;
    }

    public BigDecimal getEntryVaTimeDay() {
        return entryVaTimeDay;
    }

    public void setEntryVaTimeDay(BigDecimal entryVaTimeDay) {
        this.entryVaTimeDay = entryVaTimeDay;
    }

    public BigDecimal getEntryVaTimeHour() {
        return entryVaTimeHour;
    }

    public void setEntryVaTimeHour(BigDecimal entryVaTimeHour) {
        this.entryVaTimeHour = entryVaTimeHour;
    }

    public BigDecimal getEntryValidTimeDay() {
        return entryValidTimeDay;
    }

    public void setEntryValidTimeDay(BigDecimal entryValidTimeDay) {
        this.entryValidTimeDay = entryValidTimeDay;
    }

    public BigDecimal getEntryValidTimeHour() {
        return entryValidTimeHour;
    }

    public void setEntryValidTimeHour(BigDecimal entryValidTimeHour) {
        this.entryValidTimeHour = entryValidTimeHour;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public long getSpecialVaMethod() {
        return specialVaMethod;
    }

    public void setSpecialVaMethod(long specialVaMethod) {
        this.specialVaMethod = specialVaMethod;
    }

    public String getVaLactationTimeStorageJson() {
        return vaLactationTimeStorageJson;
    }

    public void setVaLactationTimeStorageJson(String vaLactationTimeStorageJson) {
        this.vaLactationTimeStorageJson = vaLactationTimeStorageJson;
    }

    /**
     * Returns the live list held in the field, so adding to the result changes this entry.
     */
    public List<VaDetailPreviewVo> getDetailList() {
        return detailList;
    }

    /**
     * Replaces the list outright. Passing null makes later getDetailList calls return null.
     */
    public void setDetailList(List<VaDetailPreviewVo> detailList) {
        this.detailList = detailList;
    }

    public List<VaNonQtApplyCache> getNonQtApplyCaches() {
        return nonQtApplyCaches;
    }

    public void setNonQtApplyCaches(List<VaNonQtApplyCache> nonQtApplyCaches) {
        this.nonQtApplyCaches = nonQtApplyCaches;
    }

    public String getBillStyle() {
        return billStyle;
    }

    public void setBillStyle(String billStyle) {
        this.billStyle = billStyle;
    }

    public boolean getNotLeave() {
        return notLeave;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public boolean getDisposable() {
        return disposable;
    }

    public String getDynamicObjectBase64() {
        return dynamicObjectBase64;
    }

    @Override
    public String toString() {
        // Lists the ids, the type and its name, the start and end dates and methods, the unit,
        // applyTime and the requested durations. It also lists the special settings, billStyle and
        // notLeave. It leaves out ownDate, vaMethod, entryReason, the valid durations, the
        // lactation JSON, both lists, disposable and the Base64 text, so a log line shows only the
        // core of an entry.
        return "VaInfoVo{id=" + id + ", rowIndex=" + rowIndex + ", attPersonId=" + attPersonId + ", attFileBoid="
            + attFileBoid + ", parentBillId=" + parentBillId + ", entryParentId=" + entryParentId + ", vacationType="
            + vacationType + ", vacationName=" + vacationName + ", startDate=" + startDate + ", endDate=" + endDate
            + ", startMethod=" + startMethod + ", endMethod=" + endMethod + ", unit=" + unit + ", applyTime="
            + applyTime + ", entryVaTimeDay=" + entryVaTimeDay + ", entryVaTimeHour=" + entryVaTimeHour
            + ", specialVaType=" + specialVaType + ", specialVaMethod=" + specialVaMethod + ", billStyle=" + billStyle
            + ", notLeave=" + notLeave + "}";
    }
}
