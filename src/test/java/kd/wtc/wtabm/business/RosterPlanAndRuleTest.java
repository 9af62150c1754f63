/*
 * Checks plan and rule lookup by date, real leave times worked out from the roster, period
 * filtering by duty date, lactation slot generation and the query for stored bills that may
 * overlap. Data comes from a fixture reloaded before each test, so tests that delete a roster row
 * or rewrite the system parameter leave no trace for the next one. Helpers print dates as "MM-dd
 * HH:mm" and ranges as "start..end", so whole schedules compare as strings. The bill helper reads
 * a stored bill by id straight from the store.
 */
package kd.wtc.wtabm.business;

import static example.ExampleHost.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtabm.business.helper.VaBillEntryEntityDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillsWithTimeInfoParam;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleResp;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaRuleCalInfo;
import kd.wtc.wtabm.business.vaapply.BreastfeedingLeaveService;
import kd.wtc.wtabm.business.vaapply.VaApplyQueryService;
import kd.wtc.wtabm.business.vaapply.VaBillTimeService;
import kd.wtc.wtabm.business.vaapply.VaBillUnifyQueryService;
import kd.wtc.wtabm.business.vaplan.VaPlanQueryService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Rosters, plans and rules, and the bills read against them, on example/data/roster-plan-rule.json. */
class RosterPlanAndRuleTest {

    @BeforeEach
    void load() throws Exception {
        ExampleHost.load(Path.of("example/data/roster-plan-rule.json"));
    }

    private static String t(Date date) {
        // A null date yields null, which range then renders as the text "null". A new formatter is
        // built per call, and it uses the default time zone.
        return date == null ? null : new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    private static String range(Date start, Date end) {
        return t(start) + ".." + t(end);
    }

    private static DynamicObject bill(long id) {
        // Takes the first match; an id with no stored bill makes get(0) throw.
        return DataStore.query("wtabm_vaapply", new QFilter[]{new QFilter("id", "=", id)}).get(0);
    }

    /** Plan and rule on a date: versions by date, ranges cut by assignment and versions, limit scope on the file as it was. */
    @Test
    void planRuleAndBaseSettingsValidOnADate() throws Exception {
        // Five queries go into one call, and the answers come back one per query in the same
        // order.
        List<VaPlanRuleResp> resps = new VaPlanQueryService().getVaPlanAndRule(List.of(
                new VaPlanRuleQuery(501, date("2026-03-04"), 11, null, null, 0),
                new VaPlanRuleQuery(502, date("2026-03-04"), 13, null, null, 0),
                new VaPlanRuleQuery(502, date("2026-05-04"), 13, null, null, 0),
                new VaPlanRuleQuery(501, date("2026-07-10"), 11, null, null, 0),
                new VaPlanRuleQuery(501, date("2026-01-10"), 11, null, null, 0)));
        assertEquals(5, resps.size(), "one answer per query, in order");
        VaPlanRuleResp resp = resps.get(0);
        assertEquals(6101L, resp.getPlanDy().getLong("id"));
        // The plan and the rule share the span 02-01..06-30 on 03-04.
        assertEquals("02-01 00:00..06-30 00:00", range(resp.getPlanEffectStart(), resp.getPlanEffectEnd()));
        assertEquals("02-01 00:00..06-30 00:00", range(resp.getRuleEffectStart(), resp.getRuleEffectEnd()));
        VaRuleCalInfo cal = resp.getVaRuleCalInfos().get(0);
        assertEquals(6301L, cal.getBaseSetDy().getLong("id"));
        // The base setting is cut to 02-01..03-31, which is narrower than the rule span, because
        // base-setting versions change inside it.
        assertEquals("02-01 00:00..03-31 00:00", range(cal.getBaseSetEffectStart(), cal.getBaseSetEffectEnd()));
        cal = resps.get(1).getVaRuleCalInfos().get(0);
        // The rule entry is picked by the org the file belongs to on the query date.
        assertEquals(62012L, cal.getRuleEntryCalDy().getLong("id"), "org 1001 on that date");
        assertEquals("01-01 00:00..03-31 00:00", range(cal.getBaseSetEffectStart(), cal.getBaseSetEffectEnd()));
        // The same query on 05-04 finds no rule entry because the file then belongs to org 1002.
        assertTrue(resps.get(2).getVaRuleCalInfos().isEmpty(), "the file moved to org 1002");
        resp = resps.get(3);
        // On 07-10 the second plan version 6102 and base setting 6302 apply, with a rule span of
        // 07-01..12-31.
        assertEquals(6102L, resp.getPlanDy().getLong("id"));
        assertEquals(6302L, resp.getVaRuleCalInfos().get(0).getBaseSetDy().getLong("id"));
        assertEquals("07-01 00:00..12-31 00:00", range(resp.getRuleEffectStart(), resp.getRuleEffectEnd()));
        // No plan is valid on 01-10, so both the plan and its start are null rather than an
        // exception.
        assertNull(resps.get(4).getPlanDy());
        assertNull(resps.get(4).getPlanEffectStart());
        // A null query list gives an empty answer.
        assertTrue(new VaPlanQueryService().getVaPlanAndRule(null).isEmpty());
    }

    /**
     * Looks up submitted bills in the window 03-02..03-06 and flattens their entries, so one bill
     * may give several results.
     */
    private static List<VaBillEntryEntityDto> vaBills(long personId, long fileId) throws Exception {
        VaBillsWithTimeInfoParam param = new VaBillsWithTimeInfoParam();
        param.setAttPersonId(personId);
        param.setAttFileBoId(fileId);
        param.setStartDate(date("2026-03-02"));
        param.setEndDate(date("2026-03-06"));
        return new VaBillTimeService().getVaBills(param).stream().flatMap(bill -> bill.getEntryEntities().stream()).collect(Collectors.toList());
    }

    /** Start/end methods give shift start, middle point or end (next day for a night shift); custom keeps its times. */
    @Test
    void billsWithRealTimesFromTheRoster() throws Exception {
        // Five entries come from four bills. The first runs from 13:00 on 03-02 to 06:00 on 03-04
        // because its end falls in a night shift and is read on the next day.
        List<String> real = vaBills(701, 0).stream().map(e -> range(e.getRealStartDate(), e.getRealEndDate())).collect(Collectors.toList());
        assertEquals(List.of("03-02 13:00..03-04 06:00", "03-05 09:00..03-05 13:00", "03-04 02:00..03-04 04:00",
                "03-04 09:00..03-04 18:00", "03-04 09:00..03-04 18:00"), real, "bills 3001, 3002, 3005, 3007; 3006 unsubmitted");
        // Index 2 of the lactation sub-entries is the 03-04 slot, which lies after the storage-to
        // date and was regenerated to 22:00..23:30.
        VaBillEntryEntityDto lactation = vaBills(0, 502).get(0);
        assertEquals("03-04 22:00..03-04 23:30", range(lactation.getVaSubEntryVoList().get(2).getStartDateTime(),
                lactation.getVaSubEntryVoList().get(2).getEndDateTime()), "lactation slots regenerated after the storage-to date");
        // Removing the roster of file 501 on 03-02 leaves the start day without a shift, so the
        // next lookup throws.
        DataStore.delete("wts_roster", new QFilter[]{new QFilter("attfile", "=", 501L), new QFilter("rosterdate", "=", date("2026-03-02"))});
        assertThrows(KDBizException.class, () -> vaBills(701, 0), "no shift on the start day");
        // With both the person and the file given as 0, the lookup throws as well.
        assertThrows(KDBizException.class, () -> vaBills(0, 0));
    }

    /** A whole-day entry counts on its calendar days, a time-of-day entry on the roster day whose shift covers it. */
    @Test
    void billsOfAPeriodFilteredByDutyDate() {
        VaBillQueryParam param = new VaBillQueryParam();
        param.setAttFileBoIds(List.of(501L, 502L));
        param.setStartDate(WTCDateUtils.toDate(LocalDate.of(2026, 3, 2)));
        param.setEndDate(WTCDateUtils.toDate(LocalDate.of(2026, 3, 12)));
        param.setBillStatus(List.of("D", "B", "C"));
        VaBillUnifyQueryService service = new VaBillUnifyQueryService(param);
        // Files 501 and 502 over 03-02..03-12 in statuses D, B and C give six bills, in the order
        // asserted below.
        List<DynamicObject> bills = service.getBillOfDefault();
        assertEquals(List.of(3001L, 3002L, 3005L, 3007L, 3003L, 3004L), bills.stream().map(b -> b.getLong("id")).collect(Collectors.toList()));
        // Duty day 03-03 keeps whole-day bills on that calendar day plus bill 3002, whose
        // 02:00-04:00 on 03-04 lies in the night shift of 03-03.
        assertEquals(List.of(3001L, 3002L, 3003L), ids(service.filterRealTimeByDutyDate(bills, LocalDate.of(2026, 3, 3), LocalDate.of(2026, 3, 3))));
        assertEquals(List.of(3005L, 3007L, 3003L), ids(service.filterRealTimeByDutyDate(bills, LocalDate.of(2026, 3, 4), LocalDate.of(2026, 3, 4))),
                "3002 (02:00-04:00) falls in the night shift of 03-03; 3001 has no entry on 03-04");
        // The window 03-11..03-12 keeps 3004 only because its 03-12 01:00 slot belongs to the
        // night shift of 03-11.
        assertEquals(List.of(3003L, 3004L), ids(service.filterRealTimeByDutyDate(bills, LocalDate.of(2026, 3, 11), LocalDate.of(2026, 3, 12))),
                "the custom lactation slot of 03-12 01:00 lies in the night shift of 03-11");
        // Taking 03-12 alone drops 3004 for the same reason, which leaves nothing.
        assertEquals(List.of(), ids(service.filterRealTimeByDutyDate(bills, LocalDate.of(2026, 3, 12), LocalDate.of(2026, 3, 12))));
        // A null start date throws instead of leaving the period open.
        assertThrows(KDBizException.class, () -> service.filterRealTimeByDutyDate(bills, null, LocalDate.of(2026, 3, 12)));
    }

    private static List<Long> ids(List<DynamicObject> bills) {
        return bills.stream().map(b -> b.getLong("id")).collect(Collectors.toList());
    }

    private static List<String> slots(long billId, int entry, String generateWay) {
        // Writes the generate-way value into every system parameter row, not only one, and saves
        // each, so generation reads the chosen mode.
        DataStore.query("wtc_sysparam", null).forEach(p -> {
            p.set("value", generateWay);
            DataStore.save(p);
        });
        VaBillEntryEntityVo vo = new VaApplyQueryService().convertTo(List.of(bill(billId)), Map.of()).get(0).getEntryEntities().get(entry);
        // Shifts are fetched from one day before the entry start to one day after its end for the
        // entry's file.
        List<VaBillSubEntryVo> subs = BreastfeedingLeaveService.generateBreastfeedingTimeRange(vo, ApplyUtil.getShift(List.of(vo.getAttFileBoid()),
                WTCDateUtils.addDays(vo.getStartDate(), -1), WTCDateUtils.addDays(vo.getEndDate(), 1)));
        return subs.stream().map(s -> s.getEntryId() + " " + range(s.getStartDateTime(), s.getEndDateTime())).collect(Collectors.toList());
    }

    /** Come late / go early from the shift (a night shift too); slots before storage-to kept; the generate-way parameter. */
    @Test
    void lactationDailySlots() {
        // In mode "1" each slot follows that day's shift: 03-03 is one hour shorter, and 03-04
        // sits at 22:00 in a night shift.
        assertEquals(List.of("30031 03-02 09:00..03-02 10:30", "30031 03-03 09:00..03-03 10:00", "30031 03-04 22:00..03-04 23:30",
                "30031 03-05 09:00..03-05 10:30", "30031 03-06 09:00..03-06 10:30"), slots(3003, 0, "1"));
        // The second lactation entry gives two slots on 03-10 and one on 03-12.
        assertEquals(List.of("30032 03-10 05:00..03-10 06:00", "30032 03-10 17:00..03-10 18:00", "30032 03-12 05:00..03-12 06:00"),
                slots(3003, 1, "1"));
        // Mode "0" keeps the stored slot, 09:00..10:30 on 03-04, instead of the night-shift time.
        assertEquals("30031 03-04 09:00..03-04 10:30", slots(3003, 0, "0").get(2), "0: nothing regenerated");
        // A mode other than "0" or "1" regenerates from the entry start, so 03-03 becomes
        // 09:00..10:30 where mode "1" gave 09:00..10:00.
        assertEquals("30031 03-03 09:00..03-03 10:30", slots(3003, 0, "2").get(1), "other: regenerated from the entry start");
        assertEquals(List.of("30041 03-12 01:00..03-12 02:00"), slots(3004, 0, "1"), "custom slots stay");
        assertEquals(List.of(), slots(3001, 0, "1"), "not lactation leave");
    }

    /** Other submitted bills of the same persons near the given ones, with batch bills and stored lactation slots. */
    @Test
    void storedBillsThatMayOverlap() {
        // Given bills 3002 and 3004 are left out of the result, along with unsubmitted 3006 and
        // lapsed 3007.
        List<VaBillVo> his = new VaApplyQueryService().queryHisBillForVa(List.of(bill(3002), bill(3004)));
        assertEquals(List.of(3001L, 3005L, 3003L), his.stream().map(VaBillVo::getId).collect(Collectors.toList()),
                "3006 is unsubmitted, 3007 lapsed, 3004 given");
        // 3005's entry carries its batch bill, while 3001's carries none.
        assertEquals("BVA-4001", his.get(1).getEntryEntities().get(0).getBatchBillDy().getString("billno"));
        assertNull(his.get(0).getEntryEntities().get(0).getBatchBillDy());
        VaBillEntryEntityVo lactation = his.get(2).getEntryEntities().get(0);
        // These are the stored slots of 3003, so 03-04 keeps 09:00..10:30, not the regenerated
        // 22:00 slot.
        assertEquals(List.of("03-02 09:00..03-02 10:30", "03-03 09:00..03-03 10:00", "03-04 09:00..03-04 10:30"),
                lactation.getVaSubEntryVoList().stream().map(s -> range(s.getStartDateTime(), s.getEndDateTime())).collect(Collectors.toList()));
        assertEquals(1L, lactation.getSpVaMethodId());
        assertEquals("1", his.get(0).getEntryEntities().get(0).getStartMethod());
    }
}
