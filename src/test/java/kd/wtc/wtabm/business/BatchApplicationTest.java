/*
 * Drives the batch leave bill through the example host, with the data file loaded again before
 * each test. The tests run host commands for the dialog, lapse, check, change and quota operations
 * and assert on the returned maps. They also call BatchVaApplyService and BatchVaInfoService
 * directly. Several tests edit stored records with DataStore.save between runs, so each later run
 * sees the edited data.
 */
package kd.wtc.wtabm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.AbstractFormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaInfoService;

/**
 * The batch application form, its checks and quota on example/data/batch-application.json:
 * batch bill 4001 (3 rows, the last without a type), change bill 4002.
 */
class BatchApplicationTest {

    @BeforeEach
    void load() throws Exception {
        ExampleHost.load(Path.of("example/data/batch-application.json"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(String... args) throws Exception {
        return (Map<String, Object>) ExampleHost.run(args);
    }

    /** The date rule of a new leave dialog on bill 4001 (3 rows from 03-02 to 03-06) of annual leave from 03-06. */
    private static String dateRule(String end, String files) throws Exception {
        // The dialog is built on bill 4001 with -1 as its row argument, starting 03-06 with start
        // and end method 2; the returned messages are joined, so the string is empty when the rule
        // passes.
        AbstractFormView dialog = ExampleHost.batchDialog(ExampleHost.batchBillView(4001), -1, Map.of("vacationtype", "21",
                "startdate", "2026-03-06", "enddate", end, "startmethod", "2", "endmethod", "2", "files", files));
        return String.join("", new BatchVaInfoService().checkDateRule(dialog.getModel()).getMessage());
    }

    private static DynamicObject stored(String entity, long id) {
        // get(0) takes the first match and assumes the id exists.
        return DataStore.query(entity, new QFilter[]{new QFilter("id", "=", id)}).get(0);
    }

    /**
     * Editing row 0 to end on 03-04 gives 3.00 days for 03-02 to 03-04. The totals then add annual
     * 3 days (24 hours) and personal 8 hours (1 day), giving 4 days and 32 hours. Row 2 has no
     * type, so its date rule fails.
     */
    @Test
    void batchFormDialogRowsSummaryAndLapse() throws Exception {
        Map<String, Object> result = run("batch-dialog", "4001", "0", "enddate=2026-03-04");
        assertEquals("3.00天", ((Map<?, ?>) result.get("dialog")).get("applytimetxt"));
        assertEquals("ok", result.get("date rule"));
        assertEquals("张三（AF501） 年假 2026-03-02 ~ 2026-03-04: 3.00 [person 701, file 501]", ((List<?>) result.get("rows")).get(0));
        assertEquals("共2人; null&nbsp;&nbsp;0.00&nbsp;&nbsp;，年假&nbsp;&nbsp;3.00&nbsp;&nbsp;天，事假&nbsp;&nbsp;8.00&nbsp;&nbsp;小时 "
                + "(4.000000 days, 32.000000 hours)", result.get("summary"));
        assertEquals(List.of("请按要求填写“休假类型”。"), run("batch-dialog", "4001", "2").get("date rule"));

        AbstractFormView view = ExampleHost.batchBillView(4001);
        // Filling a single row from the bill view, first the entry info and then the date info,
        // must leave the model out of init mode.
        BatchVaApplyService.INSTANCE.fillVaEntryInfo(view, 1);
        assertFalse(((AbstractFormDataModel) view.getModel()).isInInit(), "a one-row fill leaves init mode");
        BatchVaApplyService.INSTANCE.fillVaEntryDateInfo(view, 1);
        assertFalse(((AbstractFormDataModel) view.getModel()).isInInit(), "a one-row fill leaves init mode");

        // Lapsing row 1 zeroes its time and marks it lapsed; the totals fall to the stored 2 days
        // of annual leave, 16 hours and one person.
        result = run("batch-lapse", "4001", "1");
        assertEquals("李四（AF502） 事假 2026-03-04 下半天 ~ 2026-03-05 上半天: 0.00 (lapsed) [person 702, file 502]",
                ((List<?>) result.get("rows")).get(1));
        assertEquals("共1人; null&nbsp;&nbsp;0.00&nbsp;&nbsp;，年假&nbsp;&nbsp;2.00&nbsp;&nbsp;天，事假&nbsp;&nbsp;0.00&nbsp;&nbsp;小时 "
                + "(2 days, 16 hours)", result.get("summary"));
    }

    /**
     * The save check fails only the typeless row 40013. Change bill 4002 passes against its own
     * batch's bills both with all its parent links and with only the bill's parent link. Once that
     * link is also set to 0, the overlap with BVA-4000 is reported.
     */
    @Test
    void batchChecksChangeAndQuota() throws Exception {
        Map<String, Object> result = run("batch-check", "4001", "save");
        assertEquals(List.of("李四（AF502）：请选择休假类型。"), result.get("failMessages"));
        assertEquals(List.of(40013L), result.get("failDataIds"));
        assertEquals("40012 李四 事假: 1.000000 day(s) / 8.000000 h", ((List<?>) result.get("bills")).get(1));

        result = run("batch-change", "4002", "-1", "save");
        assertEquals(List.of(), result.get("failMessages"), "the batch's own leave bills are no overlap");
        assertEquals(List.of("40021 张三 年假: 1.000000 day(s) / 8.000000 h", "40022 李四 事假: 0 day(s) / 0 h"), result.get("bills"));
        DynamicObject change = stored("wtabm_batchvaapply", 4002);
        change.getDynamicObjectCollection("entryentity").get(0).set("entryparent", 0L);
        DataStore.save(change);
        assertEquals(List.of(), run("batch-change", "4002", "-1", "save").get("failMessages"), "BVA-4000's bills are no overlap");
        change.set("parent", 0L);
        DataStore.save(change);
        assertEquals(List.of("张三（AF501）：与批量休假单BVA-4000时段重叠，请修改。"), run("batch-change", "4002", "-1", "save").get("failMessages"));

        assertEquals(List.of("BVA-4001 entry 40011 quota line 651: 2 released", "BVA-4001 entry 40011 quota line 651: 2 used"),
                run("batch-quota", "4001", "submit", "unsubmit", "submit", "audit").get("ledger"));
    }

    /**
     * Bill 4001 spans 03-02 to 03-06 in 3 rows. A new row to 03-11 makes 4 rows and 10 days, both
     * at the limit. A second file gives 5 rows, and an end of 03-12 gives 11 days.
     */
    @Test
    void batchLimitsAndCheckRules() throws Exception {
        assertEquals("", dateRule("2026-03-11", "501"), "3 + 1 rows and 10 days are in the limits");
        assertEquals("请假信息最多支持4行，请修改。", dateRule("2026-03-06", "501,502"));
        assertEquals("请假日期范围不能超过10天，请修改。", dateRule("2026-03-12", "501"));

        // Giving the typeless third row leave type 22 from 03-05 makes it overlap the same
        // person's second row, so each row's message names the other.
        DynamicObject bill = stored("wtabm_batchvaapply", 4001);
        DynamicObject typeless = bill.getDynamicObjectCollection("entryentity").get(2).getDynamicObjectCollection("subentryentity").get(0);
        typeless.set("entryvacationtype", stored("wtbd_vacationtype", 22));
        typeless.set("entrystartdate", ExampleHost.date("2026-03-05"));
        DataStore.save(bill);
        Map<String, Object> result = run("batch-check", "4001", "submit");
        assertEquals(List.of("李四（AF502）：与本次提交的第3行请假信息时段重叠，请修改。", "李四（AF502）：与本次提交的第2行请假信息时段重叠，请修改。"),
                result.get("failMessages"), "two overlapping rows of one person");
        assertEquals(List.of(40012L, 40013L), result.get("failDataIds"));

        // Marking attendance file 9502 as not the current version fails both rows of that person
        // with the discarded-file message.
        DynamicObject file = stored("wtp_attfilebase", 9502);
        file.set("iscurrentversion", false);
        DataStore.save(file);
        result = run("batch-check", "4001", "submit");
        assertEquals(List.of("李四（AF502）的考勤档案已废弃，请修改。"), result.get("failMessages"));
        assertEquals(List.of(40012L, 40013L), result.get("failDataIds"));

        // The same bill object is saved again, so the type change above stays; without an org the
        // data rule fails, and with no entries it asks for at least one.
        bill.set("org", null);
        DataStore.save(bill);
        assertNotEquals("ok", run("batch-check", "4001", "submit").get("data rule"), "no org");
        bill.set("org", 100001L);
        bill.getDynamicObjectCollection("entryentity").clear();
        DataStore.save(bill);
        assertEquals(List.of("请至少填写一条请假信息。"), run("batch-check", "4001", "submit").get("data rule"));
    }
}
