/*
 * Drives the leave-entry form and the leave bill form, with the data file loaded again before each
 * test. Most tests run example host commands that return a nested map of opened, calculated and
 * written-back form values, read through at. Others build form views and call VaApplyService and
 * VaInfoService directly, checking visibility, labels and the parameters of shown forms.
 */
package kd.wtc.wtabm.business;

import static example.ExampleHost.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.orm.DataStore;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

/** The leave-entry and bill forms on example/data/leave-entry-and-bill-form.json: bill 1001 (annual 2 days, personal 3 hours), 1002 (lactation). */
class LeaveEntryAndBillFormTest {

    @BeforeEach
    void load() throws Exception {
        ExampleHost.load(Path.of("example/data/leave-entry-and-bill-form.json"));
    }

    /**
     * Follows the keys one map level at a time and casts the result to whatever the caller
     * expects. With no keys it returns the object itself. A missing key midway leads to a
     * NullPointerException on the next step.
     */
    @SuppressWarnings("unchecked")
    private static <T> T at(Object map, String... path) {
        for (String key : path) {
            map = ((Map<String, Object>) map).get(key);
        }
        return (T) map;
    }

    private static Map<String, Object> run(String... args) throws Exception {
        return at(ExampleHost.run(args));
    }

    @Test
    void leaveEntryFormRecalculatesTryFreezesAndWritesTheRowBack() throws Exception {
        // Ending on the 22nd with end method 0 turns 2 days into 1.5. The quota is try-frozen, and
        // the new end method is written back to row 0 of the bill.
        Map<String, Object> out = run("vainfo-edit", "1001", "0", "2026-12-21", "2026-12-22", "em=0");
        assertEquals("2.00天", at(out, "opened", "values", "applytime"));
        assertEquals("1.50天", at(out, "calculated", "values", "applytime"), "ends after the first half of the 22nd");
        assertTrue(((FrozenResult) out.get("tryFrozen")).isSuccess());
        List<Map<String, Object>> rows = at(out, "bill", "values", "entryentity");
        assertEquals("0", rows.get(0).get("entryendmethod"));

        // A new 10:00-11:00 entry of type 12 on the 23rd falls inside the stored 09:00-12:00.
        out = run("vainfo-edit", "1001", "new", "2026-12-23T10:00", "2026-12-23T11:00", "sm=3", "type=12");
        assertEquals(List.of("与已添加时段重叠，请重新输入。"), out.get("overlap"), "overlaps the stored 09:00-12:00");
        out = run("vainfo-edit", "1001", "new", "2026-12-24", "2026-12-25", "type=11", "sm=2");
        // Two more annual days on top of the stored two exceed the 3 left, so the row is not
        // written back.
        assertEquals("已超出可用时长。", out.get("quotaMessage"), "2 + 2 days of annual leave, 3 left: not written back");
        assertFalse(out.containsKey("bill"));
        out = run("vainfo-edit", "1003", "1", "-", "-");
        assertEquals(List.of("tip: 请填写开始时间和结束时间。", "tip: 请按要求填写“休假开始时间~结束时间”。"),
                at(out, "form", "notifications"), "the stored entry has no dates");
    }

    /** Selfadd is reset on opening, so dates pass the range check; lactation days come from the slots. */
    @Test
    void dateRangeCheckLactationDetailAndDetailDay() throws Exception {
        // The entry view is built on an empty wtabm_vainfo record from the parameters of the form
        // showEditPage opened, with selfadd set before initialisation.
        AbstractFormView bill = ExampleHost.billView(1001, OperationStatus.EDIT);
        VaApplyService.showEditPage(bill, null);
        FormShowParameter shown = bill.getShownForms().get(0);
        AbstractFormView entry = new AbstractFormView(shown, new AbstractFormDataModel(new DynamicObject(DataStore.type("wtabm_vainfo"))), bill);
        entry.getModel().setValue("selfadd", true);
        VaInfoService.initPageForEdit(entry);
        // dateRangeCheck returns false for a complete range and true when the start is missing.
        assertFalse(VaInfoService.dateRangeCheck(date("2026-12-21"), date("2026-12-22"), entry));
        assertTrue(VaInfoService.dateRangeCheck(null, date("2026-12-22"), entry));

        // Slots 09:00-09:20 and 17:30-18:00 take 20 + 30 = 50 minutes a day, so 100 minutes over
        // two days shows as 1.67 hours.
        Map<String, Object> out = run("vainfo-edit", "1002", "0", "2026-12-21", "2026-12-22", "slots=09:00-09:20,17:30-18:00");
        assertEquals("1.67小时", at(out, "calculated", "values", "applytime"));
        List<Map<String, Object>> days = at(out, "calculated", "values", "entryentity");
        // The second day's slot bounds are seconds after midnight: 32400 is 09:00, 33600 is 09:20,
        // 63000 is 17:30 and 64800 is 18:00.
        assertEquals(List.of(32400, 33600, 63000, 64800), List.of(days.get(1).get("starttime1"), days.get(1).get("endtime1"),
                days.get(1).get("starttime2"), days.get(1).get("endtime2")));
        // Two hours a day exceed the daily allowance on both days.
        out = run("vainfo-edit", "1002", "0", "2026-12-21", "2026-12-22", "slots=09:00-10:00,17:00-18:00");
        assertEquals(List.of("tip: 2026-12-21,2026-12-22的每日申请时长大于每日可休时长，请调整时间范围。"),
                at(out, "calculated", "notifications"));
        // The two slots share 09:30-09:40.
        out = run("vainfo-edit", "1002", "0", "2026-12-21", "2026-12-22", "slots=09:00-09:40,09:30-10:00");
        assertEquals(List.of("tip: 时间范围之间存在重叠，请调整。"), at(out, "calculated", "notifications"));
        VaEntityCheckService checker = ExampleHost.vaInfoChecker(ExampleHost.vaInfoPage(ExampleHost.billView(1001, OperationStatus.EDIT), "1"));
        // 11:00-14:00 on the 23rd is 3 hours; less the 13:00-14:00 break, that gives 2.00 hours.
        assertEquals("2.00小时", VaInfoService.genVaDetail(checker, date("2026-12-23"), date("2026-12-23 11:00:00"), date("2026-12-23 14:00:00"),
                ExampleHost.dutyShifts(501, date("2026-12-23"), date("2026-12-23"))).getDesc(), "11:00-14:00 less the 13:00-14:00 break");
    }

    /** The slot columns of the day rows: those of the filled slots, or the first two when none is filled. */
    @Test
    void lactationSlotColumns() {
        AbstractFormView entry = ExampleHost.vaInfoPage(ExampleHost.billView(1002, OperationStatus.EDIT), "0");
        assertEquals(List.of(true, true, false, false, false), columns(entry));
        // A fresh view over the same parameter, model and parent is reinitialised with an empty
        // slot store. The third column is compared against TRUE rather than false because a key
        // the view never set reads null.
        entry = new AbstractFormView(entry.getFormShowParameter(), entry.getModel(), entry.getParentView());
        VaInfoService.timeCustomRangeInit(entry, new VaLactationTimeStorage());
        assertEquals(List.of(true, true), columns(entry).subList(0, 2));
        assertNotEquals(Boolean.TRUE, columns(entry).get(2));
    }

    private static List<Boolean> columns(AbstractFormView view) {
        // Reads the visibility of columns entrytimerange1 to 5; a column the view never set reads
        // null, which the list collector accepts.
        return List.of(1, 2, 3, 4, 5).stream().map(i -> view.getVisibility().get("entrytimerange" + i)).collect(Collectors.toList());
    }

    @Test
    void billFormOpensTheEntryQuotaAndChangeForms() throws Exception {
        // Opening bill 1001 as user 701 shows six forms in order. The second, the row editor,
        // returns through the editrow callback with entry 10011, and the quota form offers 5 - 2 =
        // 3 days.
        Map<String, Object> out = run("vaapply-open", "1001", "0", "user=701");
        List<Map<String, Object>> forms = at(out, "shownForms");
        assertEquals(List.of("wtabm_vainfo", "wtabm_vainfo", "wtabm_vainfosingle", "wtabm_vainfodetail", "wtabm_vaquotainfo",
                "wtabm_vaupdateself"), forms.stream().map(form -> form.get("formId")).collect(Collectors.toList()));
        assertEquals("editrow", forms.get(1).get("closeCallBack"));
        assertEquals(10011L, ((Number) at(forms.get(1), "params", "VA_INFO_VO", "id")).longValue());
        assertEquals(3, ((Number) at(((List<?>) at(forms.get(4), "params", "QUOTA_INFO")).get(0), "actualCanBeUseValue")).intValue(),
                "5 days less 2 used");
        assertEquals(1001L, ((Number) at(forms.get(5), "params", "parentid")).longValue());

        assertEquals("yes", run("vaapply-change", "1001").get("couldChange"));
        // On the self-service page, bill 1002 cannot be changed, because someone else applied for
        // it on the user's behalf.
        assertEquals(List.of("不可在本人申请页面变更他人为我申请的单据。"), run("vaapply-change", "1002", "wtabm_vaapplyself").get("couldChange"));
        DynamicObject lapsed = ExampleHost.billView(1001, OperationStatus.VIEW).getModel().getDataEntity();
        // Setting isnotleave on the loaded bill makes couldChange refuse it.
        lapsed.set("isnotleave", true);
        assertEquals(List.of("该休假单不允许变更。"), VaApplyService.couldChange(lapsed, "wtabm_vaapply", "wtam").getMessage());
    }

    /** Two types: the summary in days and in hours; the policy text with one separator between them. */
    @Test
    void summaryAndPolicyTexts() {
        AbstractFormView view = ExampleHost.billView(1001, OperationStatus.VIEW);
        VaApplyService.summaryVaTypeTime(view);
        VaApplyService.loadAttPolicy(view);
        assertEquals("年假共2.00天, 事假共3.00小时 ", ((Label) view.getControl("sumstr")).getText());
        String policy = ((RichTextEditor) view.getControl("richtexteditorap")).getText();
        // Splitting on <hr with limit -1 gives 2 parts exactly when one separator exists, and the
        // text must not start with it.
        assertFalse(policy.startsWith("<hr"));
        assertEquals(2, policy.split("<hr", -1).length);
        assertTrue(policy.contains("年假:</b><p style") && policy.contains("事假:</b><p style"));

        view = ExampleHost.billView(1003, OperationStatus.VIEW);
        VaApplyService.summaryVaTypeTime(view);
        assertEquals("年假共0.00天, 事假共2.00小时 ", ((Label) view.getControl("sumstr")).getText(), "an entry without dates counts 0");
    }

    /** The rule's types (the discarded version and a type out of the file's limit scope left out), then a change's. */
    @Test
    void vacationTypesLimitedByTheRule() {
        // Without a bill every allowed type of file 501 is listed; with bill 1001 the entry's
        // change setting limits them.
        assertEquals(List.of("BRJ", "NJ", "SJ"), types(null, 0));
        DynamicObject bill = ExampleHost.billView(1001, OperationStatus.VIEW).getModel().getDataEntity();
        assertEquals(List.of("NJ", "SJ"), types(bill, 10011), "the change setting of NJ allows SJ");
        assertEquals(List.of("SJ"), types(bill, 10012), "SJ has no change setting: only its own type");
        // The second type, NJ, carries attendance policy 631.
        assertEquals(631L, VaApplyService.getVaTypes(501, null, 0, "wtabm_vaapply", "wtam").get(1).getAttpolicyId());
    }

    private static List<String> types(DynamicObject bill, long entryId) {
        // Keeps only the type numbers, in the order getVaTypes returns them.
        return VaApplyService.getVaTypes(501, bill, entryId, "wtabm_vaapply", "wtam").stream()
                .map(VaTypeSelectVo::getVaTypeNumber).collect(Collectors.toList());
    }
}
