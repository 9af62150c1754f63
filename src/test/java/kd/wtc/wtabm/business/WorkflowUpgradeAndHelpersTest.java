/*
 * Tests the leave-audit workflow condition, three upgrade tasks, extension events and their plugin
 * registry, bill system parameters, message texts, and the shift conversion handed to
 * time-calculation plugins. Data comes from a fixture reloaded before each test. The condition
 * helper runs the plugin on an execution of bill 1001 with the given parameters. The column helper
 * reads the first column of every row of a query on the wtc route as strings, so upgrade results
 * compare as lists.
 */
package kd.wtc.wtabm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static example.ExampleHost.date;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.wtc.wtabm.business.ext.OnCalVaApplyTimeEventExtImpl;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.wtc.wtabm.business.task.upgrade.VaApplyBillOriginalIdUpgradeImpl;
import kd.wtc.wtabm.business.task.upgrade.VaApplyBillUpgradeImpl;
import kd.wtc.wtabm.business.task.upgrade.VaBreastfeedingUpgradeImpl;
import kd.wtc.wtabm.business.vaapply.BillSystemParamService;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaCommonService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.wf.LeaveAuditConditionPlugin;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

/**
 * The workflow condition, upgrade tasks, extension events, system parameters, texts and shifts
 * on example/data/workflow-upgrade-helpers.json.
 */
class WorkflowUpgradeAndHelpersTest {

    @BeforeEach
    void load() throws Exception {
        ExampleHost.load(Path.of("example/data/workflow-upgrade-helpers.json"));
    }

    private static boolean condition(Map<String, Object> params) {
        // Bill 1001 is fixed; only the workflow parameters change between calls.
        return new LeaveAuditConditionPlugin().hasTrueCondition(ExampleHost.execution("wtabm_vaapply", "1001", params));
    }

    /** Bill 1001 has 3 days of NJ and 1 of SJ in 2026; 2 days of NJ are already audited that year, 3 in 2027. */
    @Test
    void workflowConditionSumsTheBillAndAuditedDaysOfTheType() {
        // Traced as 3 days on the bill plus 2 audited in 2026 gives 5, which does not exceed the
        // default of 5.
        assertFalse(condition(Map.of("billType", "NJ")), "3 + 2 days is not over the default 5; 2027's days are not counted");
        // With applyCnt 4, the same 5 days exceed it.
        assertTrue(condition(Map.of("billType", "NJ", "applyCnt", "4")));
        assertFalse(condition(Map.of("billType", "SJ", "applyCnt", "1")), "NJ days don't count for SJ");
        // SJ has 1 day, which exceeds 0.5 but not 1.
        assertTrue(condition(Map.of("billType", "SJ", "applyCnt", "0.5")));
        assertFalse(condition(Map.of("billType", "XX", "applyCnt", "0.5")), "an unknown type is false");
        // An execution for bill x1 with no parameters is false.
        assertFalse(new LeaveAuditConditionPlugin().hasTrueCondition(ExampleHost.execution("wtabm_vaapply", "x1", Map.of())));
    }

    private static List<String> column(String sql) {
        return DB.query(DBRoute.of("wtc"), sql, null, resultSet -> {
            List<String> values = new ArrayList<>();
            while (resultSet.next()) {
                // String.valueOf turns a SQL null into the text "null", which the expected lists
                // rely on.
                values.add(String.valueOf(resultSet.getObject(1)));
            }
            return values;
        });
    }

    @Test
    void upgradeFillsAttendanceFileVersionOnlyWhereUnset() {
        new VaApplyBillUpgradeImpl().execute();
        // Results are ordered by fid, so each position lines up with one bill; the third bill
        // keeps 0 and the fourth keeps 9500.
        assertEquals(List.of("9501", "9502", "0", "9500"), column("select fattfilebaseid from t_wtabm_vaapply order by fid"));
    }

    @Test
    void upgradeCopiesStorageToOntoLactationEntriesOfFilesThatHaveOne() {
        new VaBreastfeedingUpgradeImpl().execute();
        // Ordering by fid and then vacation type keeps the rows stable, and only the third entry
        // gets a storage-to date.
        assertEquals(List.of("null", "null", "2026-06-30 00:00:00.0", "null", "null", "null"),
                column("select fstorageto from t_wtabm_vaapplyentry order by fid, fvacationtypeid"));
    }

    @Test
    void upgradeGivesBillsWithoutOriginalIdTheirOwnId() {
        // The fourth stored bill, 2001, is given an original id before the upgrade runs, so the
        // upgrade has to leave it alone.
        DynamicObject changed = DataStore.query("wtabm_vaapply", null).get(3);
        changed.set("originalid", 1001L);
        DataStore.save(changed);
        new VaApplyBillOriginalIdUpgradeImpl().execute();
        // Every other bill ends with originalid equal to its own id.
        DataStore.query("wtabm_vaapply", null).forEach(bill -> assertEquals(bill.getLong("id") == 2001 ? 1001 : bill.getLong("id"),
                bill.getLong("originalid"), "a bill that has an original id keeps it"));
    }

    @Test
    void extensionEventsReachTheRegisteredPlugins() {
        VaQuotaResInfo quota = new VaQuotaResInfo("5", "A", "天", "（剩余5天）");
        // Type 11 is renamed with its code in brackets and the quota text appended.
        assertEquals("[NJ] 年假（剩余5天）", VaApplyExtHelper.onRenameVaTypeEvent(null, 11L, "wtabm_vaapply", quota).getVaTypeName());
        assertNull(VaApplyExtHelper.onRenameVaTypeEvent(null, 99L, "wtabm_vaapply", quota), "an unknown type gives no event");
        // The repeat event marks type 12 as exempt from overlap checks.
        assertEquals(Set.of(12L), VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes());
        // Clearing the plugin registry removes both handlers, so the rename gives null and the
        // exempt set is empty.
        WTCPluginProxyFactory.clear();
        assertNull(VaApplyExtHelper.onRenameVaTypeEvent(null, 11L, "wtabm_vaapply", quota));
        assertTrue(VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes().isEmpty());
    }

    @Test
    void billSystemParameters() {
        assertTrue(BillSystemParamService.systemDesc());
        // Two limits are read from the stored parameters: a capacity of 20 and at most 5 uploads.
        assertEquals(20, BillSystemParamService.attachmentLimit().getMaxCapacity());
        assertEquals(5, BillSystemParamService.attachmentLimit().getMaxUploadNums());
        // With the store emptied the flag reads false.
        DataStore.clear();
        assertFalse(BillSystemParamService.systemDesc());
    }

    @Test
    void texts() {
        // From a birth date of 2025-03-01 to 2026-05-15 the text states 14 months.
        assertEquals("本次胎胞数2，从小孩出生日期2025-03-01起14个月内，每日可休1.5小时。",
                VaKDStringHelper.lactationDesc(2, "2025-03-01", "2026-05-15", new BigDecimal("1.5")));
        // The unpadded date yields 0 months and is quoted as given.
        assertEquals("本次胎胞数1，从小孩出生日期2025-3-1起0个月内，每日可休1小时。",
                VaKDStringHelper.lactationDesc(1, "2025-3-1", "2026-05-15", BigDecimal.ONE));
        // With 3 entries and entry 2 failing, entry 2 gets the message and the others get the
        // failed-because-of-another-entry text.
        assertEquals("分录1：因其他分录导入失败。分录2：时长不足。分录3：因其他分录导入失败。",
                new VaCommonService().getMsg(3, 2, "时长不足。"));
        // A single entry gets the message with no entry prefix.
        assertEquals("时长不足。", new VaCommonService().getMsg(1, 1, "时长不足。"));
        assertEquals("休假日期不在年假的日期范围内，不可以申请休假。", VaKDStringHelper.notSatisfyDateRange("年假"));
    }

    @Test
    void shiftsHandedToTimeCalculationPlugins() throws Exception {
        Map<Date, ShiftDto> shifts = new OnCalVaApplyTimeEventExtImpl(501L, null, null,
                ExampleHost.dutyShifts(501L, date("2026-03-02"), date("2026-03-05")), null, null).getRosterShiftDtoMap();
        assertEquals(3, shifts.size());
        ShiftDto day = shifts.get(date("2026-03-02"));
        // The same shift on 03-02 and 03-04 maps to one converted object.
        assertSame(day, shifts.get(date("2026-03-04")), "one shift is converted once");
        assertEquals(3, day.getShiftDetailDtoList().size());
        // Shift times are in seconds, so 32400 is 09:00.
        assertEquals(32400, day.getShiftDetailDtoList().get(0).getShiftStartDate());
        assertEquals(RefDateType.TODAY, day.getShiftMiddleRuleDto().getRefDateType());
        ShiftDto night = shifts.get(date("2026-03-03"));
        assertEquals(802L, night.getId());
        // The night shift's middle point is 7200 seconds, or 02:00, taken on the next day.
        assertEquals(7200, night.getShiftMiddleRuleDto().getMiddlepoint());
        assertEquals(RefDateType.NEXTDAY, night.getShiftMiddleRuleDto().getRefDateType());
    }
}
