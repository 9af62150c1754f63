/*
 * Loads leave bills in statuses D, B and C for one attendance person, one file or both, over a
 * date range widened by a day on each side. It maps each bill, its overlapping entries and their
 * detail rows into VaBillDto objects, then fetches duty shifts for every file found and fills each
 * entry's real start and end times. getVaBills does the loading and mapping and tracks the day
 * span of the kept entries; that span and the file ids feed one ApplyUtil.getShift call, and
 * dealResultBills reads the response entry by entry. Lactation entries get detail rows rebuilt
 * from the shifts, custom-timed entries keep their stored times, and the rest are aligned to shift
 * start, end or middle points through the two static helpers.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtabm.business.helper.VaBillDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillEntryEntityDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillSubEntryDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillsWithTimeInfoParam;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 查询休假单，并根据排班修正分录的开始结束时间（哺乳假单独处理）
 */
public class VaBillTimeService {
    private final Log LOG = LogFactory.getLog(VaBillTimeService.class);
    /**
     * Bill statuses the query accepts; the list is unmodifiable and shared by every call on this
     * instance.
     */
    private final List<String> auditStatusList = Collections.unmodifiableList(Arrays.asList("D", "B", "C"));

    /**
     * Returns bills whose entries already carry real times. The request object is changed in
     * place, so its start and end dates read one day wider after the call. An empty list comes
     * back when no bill matches, and a KDBizException is thrown when a shift is missing for an
     * entry's first or last day.
     */
    public List<VaBillDto> getVaBills(VaBillsWithTimeInfoParam attFileReq) {
        LOG.info("查询已申请假单信息开始，attPersonId:{}, fileBoId:{},startDate:{}, endDate:{}", attFileReq.getAttPersonId(), attFileReq.getAttFileBoId(), attFileReq.getStartDate(), attFileReq.getEndDate());
        // Zero stands for an absent id here; at least one of the two ids must be set, and when
        // both are set both filters apply below.
        if (attFileReq.getAttFileBoId() == 0L && attFileReq.getAttPersonId() == 0L) {
            throw new KDBizException(ResManager.loadKDString("考勤人ID和考勤档案ID不可同时为空。", "VaBillTimeService_1", "wtc-wtabm-business", new Object[0]));
        }
        //查询范围前后各扩展一天
        attFileReq.setStartDate(DateUtils.addDays(attFileReq.getStartDate(), -1));
        // With a request for day 10 to day 12 the stored range becomes day 9 to day 13, and every
        // later comparison uses these widened values.
        attFileReq.setEndDate(DateUtils.addDays(attFileReq.getEndDate(), 1));

        //返回值初始化
        List<VaBillDto> resultBills = Lists.newArrayListWithCapacity(10);

        //查询休假单
        VaApplyServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
        // Bill-level and entry-level conditions are both overlap tests: a bill or entry matches
        // when it ends on or after the widened start and starts on or before the widened end.
        QFilter qFilter = new QFilter("billstatus", "in", auditStatusList)
                .and("enddate", ">=", attFileReq.getStartDate())
                .and("startdate", "<=", attFileReq.getEndDate())
                .and("entryentity.entryenddate", ">=", attFileReq.getStartDate())
                .and("entryentity.entrystartdate", "<=", attFileReq.getEndDate());
        if (attFileReq.getAttPersonId() != 0L) {
            qFilter.and("personid.id", "=", attFileReq.getAttPersonId());
        }
        if (attFileReq.getAttFileBoId() != 0L) {
            qFilter.and("attfile.id", "=", attFileReq.getAttFileBoId());
        }
        // The entry condition only selects bills, so each loaded entry is checked again one by one
        // below.
        DynamicObject[] billDyns = vaApplyServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(billDyns)) {
            return resultBills;
        }

        // Earliest and latest day starts among the kept entries of all bills; together they bound
        // the single shift query after the loop.
        Date startDate = null;
        Date endDate = null;
        //休假单放入返回值
        for (DynamicObject billDyn : billDyns) {
            VaBillDto billVo = new VaBillDto();
            // The DTO is added before it is filled, so a bill with no overlapping entries still
            // appears with an empty entry list.
            resultBills.add(billVo);
            List<VaBillEntryEntityDto> entryVos = Lists.newArrayList();
            billVo.setId(billDyn.getLong("id"));
            billVo.setBillNo(billDyn.getString("billno"));
            billVo.setAttFileBoId(billDyn.getLong("attfile.id"));
            billVo.setAttPersonId(billDyn.getLong("personid.id"));
            // The joined key reads attfilebasef7.id.
            billVo.setAttFileVid(billDyn.getLong(String.join(".", "attfilebasef7", "id")));
            billVo.setParentId(billDyn.getLong("parentid"));
            billVo.setNotLeave(billDyn.getBoolean("isnotleave"));
            billVo.setEntryEntities(entryVos);

            DynamicObjectCollection entryEntities = billDyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntities) {
                Date entryStartDate = entry.getDate("entrystartdate");
                Date entryEndDate = entry.getDate("entryenddate");
                //不取时间没有交集的分录
                if (attFileReq.getStartDate().after(entryEndDate) || attFileReq.getEndDate().before(DateUtils.addDays(WTCDateUtils.getDayStartTime(entryStartDate), -1))) {
                    // If the widened end falls at the start of day 13, an entry starting any time
                    // on day 14 is still kept, because the test compares against the start of the
                    // day before the entry's first day; an entry starting on day 15 is dropped.
                    // The start side compares against the raw entry end time.
                    continue;
                }

                // startDate is compared with the raw entry start but stored as that day's start,
                // so it holds the day start of the earliest kept entry.
                if (startDate == null || startDate.after(entryStartDate)) {
                    startDate = WTCDateUtils.getDayStartTime(entryStartDate);
                }

                // endDate likewise keeps the day start of the latest kept entry end.
                if (endDate == null || endDate.before(entryEndDate)) {
                    endDate = WTCDateUtils.getDayStartTime(entryEndDate);
                }

                VaBillEntryEntityDto entityVo = new VaBillEntryEntityDto();
                entryVos.add(entityVo);
                entityVo.setSpecialVaType(entry.getString("specialvatype"));
                entityVo.setSpVaMethodId(entry.getLong("specialvamethod.id"));
                entityVo.setStartDate(entry.getDate("entrystartdate"));
                entityVo.setEndDate(entry.getDate("entryenddate"));
                entityVo.setStartMethod(entry.getString("entrystartmethod"));
                entityVo.setEndMethod(entry.getString("entryendmethod"));
                // Each entry carries its bill's file id so dealResultBills can look up shifts
                // without going back to the bill.
                entityVo.setAttFileBoid(billVo.getAttFileBoId());
                //子分录
                DynamicObjectCollection vadetailentries = entry.getDynamicObjectCollection("vadetailentry");
                List<VaBillSubEntryDto> subEntryVos = Lists.newArrayList();
                // The list is attached first and filled below; for lactation entries
                // dealResultBills later replaces it.
                entityVo.setVaSubEntryVoList(subEntryVos);
                entityVo.setStorageTo(entry.getDate("storageto"));
                //特殊假扩展信息
                entityVo.setSpecialExtJson(entry.getString("specialextjson"));

                if (CollectionUtils.isNotEmpty(vadetailentries)) {
                    for (DynamicObject vaDetailEntry : vadetailentries) {
                        VaBillSubEntryDto subEntryVo = new VaBillSubEntryDto();
                        subEntryVo.setStartDateTime(vaDetailEntry.getDate("vaentrystarttime"))
                                .setEndDateTime(vaDetailEntry.getDate("vaentryendtime"))
                                .setVaEntryDate(vaDetailEntry.getDate("vaentrydate"))
                                .setDetailId((Long) vaDetailEntry.getPkValue());
                        subEntryVos.add(subEntryVo);
                    }
                }

            }

        }


        //排班服务
        Set<Long> attFileBoIds = Arrays.stream(billDyns).map(billDynamic -> billDynamic.getLong("attfile.id")).collect(Collectors.toSet());
        // File ids come from every loaded bill, including bills whose entries were all skipped,
        // and one shift query covers all of them for the whole entry span.
        DutyShiftResponse dutyShiftResponse = ApplyUtil.getShift(Lists.newArrayList(attFileBoIds), startDate, endDate);

        //取出休假单分录对应日期的真实排班时间，放入到出参中
        dealResultBills(resultBills, dutyShiftResponse);
        LOG.info("查询数据结果：resultBills.size：{}, billIdList:{}", resultBills.size(), resultBills.stream().map(VaBillDto::getId).collect(Collectors.toList()));
        return resultBills;
    }

    /*
        取出休假单分录对应日期的排班信息
     */
    private List<VaBillDto> dealResultBills(List<VaBillDto> resultBillVos, DutyShiftResponse dutyShiftResponse) {
        //获取分录对应的排班
        for (VaBillDto vaBillVo : resultBillVos) {
            // The DTOs are changed in place; the returned list is the same one that was passed in.
            List<VaBillEntryEntityDto> entryEntities = vaBillVo.getEntryEntities();
            for (VaBillEntryEntityDto entry : entryEntities) {
                //哺乳假是单独，需要处理时间。
                if (StringUtils.equals(entry.getSpecialVaType(), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                    // The shift response goes to BreastfeedingLeaveService, and its result
                    // replaces the detail rows mapped in getVaBills.
                    List<VaBillSubEntryDto> vaBillSubEntryDtos = BreastfeedingLeaveService.generateBreastfeedingTimeRange(entry, dutyShiftResponse);
                    entry.setVaSubEntryVoList(vaBillSubEntryDtos);
                } else {
                    //自定义开始或者结束
                    if (StringUtils.equals(entry.getStartMethod(), WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                        // Only the start method is checked: when it is custom, both real times
                        // copy the stored entry times and no shift lookup happens, whatever the
                        // end method is.
                        entry.setRealStartDate(entry.getStartDate());
                        entry.setRealEndDate(entry.getEndDate());
                        continue;
                    }

                    //获取开始日与结束日的排班
                    Optional<Shift> startShiftHis = dutyShiftResponse.getCurrShiftHis(entry.getAttFileBoid(), WTCDateUtils.getDayStartTime(entry.getStartDate()));
                    // Shifts are looked up by the entry's file id and the day start of its first
                    // and last day.
                    Optional<Shift> endShiftHis = dutyShiftResponse.getCurrShiftHis(entry.getAttFileBoid(), WTCDateUtils.getDayStartTime(entry.getEndDate()));
                    // A missing shift on either day aborts the whole query rather than skipping
                    // the entry.
                    if (!startShiftHis.isPresent() || !endShiftHis.isPresent()) {
                        throw new KDBizException(String.format(ResManager.loadKDString("获取休假单时段内班次异常，请检查。排班日期：%1$s, %2$s。", "VaBillWithTimeService_2", "wtc-wtabm-mservice", new Object[0]), entry.getStartDate(), entry.getEndDate()));
                    }

                    Shift startShift = startShiftHis.get();
                    //非规律排班
                    if (startShift.getOffNonPlan()) {
                        // For an off non-plan shift only the flag is set and the real start stays
                        // unset.
                        entry.setStartOffNonPlan(true);
                    } else {
                        Date rosterStart = null;
                        // HALF_UP or DAY start at the shift start: the getLastShiftStartDate
                        // offset is added in seconds, so an offset of 32400 puts the real start
                        // nine hours after the entry start date. Any other method uses the shift
                        // middle point.
                        if (StringUtils.equalsAny(entry.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                            //天或者上班截点
                            rosterStart = DateUtils.addSeconds(entry.getStartDate(), startShift.getLastShiftStartDate());
                        } else {
                            //班次中间点
                            rosterStart = getMiddleDate(entry.getStartDate(), startShift);
                        }
                        entry.setRealStartDate(rosterStart);
                    }

                    //设置排班结束时间
                    Shift endShift = endShiftHis.get();
                    //非规律排班
                    if (endShift.getOffNonPlan()) {
                        // As on the start side, an off non-plan shift sets only the flag and
                        // leaves the real end unset.
                        entry.setEndOffNonPlan(true);
                    } else {
                        Date rosterEnd = null;
                        // HALF_DOWN or DAY end at the shift end through getRealEndDate; other end
                        // methods use the middle point of the end day's shift.
                        if (StringUtils.equalsAny(entry.getEndMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                            //天或者下班截点
                            rosterEnd = getRealEndDate(entry.getEndDate(), endShift);
                        } else {
                            //班次中间点
                            rosterEnd = getMiddleDate(entry.getEndDate(), endShift);
                        }
                        entry.setRealEndDate(rosterEnd);
                    }

                }
            }
        }


        return resultBillVos;
    }


    //真实下班时间
    private static Date getRealEndDate(Date rosterDate, Shift shift) {
        //最后结束时间
        Date rosterEnd = DateUtils.addSeconds(rosterDate, shift.getLastShiftEndDate());
        // An end offset of 7200 seconds with a next-day reference gives two hours after the roster
        // date plus one day, covering shifts that finish after midnight.
        if (RefDateType.NEXTDAY.code.equals(shift.getLastRefEndDay())) {
            rosterEnd = DateUtils.addDays(rosterEnd, 1);
        }
        return rosterEnd;
    }

    //班次中点时间
    private static Date getMiddleDate(Date rosterDate, Shift shift) {
        // The shift must carry a middle rule. Its middle point is combined with the roster date by
        // WTCDateUtils.getDate, then moved one day on when the rule refers to the next day.
        ShiftMiddleRule shiftMiddleRule = shift.getShiftMiddleRule();
        int middlepoint = shiftMiddleRule.getMiddlepoint();
        Date middleDate = WTCDateUtils.getDate(rosterDate, middlepoint);
        RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
        if (RefDateType.NEXTDAY == middleRefDate) {
            middleDate = WTCDateUtils.addDays(middleDate, 1);
        }
        return middleDate;
    }


}
