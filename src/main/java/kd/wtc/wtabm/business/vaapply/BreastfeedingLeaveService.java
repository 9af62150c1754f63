/*
 * Builds the per-day time slots of a breastfeeding leave entry. For each rostered day from a
 * configured start date through the entry's end date, it takes that day's shift and carves out the
 * daily allowance at the shift's start (come-late method) or at its end (go-early method). Two
 * overloads share the loop, one for internal VO entries and one for SDK DTO entries, and both call
 * getGenerateStartDate and then fillSubEntry for each day. Existing sub-entries dated before the
 * start date are kept and new ones are appended. The previous day's shift is carried through the
 * loop so each day is resolved against it.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtabm.business.helper.VaBillEntryEntityDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillSubEntryDto;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * 哺乳假请假明细服务
 *
 */

public class BreastfeedingLeaveService {

    private static final Log LOG = LogFactory.getLog(BreastfeedingLeaveService.class);

    /**
     * 生成哺乳假请假明细
     *
     * @param targetEntry 请假单据明细
     * @param shiftInfo   班次信息
     */
    public static List<VaBillSubEntryVo> generateBreastfeedingTimeRange(final VaBillEntryEntityVo targetEntry, final DutyShiftResponse shiftInfo) {
        // 判断特殊假类型为哺乳假
        String specialVaType = targetEntry.getSpecialVaType();
        // Any entry whose special type is not lactation gets a new, modifiable empty list instead
        // of its current sub-entries.
        if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
            return WTCCollections.modifiableEmptyList();
        }
        // This existing list is returned untouched whenever generation is skipped: another method,
        // null shift info, or extension JSON that parses to null.
        List<VaBillSubEntryVo> vaSubEntryVoList = targetEntry.getVaSubEntryVoList();
        // 获取生成方式
        long spVaMethodId = targetEntry.getSpVaMethodId();
        // Only the come-late and go-early method ids regenerate slots; any other id falls through
        // to the unchanged list.
        if (spVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id || spVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {
            // 明细生成开始日期
            Date generateStartDate = getGenerateStartDate(targetEntry.getStorageTo(), targetEntry.getStartDate(), targetEntry.getEndDate());
            // 生成开始日期的上一天
            Date preDate = WTCDateUtils.addDays(generateStartDate, -1);
            // 生成开始日期的上一天对应的班次
            Shift preShift = null;
            if (shiftInfo != null) {
                // Seeds the carried shift with the day before the start, so the first generated
                // day is resolved the same way as later days.
                Optional<Shift> optionalPreShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), preDate);
                if (optionalPreShift.isPresent()) {
                    preShift = optionalPreShift.get();
                }
                // 构建哺乳假信息 storage 单位天多长时间
                VaLactationTimeStorage storage = JSON.parseObject(targetEntry.getSpecialExtJson(), VaLactationTimeStorage.class);
                if (storage != null) {
                    // 只保留拆分生成起始之前的子明细
                    List<VaBillSubEntryVo> generatedSubEntryVoList = vaSubEntryVoList.stream()
                            .filter(subEntryVo -> subEntryVo.getVaEntryDate().before(generateStartDate))
                            .collect(Collectors.toList());
                    // 根据明细起止日期循环生成每天的请假区间
                    for (Date date = generateStartDate; !date.after(targetEntry.getEndDate()); date = WTCDateUtils.addDays(date, 1)) {
                        // The loop includes the end date. With generateway "0" the start already
                        // lies past the end, so no day is generated and only the kept earlier
                        // entries are returned.
                        Optional<Shift> optionalShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), date);
                        if (optionalShift.isPresent()) {
                            // 获取班次详情
                            Shift shift = optionalShift.get();
                            // 根据返回的对应的请假明细起止时间
                            Tuple<Date, Date> dateDateTuple = fillSubEntry(storage, spVaMethodId, shift, preShift, date);
                            VaBillSubEntryVo subEntryVo = new VaBillSubEntryVo();
                            subEntryVo.setEntryId(targetEntry.getId());
                            subEntryVo.setVaEntryDate(date);
                            subEntryVo.setStartDateTime(dateDateTuple.getKey());
                            subEntryVo.setEndDateTime(dateDateTuple.getValue());
                            // 每天对应的请假明细
                            generatedSubEntryVoList.add(subEntryVo);
                            // 班次往后推一天
                            preShift = shift;
                        } else {
                            // A day with no shift produces no slot and clears the carried shift,
                            // so the next day uses its own roster date as the previous end.
                            preShift = null;
                        }
                    }
                    return generatedSubEntryVoList;
                }
            }
        }
        return vaSubEntryVoList;
    }


    //region protected

    /**
     * 生成哺乳假请假明细
     *
     * @param targetEntry 请假单据明细
     * @param shiftInfo   班次信息
     */
    protected static List<VaBillSubEntryDto> generateBreastfeedingTimeRange(final VaBillEntryEntityDto targetEntry, final DutyShiftResponse shiftInfo) {
        // Unlike the public overload, this one checks neither the special leave type nor a null
        // shiftInfo; a null response fails at the first shift lookup.
        List<VaBillSubEntryDto> vaSubEntryVoList = targetEntry.getVaSubEntryVoList();

        // 获取生成方式
        long spVaMethodId = targetEntry.getSpVaMethodId();
        if (spVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id || spVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {
            // 明细生成开始日期
            Date generateStartDate = getGenerateStartDate(targetEntry.getStorageTo(), targetEntry.getStartDate(), targetEntry.getEndDate());
            // 生成开始日期的上一天
            Date preDate = WTCDateUtils.addDays(generateStartDate, -1);
            // 生成开始日期的上一天对应的班次
            Shift preShift = null;
            Optional<Shift> optionalPreShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), preDate);
            if (optionalPreShift.isPresent()) {
                preShift = optionalPreShift.get();
            }
            // 构建哺乳假信息 storage 单位天多长时间
            VaLactationTimeStorage storage = JSON.parseObject(targetEntry.getSpecialExtJson(), VaLactationTimeStorage.class);
            if (storage != null) {
                // 只保留拆分生成起始之前的子明细
                List<VaBillSubEntryDto> generatedSubEntryVoList = vaSubEntryVoList.stream()
                        .filter(subEntryVo -> subEntryVo.getVaEntryDate().before(generateStartDate))
                        .collect(Collectors.toList());
                // 根据明细起止日期循环生成每天的请假区间
                for (Date date = generateStartDate; !date.after(targetEntry.getEndDate()); date = WTCDateUtils.addDays(date, 1)) {
                    Optional<Shift> optionalShift = shiftInfo.getCurrShiftHis(targetEntry.getAttFileBoid(), date);
                    if (optionalShift.isPresent()) {
                        // 获取班次详情
                        Shift shift = optionalShift.get();
                        // 根据返回的对应的请假明细起止时间
                        Tuple<Date, Date> dateDateTuple = fillSubEntry(storage, spVaMethodId, shift, preShift, date);
                        // Only the entry date and the two times are set on the DTO slot.
                        VaBillSubEntryDto subEntryDto = new VaBillSubEntryDto();
                        subEntryDto.setVaEntryDate(date);
                        subEntryDto.setStartDateTime(dateDateTuple.getKey());
                        subEntryDto.setEndDateTime(dateDateTuple.getValue());
                        // 每天对应的请假明细
                        generatedSubEntryVoList.add(subEntryDto);
                        // 班次往后推一天
                        preShift = shift;
                    } else {
                        LOG.info("【重新生成哺乳假休假时段】对应日无排班。attFileBoId:{}, rosterDate:{}", targetEntry.getAttFileBoid(), date);
                        preShift = null;
                    }
                }
                return generatedSubEntryVoList;
            }
        }
        return vaSubEntryVoList;
    }


    /**
     * 拆分明细的开始时间，根据规则不同，拆分后的开始时间存在不同.
     * <p>
     * 由系统参数决定明细拆分的起始日期
     * </p>
     *
     */
    protected static Date getGenerateStartDate(Date storageTo, Date startDate, Date endDate) {
        // Defaults to the entry start. The generateway system parameter picks the rule and is read
        // as "1" when unset.
        Date generateStartDate = startDate;
        // 从系统参数中获取配置的方式
        String calWay = WTCAppContextHelper.getSysParams().getString("wtc.wtabm.breastfeedingleave.generateway", "1");
        // "0" starts the day after the end, so nothing is regenerated. "1" resumes after
        // storageTo: with start day 1 and storageTo day 5 it gives day 6, while a storageTo of day
        // 0, or null, keeps day 1. Any other value keeps the entry start.
        if (WTCStringUtils.equals(calWay, "0")) {
            // 不重新生成, 开始日期取结束日期的下一天
            generateStartDate = WTCDateUtils.addDays(endDate, 1);
        } else if (WTCStringUtils.equals(calWay, "1")) {
            // 从上次差异补登日期的下一天开始计算
            if(storageTo != null) {
                generateStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(storageTo, 1), generateStartDate);
            }
        }
        return generateStartDate;
    }

    /**
     * 生成请假区间的开始结束时间
     *
     * @param storage           哺乳假信息 单位天多长时间
     * @param specialVaMethodId 生成方式
     * @param shift             当前班次
     * @param prevShift         上一天班次
     * @param rosterDate        排班日期
     * @return 哺乳假请假区间
     */
    protected static Tuple<Date, Date> fillSubEntry(VaLactationTimeStorage storage, long specialVaMethodId, Shift shift, Shift prevShift, Date rosterDate) {
        // 构建哺乳假信息 storage 单位天多长时间
        BigDecimal offTimePerDay = storage.getOffTimePerDay();
        // 毫秒
        long offMillSecondTimePerDay = 0;
        // The allowance is in hours and is converted to milliseconds, so 1.5 gives 1.5 × 3,600,000
        // = 5,400,000. longValue drops any fraction, and a null allowance leaves 0, which gives a
        // zero-length slot.
        if (offTimePerDay != null) {
            // 小时转毫秒
            offMillSecondTimePerDay = offTimePerDay.multiply(BigDecimal.valueOf(60 * 60 * 1000)).longValue();
        }
        // 上一天班次的下班时间，无上一天班次时取排班日期
        Date prevShiftEnd = prevShift == null ? rosterDate : ShiftParseUtil.getRosterEndDate(prevShift, WTCDateUtils.addDays(rosterDate, -1), true);
        // 排班班次 的上班开始时间
        Date shiftStartDate = ShiftParseUtil.getRosterStartDate(shift, rosterDate, prevShiftEnd);
        // 排班班次 的下班时间
        Date shiftEndDate = ShiftParseUtil.getRosterEndDate(shift, rosterDate, true);
        Date startDate;
        Date endDate;
        // Any method other than come-late is handled as go-early. With a 09:00–18:00 shift and 1.5
        // hours, come-late gives 09:00–10:30 and go-early gives 16:30–18:00. An allowance longer
        // than the shift is clamped to the whole shift in both branches.
        if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id) {
            // 上班开始时间
            startDate = shiftStartDate;
            // 休假结束时间加上哺乳假信息 storage 单位天多长时间，如果结束时间超过了班次结束时间，则以班次结束时间为准
            endDate = WTCDateUtils.getMinDate(new Date(shiftStartDate.getTime() + offMillSecondTimePerDay), shiftEndDate);
        } else {
            // 休假开始时间加上哺乳假信息 storage 单位天多长时间，如果结束时间小于班次开始时间，则以班次开始时间为准
            startDate = WTCDateUtils.getMaxDate(new Date(shiftEndDate.getTime() - offMillSecondTimePerDay), shiftStartDate);
            // 结束时间
            endDate = shiftEndDate;
        }
        // The key is the slot start and the value is the slot end.
        return new Tuple<>(startDate, endDate);
    }
    //endregion
}
