// Stand-in for the platform's extension event: the vacation type name shown with its quota, which a plug-in may rename or cancel.
package kd.sdk.wtc.wtabm.business.quota;

import kd.bos.dataentity.entity.DynamicObject;

public class OnRenameVaTypeEvent {

    private final String formId;
    private final DynamicObject vaTypeDy;
    private final String remainTime;
    private final String remainUnit;
    private final String unitStr;
    private String vaTypeName;
    private boolean cancel;
    private boolean showQuotas = true;

    public OnRenameVaTypeEvent(String formId, DynamicObject vaTypeDy, String remainTime, String remainUnit, String unitStr) {
        this.formId = formId;
        this.vaTypeDy = vaTypeDy;
        this.remainTime = remainTime;
        this.remainUnit = remainUnit;
        this.unitStr = unitStr;
    }

    public String getFormId() {
        return formId;
    }

    public DynamicObject getVaTypeDy() {
        return vaTypeDy;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public String getRemainUnit() {
        return remainUnit;
    }

    public String getUnitStr() {
        return unitStr;
    }

    public String getVaTypeName() {
        return vaTypeName;
    }

    public void overrideVaTypeName(String vaTypeName) {
        this.vaTypeName = vaTypeName;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isShowQuotas() {
        return showQuotas;
    }
}
