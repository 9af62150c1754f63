/*
 * Carries the inputs and outputs of the vacation apply time calculation event. The attendance file
 * id, bill entry, matched base set, duty shift range, special vacation time data and an optional
 * standard result are fixed at construction. The cancel flag and the time result are set later by
 * whoever handles the event. Each read of the standard result converts it to a VaTimeResult, and
 * the roster-date-to-shift map is built from the duty shift range on first request and cached.
 */
package kd.wtc.wtabm.business.ext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEvent;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtabm.business.vaapply.ConvertUtils;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Note 假期请假时长计算时的k3事件
 */
public class OnCalVaApplyTimeEventExtImpl implements OnCalVaApplyTimeEvent {

    private final long attFileBoId;
    private final DynamicObject billEntryDyn;
    private final DynamicObject matchedBaseSet;
    private final BillApplyTimeResult standardResult;
    private final List<Tuple<DutyShift, Shift>> dutyShiftsRange;
    private Map<Date, ShiftDto> rosterShiftDtoMap;
    private final SpecialVaTimeDto specialVaTimeDto;
    private boolean cancel = false;
    private VaTimeResult vaTimeResult;


    /**
     * With this constructor there is no standard result, so getStandardResult returns null.
     */
    public OnCalVaApplyTimeEventExtImpl(long attFileBoId, DynamicObject billEntryDyn, DynamicObject matchedBaseSet, List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto) {
        this.attFileBoId = attFileBoId;
        this.billEntryDyn = billEntryDyn;
        this.matchedBaseSet = matchedBaseSet;
        this.dutyShiftsRange = dutyShiftsRange;
        this.specialVaTimeDto = specialVaTimeDto;
        this.standardResult = null;
    }

    public OnCalVaApplyTimeEventExtImpl(long attFileBoId, DynamicObject billEntryDyn, DynamicObject matchedBaseSet, List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto, BillApplyTimeResult standardResult) {
        this.attFileBoId = attFileBoId;
        this.billEntryDyn = billEntryDyn;
        this.matchedBaseSet = matchedBaseSet;
        this.dutyShiftsRange = dutyShiftsRange;
        this.specialVaTimeDto = specialVaTimeDto;
        this.standardResult = standardResult;
    }

    /**
     * Maps each roster date to a converted shift and converts each distinct shift id only once,
     * using a local cache. Tuples without a shift are skipped, so their dates are absent from the
     * result. For example, three days sharing one shift id give one conversion and three map
     * entries. If two tuples share a roster date, the later one wins.
     */
    private Map<Date, ShiftDto> parse(List<Tuple<DutyShift, Shift>> dutyShiftsRange) {
        // K3算法接口数据转换
        Map<Long, ShiftDto> shiftDtoMap = Maps.newHashMapWithExpectedSize(dutyShiftsRange.size());
        Map<Date, ShiftDto> rosterShiftDtoMap = Maps.newHashMapWithExpectedSize(dutyShiftsRange.size());
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
            // 无排班的排除不处理
            if (dutyShiftShiftTuple.item2 != null) {
                // 唯一性
                Long shiftId = dutyShiftShiftTuple.item2.getId();
                // 先从缓存拿，拿不到再转
                ShiftDto shiftDto = shiftDtoMap.get(shiftId);
                if (shiftDto == null) {
                    shiftDto = ConvertUtils.convertShift(dutyShiftShiftTuple.item2);
                    shiftDtoMap.put(shiftId, shiftDto);
                }
                Date rosterDate = dutyShiftShiftTuple.item1.getRosterDate();
                rosterShiftDtoMap.put(rosterDate, shiftDto);
            }
        }
        return rosterShiftDtoMap;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBoId;
    }

    @Override
    public DynamicObject getBillEntryDyn() {
        return billEntryDyn;
    }

    @Override
    public DynamicObject getMatchedBaseSet() {
        return matchedBaseSet;
    }

    @Override
    public VaTimeResult getStandardResult() {
        if (standardResult == null) {
            return null;
        }
        // A new VaTimeResult is built on each call from the stored unit, hour value and day value.
        return new VaTimeResult(standardResult.getUnit(), standardResult.getValHour(), standardResult.getValDay());
    }

    @Override
    public Map<Date, ShiftDto> getRosterShiftDtoMap() {
        // The map is parsed on the first call and reused afterwards, so changes made later to the
        // duty shift list are not picked up. A null range list would fail here, because parse
        // reads its size.
        if (rosterShiftDtoMap == null) {
            rosterShiftDtoMap = parse(dutyShiftsRange);
        }
        return rosterShiftDtoMap;
    }

    @Override
    public SpecialVaTimeDto getSpecialVaTimeDto() {
        return specialVaTimeDto;
    }

    @Override
    public boolean isCancel() {
        return cancel;
    }
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    @Override
    public VaTimeResult getVaTimeResult() {
        return vaTimeResult;
    }

    public void setVaTimeResult(VaTimeResult vaTimeResult) {
        this.vaTimeResult = vaTimeResult;
    }
}
