/*
 * Runs save, submit, quota and time commands of the example host against one data file, loaded
 * again before each test, and checks the messages, ledger lines and per-day times they return.
 */
package kd.wtc.wtabm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;

/**
 * Bill check and quota on example/data/bill-check-and-quota-cases.json: entry row numbers, a quota type whose rule starts later, overdraft,
 * time of day inside a night shift, a quota rule's unit span, whole days by working hours over a rest day.
 */
class BillCheckAndQuotaCasesTest {

    @BeforeEach
    void load() throws Exception {
        ExampleHost.load(Path.of("example/data/bill-check-and-quota-cases.json"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(String... args) throws Exception {
        return (Map<String, Object>) ExampleHost.run(args);
    }

    /**
     * Bill 7002's third entry lies beyond the 30 natural days allowed ahead, and the message names
     * that row.
     */
    @Test
    void maximumAdvanceNamesTheEntryRow() throws Exception {
        assertEquals("error: [第3行分录：已超出提单日期范围限制，最多只能提交30个自然日内的申请。]", run("save", "7002").get("check"));
    }

    /**
     * The entry's quota type has a deduction rule only from 2027-06-01, so no quota covers the
     * applied dates.
     */
    @Test
    void quotaEntryWithoutRuleVersionIsNotCovered() throws Exception {
        assertEquals("error: 申请范围内无可用额度，请核对个人信息是否更新或联系HR考勤员。", run("submit", "7004").get("submit"),
                "the deduction rule starts 2027-06-01");
    }

    /**
     * 3 days are frozen against 2 usable days plus 1 day of overdraft.
     */
    @Test
    void freezeDrawsIntoTheOverdraft() throws Exception {
        assertEquals(Map.of("23", "3.00 天 (可用3.00天)"), run("quota-remain", "7005"), "2 days usable and 1 of overdraft");
        assertEquals(List.of("VA-7005 entry 70051 quota line 652: 3 frozen"), run("submit", "7005").get("ledger"));
    }

    /**
     * 2 hours at 8 hours a day give 0.25 d, counted on roster date 12-01 because 02:00-04:00 of
     * 12-02 falls in that night shift.
     */
    @Test
    void timeOfDayAfterMidnightAndTheQuotaRuleSpan() throws Exception {
        assertEquals(List.of("2026-12-01 0.25 d 2 h"), ((Map<?, ?>) run("va-time", "7009", "1").get("time")).get("perDay"),
                "12-02 02:00-04:00 lies in the 22:00-06:00 shift of 12-01");
        String twoHours = "病假(80%薪) 0.25 d 2 h, unit B";
        assertEquals(Map.of(1, twoHours, 2, twoHours), run("save", "7009").get("entries"),
                "the second, 12-09 01:00-03:00, in the shift of 12-08 that starts 00:30 the next day");
        // Bill 7010 is refused against the 1-day unit span of its type's deduction rule.
        assertEquals("error: [带薪年假(100%)对应定额扣减规则的单位时长为1天，请修改申请时长。]", run("save", "7010").get("check"));
    }

    @Test
    void wholeDaysByWorkingHoursOverARestShiftWithoutHours() throws Exception {
        assertEquals(List.of("2026-12-10 1 d 8 h", "2026-12-11 0 d 0 h"), ((Map<?, ?>) run("va-time", "7011", "1").get("time")).get("perDay"),
                "the rest shift of 12-11 has no all-day hours and counts nothing");
    }
}
