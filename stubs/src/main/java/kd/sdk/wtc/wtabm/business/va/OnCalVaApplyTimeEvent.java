// Stand-in for the platform's extension event: the entry, base setting, rosters and standard result a time-calculation plug-in sees, and its answer.
package kd.sdk.wtc.wtabm.business.va;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;

public interface OnCalVaApplyTimeEvent {

    long getAttFileBoId();

    DynamicObject getBillEntryDyn();

    DynamicObject getMatchedBaseSet();

    VaTimeResult getStandardResult();

    Map<Date, ShiftDto> getRosterShiftDtoMap();

    SpecialVaTimeDto getSpecialVaTimeDto();

    boolean isCancel();

    void setCancel(boolean cancel);

    VaTimeResult getVaTimeResult();

    void setVaTimeResult(VaTimeResult vaTimeResult);
}
