// Stand-in for the platform's request for the time-range control: which type record (entity, id) gives the
// allowed apply-time types and time step, the file, the original range and methods, and the disabled tip.
package kd.wtc.wtbs.common.bill;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

public class ApplyTimeTypeParam {

    private String entity;
    private String applyTimeTypeField;
    private String jumpStepField;
    private long typeId;
    private long attFileBoId;
    private Date oriStartTime;
    private Date oriEndTime;
    private WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum;
    private WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum;
    private String disableTip;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getApplyTimeTypeField() {
        return applyTimeTypeField;
    }

    public void setApplyTimeTypeField(String applyTimeTypeField) {
        this.applyTimeTypeField = applyTimeTypeField;
    }

    public String getJumpStepField() {
        return jumpStepField;
    }

    public void setJumpStepField(String jumpStepField) {
        this.jumpStepField = jumpStepField;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setOriStartTime(Date oriStartTime) {
        this.oriStartTime = oriStartTime;
    }

    public void setOriEndTime(Date oriEndTime) {
        this.oriEndTime = oriEndTime;
    }

    public void setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum) {
        this.oriStartBtnTypeEnum = oriStartBtnTypeEnum;
    }

    public void setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum) {
        this.oriEndBtnTypeEnum = oriEndBtnTypeEnum;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
