// Stand-in for the platform's helper DTO: one leave bill entry with its real start and end from the roster.
package kd.sdk.wtc.wtabm.business.helper;

import java.util.Date;
import java.util.List;

public class VaBillEntryEntityDto {

    private String specialVaType;
    private long spVaMethodId;
    private Date startDate;
    private Date endDate;
    private String startMethod;
    private String endMethod;
    private long attFileBoid;
    private List<VaBillSubEntryDto> vaSubEntryVoList;
    private Date storageTo;
    private String specialExtJson;
    private Date realStartDate;
    private Date realEndDate;
    private boolean startOffNonPlan;
    private boolean endOffNonPlan;

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public long getSpVaMethodId() {
        return spVaMethodId;
    }

    public void setSpVaMethodId(long spVaMethodId) {
        this.spVaMethodId = spVaMethodId;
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

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public List<VaBillSubEntryDto> getVaSubEntryVoList() {
        return vaSubEntryVoList;
    }

    public void setVaSubEntryVoList(List<VaBillSubEntryDto> vaSubEntryVoList) {
        this.vaSubEntryVoList = vaSubEntryVoList;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public String getSpecialExtJson() {
        return specialExtJson;
    }

    public void setSpecialExtJson(String specialExtJson) {
        this.specialExtJson = specialExtJson;
    }

    public Date getRealStartDate() {
        return realStartDate;
    }

    public void setRealStartDate(Date realStartDate) {
        this.realStartDate = realStartDate;
    }

    public Date getRealEndDate() {
        return realEndDate;
    }

    public void setRealEndDate(Date realEndDate) {
        this.realEndDate = realEndDate;
    }

    public boolean isStartOffNonPlan() {
        return startOffNonPlan;
    }

    public void setStartOffNonPlan(boolean startOffNonPlan) {
        this.startOffNonPlan = startOffNonPlan;
    }

    public boolean isEndOffNonPlan() {
        return endOffNonPlan;
    }

    public void setEndOffNonPlan(boolean endOffNonPlan) {
        this.endOffNonPlan = endOffNonPlan;
    }
}
