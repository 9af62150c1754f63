/*
 * Queries leave bills through the shared bill query base class and can narrow a list of loaded
 * bills to those whose duty dates fall in a given day range. The constructor runs the default
 * query on the wtabm_vaapply entity, and getBillOfDefault returns its rows.
 * filterRealTimeByDutyDate turns each bill into a duty-date parameter via convertToDutyInfo and
 * has BillOptionalDutyDateService and BillShiftService attach and fill shift data. It then keeps
 * the bills with a confirmed duty date inside the range. Entries with custom times contribute time
 * pairs to resolve; other entries contribute their whole days as confirmed dates.
 */
package kd.wtc.wtabm.business.vaapply;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRealTimeParam;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * @Description 休假单统一查询
 */
public class VaBillUnifyQueryService extends BillUnifyQueryService {

    /**
     * Entity helper for wtabm_vaapply. As an instance initializer it is assigned only after the
     * superclass constructor returns, so it is already set when defaultQuery runs from this
     * constructor's body.
     */
    private HRBaseServiceHelper service = new HRBaseServiceHelper("wtabm_vaapply");

    private static final Log LOG = LogFactory.getLog(VaBillUnifyQueryService.class);

    /**
     * Call order: super sets the query type, then initBuildQFilter runs, then defaultQuery runs
     * the query with this class's entity helper.
     */
    public VaBillUnifyQueryService(VaBillQueryParam param) {
        super(BillQueryEnum.VA,param);
        initBuildQFilter(param);
        defaultQuery(param);
    }

    /**
     * 需要区分增加qfilter
     */
    protected final void initBuildQFilter(VaBillQueryParam param) {

    }

    /**
     * Passes this class's helper to the base query; the method is final, so subclasses keep this
     * behaviour.
     */
    protected final void defaultQuery(VaBillQueryParam param) {
        super.defaultQuery(param,service);
    }

    /**
     * 作用:获取默认查询的结果
     */
    public List<DynamicObject> getBillOfDefault() {
        // Copies the inherited result array into a new list, so changing the list leaves the array
        // as it was.
        return Arrays.stream(result).collect(Collectors.toList());
    }

    /**
     * 作用:休假单按排班日期过滤
     */
    public List<DynamicObject> filterRealTimeByDutyDate(List<DynamicObject> vaBillDyList,LocalDate startDate,LocalDate endDate) {
        // Both bounds are required; an empty bill list then returns an immutable empty list before
        // any shift work.
        if (startDate == null || endDate == null) {
            throw new KDBizException(ResManager.loadKDString("开始与结束时间不能为空。", "VaBillUnifyQueryService_0", "wtc-wtabm-business", new Object[0]));
        }
        if (WTCCollections.isEmpty(vaBillDyList)) {
            return Collections.emptyList();
        }
        //获取班次
        BillShiftService billShiftService = new BillShiftService();
        List<BillDutyDateRealTimeParam> realTimeParams = convertToDutyInfo(vaBillDyList);
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        List<BillShiftParam> shiftParams = dutyDateService.convertShiftParam(realTimeParams);
        // Shift parameters are paired with duty parameters by position, so convertShiftParam must
        // return them in the same order. A shift parameter with no duty parameter at its index
        // stops the query with an error.
        for (int index = 0; index < shiftParams.size(); index++) {
            Optional<BillDutyDateRealTimeParam> dutyOptional = WTCCollectionIndexUtil.getEleFromList(realTimeParams, index);
            if (!dutyOptional.isPresent()) {
                LOG.warn("VaBillUnifyQueryService_filterRealTimeByDutyDate query va error,shiftParams.size = {},realTimeParams.size ={},index = {}", shiftParams.size(), realTimeParams.size(), index);
                throw new KDBizException(ResManager.loadKDString("查询休假单失败，请联系管理员。", "VaBillUnifyQueryService_1", "wtc-wtabm-business", new Object[0]));
            }
            dutyOptional.get().setShiftParam(shiftParams.get(index));
        }
        // Only shift parameters with both query dates are filled, but each duty parameter keeps
        // the reference set above, including ones filtered out here.
        shiftParams = shiftParams.stream().filter(sf -> sf.getQueryStartDate() != null && sf.getQueryEndDate() != null).collect(Collectors.toList());
        billShiftService.fillShiftInfo(shiftParams);
        dutyDateService.handleRealTimeForDutyDate(realTimeParams);
        // Bills are keyed by id; on a duplicate id the later parameter wins.
        Map<Long, BillDutyDateRealTimeParam> realTimeGroup = realTimeParams.stream().collect(Collectors.toMap(BillDutyDateRealTimeParam::getBillId, br -> br, (e1, e2) -> e2));
        //再次按照排班日期过滤查询
        List<DynamicObject> afterFilter = new ArrayList<>(10);
        for (DynamicObject dynamicObject : vaBillDyList) {
            BillDutyDateRealTimeParam billDutyDateRealTimeParam = realTimeGroup.get(dynamicObject.getLong("id"));
            // Bills without a parameter, such as bills with no entries, are dropped.
            if (billDutyDateRealTimeParam == null) {
                continue;
            }
            // A bill is kept once any confirmed duty date, taken to its day start, lies between
            // the requested start and end. The set is read after handleRealTimeForDutyDate has
            // run.
            Set<Date> confirmDutyDate = billDutyDateRealTimeParam.getConfirmDutyDate();
            for (Date date : confirmDutyDate) {
                boolean match = date != null &&
                        WTCDateUtils.betweenTimeEquals(WTCDateUtils.getDayStart(date),
                                WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate));
                if (match) {
                    afterFilter.add(dynamicObject);
                    break;
                }
            }
        }
        return afterFilter;
    }

    /**
     * 作用:休假单转为时间部分
     */
    private List<BillDutyDateRealTimeParam> convertToDutyInfo(List<DynamicObject> vaBillDyList) {
        // Builds one parameter per bill that has entries; a bill with no entries gets none and is
        // later dropped by the filter.
        List<BillDutyDateRealTimeParam> result = new ArrayList<>(10);
        for (DynamicObject vaBillDy : vaBillDyList) {
            BillDutyDateRealTimeParam dateInfoForDy = new BillDutyDateRealTimeParam(vaBillDy.getLong("id")
                    , WTCDynamicObjectUtils.getBaseDataId(vaBillDy, "attfile"));
            Set<Date> confirmDate = new HashSet<>(16);
            List<Tuples.Tuple2<Date, Date>> realTime = new ArrayList<>(10);
            DynamicObjectCollection entryColl = vaBillDy.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entryColl)) {
                continue;
            }
            for (DynamicObject entryDy : entryColl) {
                //休假单分录中的所有日期
                List<Date> dateInEntry = new ArrayList<>(10);
                Date entryStartDate = entryDy.getDate("entrystartdate");
                Date entryEndDate = entryDy.getDate("entryenddate");
                // An entry lacking either date adds nothing to the bill.
                if (entryStartDate == null || entryEndDate == null) {
                    continue;
                }
                // Every day the entry spans, from WTCDateUtils.getDateRange, is gathered first and
                // used only where whole days are confirmed.
                dateInEntry.addAll(WTCDateUtils.getDateRange(entryStartDate, entryEndDate));
                //哺乳假
                if (HRStringUtils.equals(entryDy.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                    long specialVaMethod = WTCDynamicObjectUtils.getBaseDataId(entryDy, "specialvamethod.id");
                    DynamicObjectCollection detailColl = entryDy.getDynamicObjectCollection("vadetailentry");
                    //自定义
                    if (specialVaMethod == BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue()) {
                        if (WTCCollections.isNotEmpty(detailColl)) {
                            //根据子分录中录入的开始/结束时间计算时间
                            for (DynamicObject detailDy : detailColl) {
                                realTime.add(new Tuples.Tuple2<>(detailDy.getDate("vaentrystarttime")
                                        , detailDy.getDate("vaentryendtime")));
                            }
                        }
                    } else {
                        //哺乳假不是按时间段获取，这里全部当做确认排班处理
                        confirmDate.addAll(dateInEntry);
                    }
                } else {
                    String method = entryDy.getString("entrystartmethod");
                    // Non-lactation entries follow only the start method: custom gives one pair of
                    // the stored entry start and end, while anything else confirms every day of
                    // the entry.
                    if (HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                        realTime.add(new Tuples.Tuple2<>(entryDy.getDate("entrystartdate")
                                , entryDy.getDate("entryenddate")));
                    } else {
                        confirmDate.addAll(dateInEntry);
                    }
                }
            }
            // Confirmed days and time pairs are attached even when every entry was skipped,
            // leaving both empty.
            dateInfoForDy.setBillId(vaBillDy.getLong("id"));
            dateInfoForDy.setConfirmDutyDate(confirmDate);
            dateInfoForDy.setNeedQueryRealTime(realTime);
            result.add(dateInfoForDy);
        }
        return result;
    }
}
