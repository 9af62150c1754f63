/*
 * Exercises leave duration, bill checks, overlap checks and quota calls, with the data file loaded
 * again before each test. Some tests call VaEntityCheckService, VaBillCheckService,
 * VaBillRepeatService and VaBaseService directly on bills read from DataStore; others run example
 * host commands. The update helper saves changes to stored records before a service reads them.
 * Times are compared as text built by text, and quota effects through ExampleHost.ledger and
 * published queue messages.
 */
package kd.wtc.wtabm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.mq.MQFactory;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * Duration, bill check, overlap and quota on example/data/duration-check-overlap-quota.json:
 * NJ (quota, 4 of 5 days left for file 501, 2 for 502), SJ, TX (overlap-free, not while NJ is left).
 */
class DurationCheckOverlapQuotaTest {

    @BeforeEach
    void load() throws Exception {
        ExampleHost.load(Path.of("example/data/duration-check-overlap-quota.json"));
    }

    private static DynamicObject stored(String entity, long id) {
        return DataStore.query(entity, new QFilter[]{new QFilter("id", "=", id)}).get(0);
    }

    private static DynamicObject bill(long id) {
        return stored("wtabm_vaapply", id);
    }

    /**
     * Reads, changes and saves one record, so a service that queries it afterwards sees the
     * change.
     */
    private static void update(String entity, long id, Consumer<DynamicObject> change) {
        DynamicObject dy = stored(entity, id);
        change.accept(dy);
        DataStore.save(dy);
    }

    /**
     * The save helper below runs checkAll for a null source and checkAllForImp for any other.
     */
    private static UnifyBillApplyAttr attr(BillSourceTypeEnum source) {
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtam", "wtabm_vaapply");
        attr.setSourceType(source);
        return attr;
    }

    private static VaEntityCheckService service(long billId, int entry) {
        DynamicObject bill = bill(billId);
        return VaEntityCheckService.createService(bill.getLong("attfile.id"), ApplyBillCheckEnum.VACATION,
                bill.getDynamicObjectCollection("entryentity").get(entry), false, attr(null));
    }

    /** "days hours" of a result, then each day's row. */
    private static List<String> text(BillApplyTimeResult time) {
        // stripTrailingZeros drops trailing zeros such as those in 1.50, and toPlainString keeps a
        // value like 10 from printing as 1E+1, so 1.5 days and 12 hours read 1.5 12.
        List<String> text = new ArrayList<>(List.of(time.getValDay().stripTrailingZeros().toPlainString() + " "
                + time.getValHour().stripTrailingZeros().toPlainString()));
        time.getDayTimeDetails().forEach(day -> text.add(String.format("%tF %s %s", day.getRosterDate(),
                day.getValDay().stripTrailingZeros().toPlainString(), day.getValHour().stripTrailingZeros().toPlainString())));
        return text;
    }

    /**
     * Three full days on 3003 give 3 and 24 hours at 8 per day. On 3004 the 8-hour day splits at
     * the shift's middle point into 5 hours on 03-05 (5 / 8 = 0.625) and 3 hours on 03-06 (0.375).
     */
    @Test
    void wholeDaysHalfDaysAndTimeOfDayOnAShiftWithABreak() {
        assertEquals(List.of("3 24", "2026-03-02 1 8", "2026-03-03 1 8", "2026-03-04 1 8"), text(service(3003, 0).generateApplyTime()),
                "each day's row holds that day only");
        assertEquals(List.of("1 8", "2026-03-05 0.625 5", "2026-03-06 0.375 3"), text(service(3004, 1).generateApplyTime()),
                "afternoon and morning split at the middle point, the break left out");
    }

    /**
     * The plug-in's result replaces the standard 1.5 days and 12 hours of bill 3001: the hours
     * become 12 + 1 = 13 and the day value 1.
     */
    @Test
    void timeCalculationPluginReplacesTheResult() {
        WTCPluginProxyFactory.register("kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin", (VaApplyTimeCalExtPlugin) event ->
                event.setVaTimeResult(new VaTimeResult("A", event.getStandardResult().getValHour().add(BigDecimal.ONE), BigDecimal.ONE)));
        assertEquals(List.of("1 13"), text(service(3001, 0).generateApplyTime()));
    }

    @Test
    void maximumDurationAndApplyMethod() {
        // With the maximum set to 2, the 3 days of bill 3003 fail.
        update("wtp_vabaseset", 6211, baseSet -> baseSet.set("maxholidaytime", 2));
        VaEntityCheckService service = service(3003, 0);
        service.checkBaseSetBaseInfo();
        assertEquals(List.of("申请时长不可超过2.00天。"), service.checkApplyTime(service.generateApplyTime()).getMessage());
        // Switching the second entry of 3001 to type 21 and turning on the span check makes its
        // time-of-day range fail the day or half-day rule.
        update("wtabm_vaapply", 3001, bill -> bill.getDynamicObjectCollection("entryentity").get(1).set("entryvacationtype", stored("wtbd_vacationtype", 21)));
        service = service(3001, 1);
        service.setCheckApplySpan(true);
        assertEquals(List.of("休假时间请按天、半天的方式申请。"), service.checkApplyTime(service.generateApplyTime()).getMessage());
    }

    @Test
    void billCheckWritesTheTimesOntoTheEntries() {
        assertEquals(List.of("1.5 12", "2026-03-02 1 8", "2026-03-03 0.5 4"), text(service(3001, 0).generateApplyTime()),
                "a whole day, then half of the standard time");
        DynamicObject bill = bill(3001);
        // Emptying entryvatimeday first makes the assertion show the values checkAll writes back:
        // 1.5 in unit A for the first entry and 0.5 in unit B for the second.
        bill.getDynamicObjectCollection("entryentity").forEach(entry -> entry.set("entryvatimeday", null));
        assertTrue(new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, new ArrayList<>(List.of(bill)), attr(null)).checkAll().isSuccess());
        assertEquals("[1.5 A, 0.5 B]", bill.getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getBigDecimal("entryvatimeday").stripTrailingZeros() + " " + entry.getString("entryunit")).collect(Collectors.toList()).toString(),
                "the second: 10:00-15:00 less the break");
        // Bill 3005 goes through the import path and fails on its missing leave base
        // configuration.
        BillResponse missingType = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, new ArrayList<>(List.of(bill(3005))),
                attr(BillSourceTypeEnum.IMPORT)).checkAllForImp();
        assertEquals(List.of("查询休假基础配置失败，请联系管理员。"), missingType.getMessage());
    }

    private static BillResponse save(DynamicObject bill, BillSourceTypeEnum source) {
        VaBillCheckService service = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, new ArrayList<>(List.of(bill)), attr(source));
        return source == null ? service.checkAll() : service.checkAllForImp();
    }

    @Test
    void changeSettingPersonDataAndLactationSlotsOnSave() {
        // 3012 and 3013 are change bills of VA-3011; only the one that stays within the original
        // dates saves.
        assertTrue(save(bill(3012), null).isSuccess(), "VA-3011 shortened: within the original");
        assertEquals(List.of("休假时间只能在原单范围内变更，请修改。"), save(bill(3013), null).getMessage(), "lengthened past it");
        assertEquals(List.of("请维护结婚登记日期。\n可前往HR自助服务中心-我的档案维护更新个人信息或联系HR考勤员。"),
                save(bill(3014), null).getMessage(), "no marriage registration date");
        assertTrue(save(bill(3015), null).isSuccess());
        // Saving lactation bill 3016 writes the hours and daily slots onto its entries. The first
        // entry's 09:00-10:00 slots skip the weekend of 03-07 and 03-08, giving 2 hours, and the
        // second entry gets one 17:00-18:00 slot.
        DynamicObject lactation = bill(3016);
        assertTrue(save(lactation, null).isSuccess());
        assertEquals("[2 [2026-03-06 09:00-10:00, 2026-03-09 09:00-10:00], 1 [2026-03-10 17:00-18:00]]", lactation.getDynamicObjectCollection("entryentity")
                .stream().map(entry -> entry.getBigDecimal("entryvatimehour").stripTrailingZeros() + " " + entry.getDynamicObjectCollection("vadetailentry")
                        .stream().map(slot -> String.format("%tF %<tR-%tR", slot.getDate("vaentrystarttime"), slot.getDate("vaentryendtime")))
                        .collect(Collectors.toList())).collect(Collectors.toList()).toString(), "come late, the weekend left out; go early");
        // The same lactation bill is refused on the import path.
        assertEquals(List.of("第1行分录：特殊假（如：哺乳假）暂不支持导入。"), save(bill(3016), BillSourceTypeEnum.IMPORT).getMessage());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(String... args) throws Exception {
        return (Map<String, Object>) ExampleHost.run(args);
    }

    /**
     * The openapi save applies the same rule that refuses lactation leave on import.
     */
    @Test
    void openApiSaveRunsTheOpenApiRules() throws Exception {
        assertEquals("error: [第1行分录：特殊假（如：哺乳假）暂不支持导入。]", run("save", "3016", "openapi").get("check"));
    }

    /**
     * Creating a new change bill from 3012 fails because its original, VA-3011, has already been
     * changed.
     */
    @Test
    void newChangeBillOfAChangedBillIsRefused() throws Exception {
        assertEquals("error: [该单据已发生变更，不能再次变更。]", run("save", "3012", "new").get("check"), "VA-3011 has been changed");
    }

    @Test
    void workflowRejectionReleasesTheFrozenQuota() throws Exception {
        assertEquals(List.of("VA-3002 entry 30021 quota line 651: 1 released"), run("wfrejecttosubmit", "3002").get("ledger"));
    }

    @Test
    void refusedSubmitLeavesNoFrozenRows() throws Exception {
        // The refused submit adds no frozen line, so the ledger still holds only the VA-3002 line.
        Map<String, Object> out = run("submit", "3017");
        assertEquals("error: 申请人当前有年假额度1.00天，请优先申请额度假。无可用额度时，可申请调休。", out.get("submit"), "TX, while NJ has a day left");
        assertEquals(List.of("VA-3002 entry 30021 quota line 651: 1 frozen"), out.get("ledger"));
    }

    /**
     * stored chooses checkHisBillRepeat, with its message naming a stored bill, or
     * checkStagingBillRepeat, with its message naming an added entry. The exempt types come from
     * the overlap extension, and the errors are keyed by bill id.
     */
    private static Map<Long, String> overlap(boolean stored, DynamicObject... bills) {
        VaRepeatExtensionParam param = new VaRepeatExtensionParam(new ArrayList<>(List.of(bills)), new UnifyBillApplyAttr(),
                VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes());
        VaBillRepeatService service = new VaBillRepeatService();
        return (stored ? service.checkHisBillRepeat(param) : service.checkStagingBillRepeat(param)).getErrorInfos();
    }

    @Test
    void overlapWithOwnEntriesAndStoredBills() {
        String withStored = VaKDStringHelper.repeatWithHisBill("VA-3002");
        assertEquals(Map.of(3004L, withStored), overlap(true, bill(3004)), "SJ on the afternoon of VA-3002's day");
        DynamicObject change = bill(3002);
        // A copy of VA-3002 turned into change bill 3006 with parent 3002 is not flagged against
        // its own original, while bill 3004 still is.
        change.set("id", 3006L);
        change.set("parentid", 3002L);
        change.getDynamicObjectCollection("entryentity").get(0).set("id", 30061L);
        assertEquals(Map.of(3004L, withStored), overlap(true, change, bill(3004)), "a change bill has nothing to compare; the next bill does");
        assertEquals(Map.of(), overlap(false, bill(3004)), "TX is exempted by the plug-in");
        // Clearing the registered plug-ins removes the exemption, so the entries of 3004 now
        // overlap each other.
        WTCPluginProxyFactory.clear();
        assertEquals(Map.of(3004L, VaKDStringHelper.repeatWithAddedEntry()), overlap(false, bill(3004)));
    }

    @Test
    void remainingQuotaPerVacationType() {
        DynamicObject bill = bill(3001);
        // Only type 21 has quota; VA-3002 holds 1 of its 5 days, leaving 4.
        Map<Long, VaQuotaResInfo> quota = new VaApplyService().getQuotaInfo(bill.getDynamicObjectCollection("entryentity").get(0), true,
                attr(null), ApplyBillCheckEnum.VACATION, bill);
        assertEquals("[21]", quota.keySet().toString(), "only NJ has quota");
        assertEquals("(可用4.00天)", quota.get(21L).getQuotaStr(), "VA-3002 holds 1 of 5 days");
        DynamicObject change = bill(3002);
        change.set("id", 3006L);
        change.set("parentid", 3002L);
        List<VaTypeSelectVo> types = List.of(new VaTypeSelectVo(21, "NJ", 0, 621, "A", null), new VaTypeSelectVo(22, "SJ", 0, 622, "B", null));
        // getVaTypeSelectVos writes the remaining time and the deduction flag into the objects
        // passed in.
        VaBaseService.getInstance().getVaTypeSelectVos(types, 501, change.getDynamicObjectCollection("entryentity").get(0), change, attr(null));
        // compareTo is used because BigDecimal equals also compares scale, so 5 would not equal
        // 5.00; the change bill counts its original's day as usable again, giving 4 + 1 = 5.
        assertEquals(0, new BigDecimal(5).compareTo(types.get(0).getRemainTime()), "a change bill may use its original's day again");
        assertFalse(types.get(1).getIsDeduction());
    }

    @Test
    void quotaOnBillOperations() {
        VaBaseService quota = VaBaseService.getInstance();
        quota.invokeQuotaInterface("submit", List.of(bill(3001)), null, attr(null));
        assertEquals("VA-3001 entry 30011 quota line 651: 1.5 frozen", ExampleHost.ledger().get(1));
        quota.invokeQuotaInterface("unsubmit", List.of(bill(3001)), null, attr(null));
        assertEquals("VA-3001 entry 30011 quota line 651: 1.5 released", ExampleHost.ledger().get(1));
        quota.invokeQuotaInterface("audit", List.of(bill(3002)), null, attr(null));
        List<Object> published = MQFactory.published("wtc_bill_incr_calc_queue");
        assertEquals(1, published.size());
        assertEquals(30021L, ((BillApply) published.get(0)).getEntryEntities().get(0).getEntryId());
        // On submit a shortage throws KDBizException, while invokeTryFrozenQuota returns the same
        // message in a BillResponse.
        KDBizException shortOfQuota = assertThrows(KDBizException.class, () -> quota.invokeQuotaInterface("submit", List.of(bill(3003)), null, attr(null)));
        assertEquals("已超出可用时长。", shortOfQuota.getMessage());
        assertEquals(List.of("已超出可用时长。"), quota.invokeTryFrozenQuota(List.of(bill(3003)), null, attr(null)).get(0).getMessage());
    }

    @Test
    void importedBillsQuotaMessageNamesTheFailingEntry() {
        // Allowing non-quota application on the rule's second entry makes entry 2 of 3001 fail
        // while NJ still has 4 - 1.5 = 2.50 days after entry 1. Entry 1 is reported as failed
        // because of the other entry.
        update("wtp_varule", 6111, rule -> rule.getDynamicObjectCollection("entryentity").get(1).set("isnonquotaapply", true));
        List<BillResponse> failures = VaBaseService.getInstance().invokeTryFrozenQuota(List.of(bill(3001)), null, attr(BillSourceTypeEnum.IMPORT));
        assertEquals(List.of("分录1：因其他分录导入失败。分录2：申请人当前有年假额度2.50天，请优先申请额度假。无可用额度时，可申请事假。"), failures.get(0).getMessage());
    }
}
