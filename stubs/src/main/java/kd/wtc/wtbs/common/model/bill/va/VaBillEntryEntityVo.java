// Stand-in for the platform's leave bill entry value object: type, dates, methods, lactation data and detail slots.
package kd.wtc.wtbs.common.model.bill.va;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class VaBillEntryEntityVo {

    private long id;
    private String billNo;
    private long attFileBoid;
    private DynamicObject batchBillDy;
    private String name;
    private String attFileNo;
    private long vaTypeId;
    private String startMethod;
    private String endMethod;
    private Date startDate;
    private Date endDate;
    private long spVaMethodId;
    private int rowIndex;
    private String specialVaType;
    private String specialExtJson;
    private Date storageTo;
    private List<VaBillSubEntryVo> vaSubEntryVoList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public DynamicObject getBatchBillDy() {
        return batchBillDy;
    }

    public void setBatchBillDy(DynamicObject batchBillDy) {
        this.batchBillDy = batchBillDy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttFileNo(String attFileNo) {
        this.attFileNo = attFileNo;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public void setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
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

    public long getSpVaMethodId() {
        return spVaMethodId;
    }

    public void setSpVaMethodId(long spVaMethodId) {
        this.spVaMethodId = spVaMethodId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public String getSpecialExtJson() {
        return specialExtJson;
    }

    public void setSpecialExtJson(String specialExtJson) {
        this.specialExtJson = specialExtJson;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public List<VaBillSubEntryVo> getVaSubEntryVoList() {
        return vaSubEntryVoList;
    }

    public void setVaSubEntryVoList(List<VaBillSubEntryVo> vaSubEntryVoList) {
        this.vaSubEntryVoList = vaSubEntryVoList;
    }
}
