/*
 * Drives the mobile leave-bill business object against a fixture that is reloaded before every
 * test. The tests cover listing and picking leave types into an entry row, filling the header and
 * summary labels, the must-input and bill-status checks, the attendance-file version confirmation,
 * bill numbering, and lock release when the change form opens. Each test builds a mobile view with
 * mobView and reads results back from the view's model, controls, notifications or confirms. The
 * check helper reduces any before-operation check to the first message it posted, or null, so
 * tests compare plain strings.
 */
package kd.wtc.wtabm.business;

import static example.ExampleHost.date;
import static example.ExampleHost.mobView;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;

/** The mobile bill form on example/data/mobile-bill-form.json (bill 1001 saved, 1002 submitted). */
class MobileBillFormTest {

    /**
     * Obtained once per test instance through the static accessor.
     */
    private final VaApplyMobBusiness mob = VaApplyMobBusiness.getInstance();

    @BeforeEach
    void load() throws Exception {
        // Runs before every test, so edits a test makes to rows, fields or host state start from
        // the same fixture data.
        ExampleHost.load(Path.of("example/data/mobile-bill-form.json"));
    }

    /** NJ has a quota line of 10 days with 2.5 used, SJ is not a quota type, TX belongs to another org. */
    @Test
    void pickerShowsQuotaOfQuotaTypesAndThePickIsWrittenToTheFocusedRow() throws Exception {
        AbstractFormView view = mobView("1001", "1");
        List<Map<String, String>> types = mob.queryVaApplyType(view);
        // Only ids 11 and 12 come back, so the type of the other org is left out of the picker.
        assertEquals(List.of("11", "12"), types.stream().map(type -> type.get("id")).toList());
        // Remaining quota is traced as 10 minus 2.5 used, giving 7.50 with two decimals.
        assertEquals("7.50", types.get(0).get("remaintime"));
        assertEquals("true", types.get(0).get("isdeduction"));
        assertNull(types.get(1).get("remaintime"));
        // Writes the picked type and then the date range with its half-day methods onto the
        // focused row.
        mob.setType("entryvacationtype", view, Map.of("id", "12"));
        mob.setSelectDates(view, Map.of("startmethod", "1", "endmethod", "2", "startdate", "2026-03-05", "enddate", "2026-03-06"));
        // Row index 1 is the row this view focuses, so the pick is expected there rather than on
        // row 0.
        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(1);
        assertEquals("事假", row.getString("entryvacationtype.name"));
        assertEquals(date("2026-03-06"), row.getDate("entryenddate"));
        assertEquals("下半天-全天", row.getString("entrystarttimetext") + "-" + row.getString("entryendtimetext"));
    }

    @Test
    void summaryLabelsAndRowTexts() {
        AbstractFormView view = mobView("1002", "0");
        DynamicObject bill = view.getModel().getDataEntity();
        mob.setApproEntity(bill, view.getModel());
        mob.setVaApproInfo(bill, view, 0);
        assertEquals("张三的休假申请单", ((Label) view.getControl("billheader")).getText());
        // The summary label is added at run time under a key ending in the index passed to
        // setVaApproInfo; its text sits in the name of the first item.
        Map<String, Object> label = ((Container) view.getControl("vasumflex")).getAddedControls().get("detvatotaltime0");
        assertEquals("事假共6.50小时 ", ((Map<?, ?>) ((List<?>) label.get("items")).get(0)).get("name"));
        DynamicObject first = bill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(" 09:00 11:30 2.50小时", first.getString("entrystarttimetext") + first.getString("entryendtimetext") + " " + first.getString("entryapplytimetext"));
        // The second row is a half-day row, so its end text is a half-day label rather than a
        // clock time.
        assertEquals("上半天", bill.getDynamicObjectCollection("entryentity").get(1).getString("entryendtimetext"));
    }

    /** The check, run on its own event: null when it passed, else the first message it gave. */
    private static String check(AbstractFormView view, BiConsumer<BeforeDoOperationEventArgs, AbstractFormView> check) {
        // Clearing first means any notification read below can only come from this check.
        view.getNotifications().clear();
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate());
        check.accept(args, view);
        // Ties cancelling to a message: a check that cancels must post one, and a check that
        // passes must post none.
        assertEquals(args.isCancel(), !view.getNotifications().isEmpty());
        return args.isCancel() ? view.getNotifications().get(0) : null;
    }

    @Test
    void mustInputChecks() {
        AbstractFormView view = mobView("1001", "0");
        assertEquals("tip: 请选择“休假类型”。", check(view, mob::validateMustInput));
        view.getModel().getEntryEntity("entryentity").get(1).set("entryenddate", null);
        // Once the end date of row 1 is also cleared, the date-range message comes out instead of
        // the type message.
        assertEquals("tip: 请选择“日期范围”。", check(view, mob::validateMustInput));
        view.getModel().getEntryEntity("entryentity").remove(1);
        // With row 1 removed the check passes, so both earlier failures came from that row.
        assertNull(check(view, mob::validateMustInput));
        view.getModel().setValue("handreason", null);
        // Clearing only the handover note while the handover person stays set breaks the rule that
        // the two are filled together or left empty together.
        assertEquals("tip: “交接人”、“交接说明” 需同时填写或同时不填写。", check(view, mob::validateMustInput));
        assertTrue(view.getModel().getDataEntity().getBoolean("isneedhand"));
    }

    @Test
    void billStatusAndAttendanceFileVersion() {
        AbstractFormView submitted = mobView("1002", "0");
        DynamicObject bill = submitted.getModel().getDataEntity();
        assertEquals("tip: 只有暂存或待重新提交的单据才允许修改。", check(submitted, (args, view) -> mob.billStatusCheck("modify", bill, args, view)));
        AbstractFormView saved = mobView("1001", "0");
        // A saved bill may be submitted, so the check neither cancels nor posts anything.
        assertNull(check(saved, (args, view) -> mob.billStatusCheck("submit", view.getModel().getDataEntity(), args, view)));
        AbstractMobFormPlugin plugin = new AbstractMobFormPlugin();
        // The version check reaches the bill through this plugin's view.
        plugin.setView(saved);
        // The first call refuses, posts one confirmation and moves the bill's file reference to
        // 5012; the second call then passes because the bill now holds the current version.
        assertFalse(mob.handleCheckAttFileVersion(plugin, null), "1001 holds file version 5011, 5012 is current");
        assertEquals(List.of("操作确认: 最新档案版本已发生变更，请确认。 [CONFIRM_TYPE_ATT_VERSION]"), saved.getConfirms());
        assertEquals(5012L, saved.getModel().getDataEntity().getLong("attfilebasef7.id"));
        assertTrue(mob.handleCheckAttFileVersion(plugin, null));
    }

    /** The number is set on the bill; an entity without a code rule gives none, which the module refuses. */
    @Test
    void billNumberFromTheCodeRule() {
        DynamicObject bill = mobView("1001", "0").getModel().getDataEntity();
        // Arguments are evaluated left to right, so the generated number is taken before billno is
        // read, which shows the call also wrote it onto the bill.
        assertEquals(mob.generateOneCodeRule("billno", "wtabm_vaapply", bill), bill.getString("billno"));
        assertThrows(IllegalArgumentException.class, () -> mob.generateOneCodeRule("billno", "wtabm_vaapplyself", bill));
    }

    /** A bill applied for another person: the lock under wtabm_vaapply is released, the change form for others opened. */
    @Test
    void changeFormOfABillForAnotherPerson() throws Exception {
        Map<?, ?> out = (Map<?, ?>) ExampleHost.run("mob-release-lock", "1001", "9001");
        // Only the other user's lock on bill 1002 is left, so the lock on bill 1001 was released.
        assertEquals(List.of("bill 1002 modify by user 9002"), out.get("locks left"));
        assertTrue(out.get("shown").toString().startsWith("wtabm_vaupdateappro "));
    }
}
