// Stand-in for the platform's arguments of the time-range control: mode, buttons, dates, and the apply-time
// type, step and disabled tip of the chosen type.
package kd.wtc.wtbs.common.model.wtctimerange;

import java.util.List;

public class WtcTimeRangeArgsModel {

    private String type;
    private String btnType;
    private String startMethod;
    private String endMethod;
    private List<String> date;
    private String applyTimeType;
    private int jumpStep;
    private String disableTip;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBtnType() {
        return btnType;
    }

    public void setBtnType(String btnType) {
        this.btnType = btnType;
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

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public String getApplyTimeType() {
        return applyTimeType;
    }

    public void setApplyTimeType(String applyTimeType) {
        this.applyTimeType = applyTimeType;
    }

    public int getJumpStep() {
        return jumpStep;
    }

    public void setJumpStep(int jumpStep) {
        this.jumpStep = jumpStep;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
