/*
 * Finds leave bills that overlap a batch of given bills and turns them into value objects.
 * queryHisBillForVa builds one filter from the given bills' people and their combined, widened
 * date span, then queries the wtabm_vaapply entity. For entries of the lactation special type, it
 * queries the detail rows separately. It also looks up batch bills by each result's mid.
 * convertToVo then maps bills and entries through convertTo and hangs each detail row under the
 * entry whose id matches its entryid.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyHelper;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class VaApplyQueryService {
    /**
     * Bill status codes a returned bill must have; the list is read-only and shared by every call
     * on this instance.
     */
    private final List<String> auditingStatusList = Collections.unmodifiableList(
                    Arrays.asList("D", "B", "C"));

    /**
     * Reads detail rows of the wtabm_vadetail entity; it is used only for entries of the lactation
     * type.
     */
    private HRBaseServiceHelper vaDetailServiceHelper = new HRBaseServiceHelper("wtabm_vadetail");

    /**
     * Each given bill needs startdate, enddate, id and personid.id. The given bills themselves are
     * never in the result, because their ids are excluded by the filter.
     */
    public List<VaBillVo> queryHisBillForVa(List<DynamicObject> billDyns) {
        List<Long> excludeIds = new ArrayList<>(4);
        List<Long> personIds = Lists.newArrayListWithExpectedSize(billDyns.size());
        Date startDate = null, endDate = null;
        for (DynamicObject billDyn : billDyns) {
            // Each bill's range is widened by one day on both sides, so a bill from the 10th to
            // the 12th searches the 9th to the 13th. Across all bills, the earliest widened start
            // and the latest widened end are kept.
            Date start = WTCDateUtils.addDays(billDyn.getDate("startdate"), -1);
            Date end = WTCDateUtils.addDays(billDyn.getDate("enddate"), 1);
            if (startDate == null || startDate.after(start)) {
                startDate = start;
            }
            if (endDate == null || endDate.before(end)) {
                endDate = end;
            }
            // Collected so the query returns only other bills, never the ones passed in.
            excludeIds.add(billDyn.getLong("id"));
            personIds.add(billDyn.getLong("personid.id"));
        }
        // 按单据人员、状态、isnotleave 及单据开始日期和结束日期（前后各扩一天）筛选其他单据
        QFilter qFilter = new QFilter("personid.id", "in", personIds)
                .and("billstatus", "in", auditingStatusList)
                .and("isnotleave", "=", Boolean.FALSE)
                .and("id", "not in", excludeIds);
        // Overlap test: an entry matches when it starts on or before the window end and ends on or
        // after the window start. An entry from the 13th to the 15th still matches a window ending
        // on the 13th.
        QFilter timeFilter = new QFilter("entryentity.entrystartdate", "<=", endDate)
                .and("entryentity.entryenddate", ">=", startDate);
        // The time condition is joined onto the person, status and exclusion conditions, so all of
        // them must hold.
        qFilter.and(timeFilter);
        QFilter[] qFilters = new QFilter[]{qFilter};
        // 查询假期申请单
        String properties = "mid,parentid,personid.id,billno,billstatus,"
                + "attfilebasef7.id,attfilebasef7.textname,attfilebasef7.number,"
                + "attfile.id,isnotleave, ischange, ishavechange,"
                + "entryentity.entrystartdate,entryentity.entryenddate,entryentity.owndate"
                + ",entryentity.entrystartmethod,entryentity.entryendmethod"
                + ",entryentity.entryvacationtype"
                + ",entryentity.specialvatype"
                + ",entryentity.specialvamethod"
                + ",entryentity.specialextjson"
                + ",entryentity.isdisposable"
                + ",entryentity.entryunit"
                + ",entryentity.seq,entryentity.storageto";
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject[] hisBills = billServiceHelper.query(properties, qFilters);
        List<Long> lactationEntryIds = Lists.newArrayListWithExpectedSize(10);
        Set<Long> mids = Sets.newHashSetWithExpectedSize(hisBills.length);
        for (DynamicObject dynamicObject : hisBills) {
            DynamicObjectCollection entryEntities = dynamicObject.getDynamicObjectCollection("entryentity");
            // Keeps the ids of entries whose specialvatype equals the lactation type; only these
            // get their detail rows loaded.
            List<Long> specialEntryIds = entryEntities.stream().filter(entryEntity -> SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(entryEntity.getString("specialvatype"))).map(entryEntity -> entryEntity.getLong("id")).collect(Collectors.toList());
            lactationEntryIds.addAll(specialEntryIds);
            long mid = dynamicObject.getLong("mid");
            // A mid of zero is left out, so the batch lookup only receives non-zero ids.
            if (mid != 0) {
                mids.add(mid);
            }
        }
        // 哺乳假分录的明细单独查询
        DynamicObject[] vaDynamicObjects = new DynamicObject[0];
        if (lactationEntryIds.size() > 0) {
            QFilter entryIdFilter = new QFilter("entryid", "in", lactationEntryIds);
            String selectSpecialProps = "id, entryid, vaentrydate, vaentrystarttime, vaentryendtime, vaentryapplytimehour, vaentryapplytimeday, unit";
            vaDynamicObjects = vaDetailServiceHelper.queryOriginalArray(selectSpecialProps, new QFilter[]{entryIdFilter});
        }

        String queryProp = "id,billno";
        // Batch bills are keyed by id and carry only id and billno.
        Map<Long, DynamicObject> batchVaMap = BatchVaApplyHelper.INSTANCE.queryBatchVaBillByIds(mids, queryProp);

        // Hands over the bills, the lactation detail rows and the batch-bill map for conversion.
        return convertToVo(hisBills, vaDynamicObjects, batchVaMap);
    }

    @Deprecated
    public List<VaBillVo> convertTo(List<DynamicObject> dyns) {
        // Passes an empty map, so the batch-bill lookup finds nothing and every entry gets a null
        // batch bill.
        return convertTo(dyns, new HashMap<>(0));
    }

    /**
     * Maps each bill's header fields onto a VaBillVo, then builds one entry value object per
     * entryentity row. Each entry also receives the bill number, the attendance file boid, the
     * matching batch bill, and the name and number from the bill's attfilebasef7.
     */
    public List<VaBillVo> convertTo(List<DynamicObject> dyns, Map<Long, DynamicObject> batchVaMap) {
        List<VaBillVo> vaBillVos = Lists.newArrayListWithExpectedSize(dyns.size());

        for (DynamicObject dyn : dyns) {
            VaBillVo vaBillVo = new VaBillVo();
            vaBillVo.setId(dyn.getLong("id"));
            vaBillVo.setBillNo(dyn.getString("billno"));
            vaBillVo.setAttPersonId(dyn.getLong("personid.id"));
            vaBillVo.setParentId(dyn.getLong("parentid"));
            vaBillVo.setAttFileBoId(dyn.getLong("attfile.id"));
            vaBillVo.setAttFileVid(dyn.getLong("attfilebasef7.id"));
            vaBillVo.setNotLeave(dyn.getBoolean("isnotleave"));
            vaBillVo.setHaveChange(dyn.getBoolean("ishavechange"));
            vaBillVo.setChangeBill(dyn.getBoolean("ischange"));

            long mid = dyn.getLong("mid");
            vaBillVo.setMid(mid);
            // Null when the map has no bill for this mid, which includes a mid of zero.
            DynamicObject batchBillDy = batchVaMap.get(mid);

            DynamicObjectCollection entryEntities = dyn.getDynamicObjectCollection("entryentity");
            List<VaBillEntryEntityVo> entities = Lists.newArrayListWithCapacity(entryEntities.size());
            vaBillVo.setEntryEntities(entities);
            for (DynamicObject entryEntity : entryEntities) {
                VaBillEntryEntityVo vaBillEntryEntityVo = new VaBillEntryEntityVo();
                vaBillEntryEntityVo.setBillNo(vaBillVo.getBillNo());
                vaBillEntryEntityVo.setAttFileBoid(vaBillVo.getAttFileBoId());
                vaBillEntryEntityVo.setBatchBillDy(batchBillDy);

                // Read from the bill header for every entry; when it is null, the name and file
                // number stay unset on that entry.
                DynamicObject attFileVDy = dyn.getDynamicObject("attfilebasef7");
                if (attFileVDy != null) {
                    vaBillEntryEntityVo.setName(attFileVDy.getString("textname"));
                    vaBillEntryEntityVo.setAttFileNo(attFileVDy.getString("number"));
                }
                convertToEntryVo(entryEntity, vaBillEntryEntityVo);
                entities.add(vaBillEntryEntityVo);
            }
            vaBillVos.add(vaBillVo);
        }
        return vaBillVos;
    }

    private List<VaBillVo> convertToVo(DynamicObject[] dyns, DynamicObject[] vaDynamicObjects, Map<Long, DynamicObject> batchVaMap) {
        // The array is wrapped as a list so it can be passed to convertTo.
        List<VaBillVo> vaBillVos = this.convertTo(WTCCollections.modifiableList(dyns), batchVaMap);
        Map<Long, VaBillEntryEntityVo> vaBillEntryMap = new HashMap<>();

        for (VaBillVo vaBillVo : vaBillVos) {
            List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            for (VaBillEntryEntityVo entityVo : entryEntities) {
                // putIfAbsent keeps the first entry seen when two entries share an id.
                vaBillEntryMap.putIfAbsent(entityVo.getId(), entityVo);
            }
        }

        if (vaDynamicObjects.length > 0) {
            for (DynamicObject dyn : vaDynamicObjects) {
                VaBillSubEntryVo subEntryVo = new VaBillSubEntryVo();
                this.convertToSubEntryVo(dyn, subEntryVo);
                // Detail rows whose entryid matches no converted entry are skipped.
                VaBillEntryEntityVo vaBillEntryEntityVo = vaBillEntryMap.get(subEntryVo.getEntryId());
                if (vaBillEntryEntityVo != null) {
                    List<VaBillSubEntryVo> vaSubEntryVoList = vaBillEntryEntityVo.getVaSubEntryVoList();
                    vaSubEntryVoList.add(subEntryVo);
                }
            }
        }

        return vaBillVos;
    }

    /**
     * Copies the entry row's fields, reading the vacation type and the special method by their id
     * paths. It builds a new detail list only when the row carries vadetailentry.
     */
    private void convertToEntryVo(DynamicObject entryDyn, VaBillEntryEntityVo vo) {
        vo.setId(entryDyn.getLong("id"));
        vo.setVaTypeId(entryDyn.getLong("entryvacationtype.id"));
        vo.setStartMethod(entryDyn.getString("entrystartmethod"));
        vo.setEndMethod(entryDyn.getString("entryendmethod"));
        vo.setStartDate(entryDyn.getDate("entrystartdate"));
        vo.setEndDate(entryDyn.getDate("entryenddate"));
        vo.setSpVaMethodId(entryDyn.getLong("specialvamethod.id"));
        vo.setRowIndex(entryDyn.getInt("seq"));
        String specialVaType = entryDyn.getString("specialvatype");
        vo.setSpecialVaType(specialVaType);
        vo.setSpecialExtJson(entryDyn.getString("specialextjson"));
        vo.setStorageTo(entryDyn.getDate("storageto"));
        // Without vadetailentry, the entry's detail list is left as the value object already holds
        // it.
        if (entryDyn.containsProperty("vadetailentry")) {
            DynamicObjectCollection vaDetails = entryDyn.getDynamicObjectCollection("vadetailentry");
            List<VaBillSubEntryVo> subEntryVos = Lists.newArrayListWithExpectedSize(vaDetails.size());
            vo.setVaSubEntryVoList(subEntryVos);
            for (DynamicObject vaDetail : vaDetails) {
                VaBillSubEntryVo subEntryVo = new VaBillSubEntryVo();
                this.convertToSubEntryVo(vaDetail, subEntryVo, entryDyn.getLong("id"));
                subEntryVos.add(subEntryVo);
            }
        }
    }

    /**
     * For rows from the standalone detail query; the entry id comes from the row's own entryid
     * column.
     */
    private void convertToSubEntryVo(DynamicObject dyn, VaBillSubEntryVo subEntryVo) {
        subEntryVo.setDetailId(dyn.getLong("id"));
        subEntryVo.setEntryId(dyn.getLong("entryid"));
        subEntryVo.setVaEntryDate(dyn.getDate("vaentrydate"));
        subEntryVo.setStartDateTime(dyn.getDate("vaentrystarttime"));
        subEntryVo.setEndDateTime(dyn.getDate("vaentryendtime"));
    }

    /**
     * For detail rows nested under an entry; the entry id is supplied by the caller from the
     * parent entry's id.
     */
    private void convertToSubEntryVo(DynamicObject dyn, VaBillSubEntryVo subEntryVo, long entryId) {
        subEntryVo.setDetailId(dyn.getLong("id"));
        subEntryVo.setEntryId(entryId);
        subEntryVo.setStartDateTime(dyn.getDate("vaentrystarttime"));
        subEntryVo.setEndDateTime(dyn.getDate("vaentryendtime"));
        subEntryVo.setVaEntryDate(dyn.getDate("vaentrydate"));
    }
}
