// Stand-in for the platform's SDK shift middle rule: the middle point (seconds of the roster day) and the day it refers to.
package kd.sdk.wtc.wtbs.common.dto.shift;

import kd.sdk.wtc.wtbs.common.enums.RefDateType;

public class ShiftMiddleRuleDto {

    private int middlepoint;
    private RefDateType refDateType;

    public int getMiddlepoint() {
        return middlepoint;
    }

    public void setMiddlepoint(int middlepoint) {
        this.middlepoint = middlepoint;
    }

    public RefDateType getRefDateType() {
        return refDateType;
    }

    public void setRefDateType(RefDateType refDateType) {
        this.refDateType = refDateType;
    }
}
