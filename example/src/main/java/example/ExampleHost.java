/*
 * Loads a JSON data file into an in-memory object store and a database, registers extension
 * plug-ins, then runs one named entry point of the leave-application module the way the platform
 * would and prints what it returns. main calls load and then run; run dispatches on the command
 * word to helpers that build form views over stored objects (billView, vaInfoPage, mobView,
 * batchBillView), call the module's services and turn the resulting page or objects into maps and
 * strings through formState, plain and the date formatters. All state lives in static platform
 * singletons (DataStore, DB, MQFactory, the plug-in registry, RequestContext), so load must run
 * before run, and each load wipes what the previous one left. Quota commands wrap the operation in
 * transaction, which undoes store writes on a business exception, then feed the queue messages it
 * published to the quota engine through consume.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import kd.bos.id.ID;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaInfoService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaPropertyHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.AbstractFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.bos.orm.DataStore;
import kd.bos.workflow.api.AgentExecution;
import kd.wtc.wtabm.business.ext.OnCalVaApplyTimeEventExtImpl;
import kd.wtc.wtabm.business.task.upgrade.VaApplyBillOriginalIdUpgradeImpl;
import kd.wtc.wtabm.business.task.upgrade.VaApplyBillUpgradeImpl;
import kd.wtc.wtabm.business.task.upgrade.VaBreastfeedingUpgradeImpl;
import kd.wtc.wtabm.business.vaapply.BillSystemParamService;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaCommonService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtabm.business.vaapply.BreastfeedingLeaveService;
import kd.wtc.wtabm.business.vaapply.VaApplyQueryService;
import kd.wtc.wtabm.business.vaapply.VaBillTimeService;
import kd.wtc.wtabm.business.vaapply.VaBillUnifyQueryService;
import kd.wtc.wtabm.business.vaplan.VaPlanQueryService;
import kd.sdk.wtc.wtabm.business.helper.VaBillDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillEntryEntityDto;
import kd.sdk.wtc.wtabm.business.helper.VaBillsWithTimeInfoParam;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleResp;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaRuleCalInfo;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtabm.business.wf.LeaveAuditConditionPlugin;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.bos.exception.KDBizException;
import kd.bos.mq.MQFactory;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

/**
 * The example host: plays the platform's part. It loads a data file into the store and the database,
 * then runs one entry point of the module the way the platform would, and prints the result.
 * <p>
 * Usage: ExampleHost DATA_FILE COMMAND [ARGS...]
 */
public class ExampleHost {

    /**
     * Classpath scripts run in this order after every database object is dropped, so each load
     * starts from freshly created tables; a missing resource makes getResourceAsStream return null
     * and the read below fail.
     */
    private static final String[] DDL = {"/wtabm-ddl.sql", "/wtp-ddl.sql"};

    public static void main(String[] args) throws Exception {
        // At least the data file and a command word are needed; with fewer the usage line is
        // printed and nothing is loaded.
        if (args.length < 2) {
            System.out.println("Usage: ExampleHost DATA_FILE COMMAND [ARGS...]");
            return;
        }
        load(Path.of(args[0]));
        // The copy drops the data file path, so run sees the command word at index 0 and its own
        // arguments after it.
        Object result = run(Arrays.copyOfRange(args, 1, args.length));
        // Strings print as they are; anything else is serialised with circular-reference detection
        // off, so an object reached twice is written out in full each time instead of as a
        // reference marker, and dates use the library's default date format.
        System.out.println(result instanceof String ? result : JSON.toJSONString(result,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat));
    }

    /**
     * Loads a data file: entity name -> array of objects, and the keys "$sql" (statements run after the
     * DDL) and "$plugins" (extension interface name -> plug-in class names).
     */
    public static void load(Path dataFile) throws IOException, ParseException {
        // The store, plug-in registry and published queue messages are all cleared first; without
        // this, objects, plug-ins or messages from an earlier load in the same JVM would mix into
        // this run.
        DataStore.clear();
        WTCPluginProxyFactory.clear();
        MQFactory.clear();
        // Dropping everything before the DDL lets the scripts create their tables without clashing
        // with ones left by an earlier load.
        DB.executeScript("DROP ALL OBJECTS");
        for (String ddl : DDL) {
            try (InputStream in = ExampleHost.class.getResourceAsStream(ddl)) {
                DB.executeScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // In file order, so that a "$entity" reference finds the objects listed before it.
        JSONObject data = JSON.parseObject(Files.readString(dataFile), Feature.OrderedField);
        // Top-level keys starting with "$" are settings handled below, not entity names.
        for (String entity : data.keySet()) {
            if (entity.startsWith("$")) {
                continue;
            }
            // Every element must be a JSON object (the cast fails otherwise); objects are saved
            // one at a time in array order, which lets a later object's "$entity" reference find
            // an earlier one already in the store.
            for (Object item : data.getJSONArray(entity)) {
                DataStore.save(toDynamicObject(entity, (JSONObject) item));
            }
        }
        // The "$sql" statements run after all entities are saved and after the DDL, each on the
        // "wtc" route with no bind parameters; an absent key gives null and the loop runs zero
        // times.
        JSONArray sql = data.getJSONArray("$sql");
        for (int i = 0; sql != null && i < sql.size(); i++) {
            DB.execute(DBRoute.of("wtc"), sql.getString(i), null);
        }
        JSONObject plugins = data.getJSONObject("$plugins");
        if (plugins != null) {
            for (String extension : plugins.keySet()) {
                for (Object className : plugins.getJSONArray(extension)) {
                    try {
                        // Each listed class is instantiated through its no-argument constructor
                        // and registered under the extension interface name; a class listed under
                        // two interfaces gets two separate instances.
                        WTCPluginProxyFactory.register(extension, Class.forName(className.toString()).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        // Any reflective failure (class absent, no no-argument constructor,
                        // constructor not accessible or throwing) stops the load with the
                        // offending class name.
                        throw new IllegalArgumentException("Plug-in class not found: " + className, e);
                    }
                }
            }
        }
    }

    /** Runs one command and gives its printable result. */
    public static Object run(String... args) throws Exception {
        // Arguments after the command are read by position per case; too few give an
        // ArrayIndexOutOfBoundsException and a malformed number a NumberFormatException, neither
        // caught here.
        String command = args[0];
        switch (command) {
            case "wf-condition":
                // wf-condition ENTITY BUSINESS_KEY [name=value ...]: the workflow condition
                // plug-in is asked whether the condition holds for an execution built from these
                // values.
                return new LeaveAuditConditionPlugin().hasTrueCondition(execution(args[1], args[2], params(args, 3)));
            case "upgrade":
                return upgrade(args[1]);
            case "rename-vatype":
                // rename-vatype ID NAME A B C D: the four last arguments are handed to
                // VaQuotaResInfo in order, and the first argument of the helper is passed as null.
                OnRenameVaTypeEvent event = VaApplyExtHelper.onRenameVaTypeEvent(null,
                        Long.parseLong(args[1]), args[2], new VaQuotaResInfo(args[3], args[4], args[5], args[6]));
                // A null event means no extension renamed the type.
                return event == null ? "no rename" : event.getVaTypeName();
            case "overlap-exempt":
                return VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes();
            case "system-param":
                return "standard style: " + BillSystemParamService.systemDesc()
                        + ", attachment limit: " + JSON.toJSONString(BillSystemParamService.attachmentLimit());
            case "lactation-desc":
                return VaKDStringHelper.lactationDesc(Integer.parseInt(args[1]), args[2], args[3], new BigDecimal(args[4]));
            case "import-msg":
                return new VaCommonService().getMsg(Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3]);
            case "shifts":
                // The roster map is copied into a TreeMap so its keys print in sorted order;
                // args[1] is used both as the event's file id and as the file whose roster is
                // loaded over START..END.
                return new TreeMap<>(new OnCalVaApplyTimeEventExtImpl(Long.parseLong(args[1]), null, null,
                        dutyShifts(Long.parseLong(args[1]), date(args[2]), date(args[3])), null, null).getRosterShiftDtoMap());
            // rosters, plans and rules
            case "va-plan-rule":
                return vaPlanRule(args);
            case "va-bills-time":
                return vaBillsTime(args);
            case "va-bills-duty":
                return vaBillsByDutyDate(args);
            case "lactation-slots":
                return lactationSlots(Long.parseLong(args[1]));
            case "va-overlap-bills":
                return overlapCandidates(args);
            // duration, bill check, overlap and quota
            case "save":
                // An absent mode becomes the empty string, which selects the ordinary checkAll
                // path in save.
                return save(Long.parseLong(args[1]), args.length > 2 ? args[2] : "");
            case "submit":
            case "unsubmit":
            case "audit":
            case "wfrejecttosubmit":
            case "wfauditnotpass":
                // All five operation words fall through to the same handler and are passed on
                // unchanged as the quota interface's operation key.
                return quotaOperation(command, Long.parseLong(args[1]));
            case "va-time":
                return vaTime(Long.parseLong(args[1]), Integer.parseInt(args[2]));
            case "quota-remain":
                // The entry sequence defaults to 1 when not given.
                return quotaRemain(Long.parseLong(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 1);
            case "overlap":
                return overlap(Long.parseLong(args[1]));
            // leave-entry and bill forms
            case "vainfo-open":
                // vainfo-open BILL ROW|new: the bill is opened for editing and the leave-entry
                // form is opened from it, then the child form's state is printed.
                return formState(vaInfoPage(billView(Long.parseLong(args[1]), OperationStatus.EDIT), args[2]));
            case "vainfo-edit":
                return vaInfoEdit(args);
            case "vainfo-detail":
                return vaInfoDetail(args);
            case "vaapply-texts":
                return vaApplyTexts(Long.parseLong(args[1]));
            case "vaapply-types":
                return vaApplyTypes(args);
            case "vaapply-open":
                return vaApplyOpen(args);
            case "vaapply-change":
                return vaApplyChange(args);
            // mobile bill form
            case "mob-vatypes":
                // mob-vatypes BILL ROW: the vacation types the mobile page offers with that entry
                // row focused.
                return VaApplyMobBusiness.getInstance().queryVaApplyType(mobView(args[1], args[2]));
            case "mob-pick":
                // mob-pick BILL ROW TYPE START END START_METHOD END_METHOD, in exactly this order.
                return mobPick(args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
            case "mob-summary":
                return mobSummary(args[1]);
            case "mob-check":
                // The operation checked defaults to submit.
                return mobCheck(args[1], args.length > 2 ? args[2] : "submit");
            case "mob-billno":
                return mobBillNo(args[1]);
            case "mob-release-lock":
                return mobReleaseLock(args[1], Long.parseLong(args[2]));
            // batch application
            case "batch-dialog":
                return batchDialogCommand(args);
            case "batch-rows":
                // Row -1, the default, fills every row of the batch bill.
                return batchRowsAndSummary(batchBillView(Long.parseLong(args[1])), args.length > 2 ? Integer.parseInt(args[2]) : -1);
            case "batch-lapse":
                return batchLapse(Long.parseLong(args[1]), Integer.parseInt(args[2]));
            case "batch-check":
                return batchCheck(Long.parseLong(args[1]), args[2]);
            case "batch-change":
                return batchChange(Long.parseLong(args[1]), Integer.parseInt(args[2]), args[3]);
            case "batch-quota":
                // Every argument after the bill id is an operation key, run one after another on
                // the same bill.
                return batchQuota(Long.parseLong(args[1]), Arrays.copyOfRange(args, 2, args.length));
            default:
                throw new IllegalArgumentException("Unknown command: " + command);
        }
    }

    /**
     * The bill page of a stored bill as the platform opens it: the bill as its data, in the given status, in the
     * app "wtam"; a leave-entry form opened from it is its child page.
     */
    public static AbstractFormView billView(long billId, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtabm_vaapply");
        parameter.setStatus(status);
        // Only VIEW opens the bill read-only; every other operation status, ADDNEW included, opens
        // it with bill status EDIT.
        parameter.setBillStatus(status == OperationStatus.VIEW ? BillOperationStatus.VIEW : BillOperationStatus.EDIT);
        // The services read the app from the "appId" custom parameter, and "billopenfrom" records
        // that the bill was opened from its list.
        parameter.setCustomParam("appId", "wtam");
        parameter.setCustomParam("billopenfrom", "list");
        // The page has no parent (null) and its model holds the stored bill as looked up by id, so
        // an unknown id fails here with "No wtabm_vaapply ...".
        return new AbstractFormView(parameter, new AbstractFormDataModel(stored("wtabm_vaapply", billId)), null);
    }

    /**
     * Opens the leave-entry form from a bill page as its plug-in does: for row "new" showAddNewPage and initPage,
     * else the row is made current, then showEditPage and initPageForEdit. The form's data is a new object of the
     * form shown (wtabm_vainfo).
     */
    public static AbstractFormView vaInfoPage(AbstractFormView billView, String row) {
        boolean isNew = "new".equals(row);
        if (isNew) {
            // Opening a form through the service records its show parameter on billView's
            // shown-form list instead of displaying anything; the last entry of that list is read
            // below.
            VaApplyService.showAddNewPage(billView, null);
        } else {
            ((AbstractFormDataModel) billView.getModel()).setEntryCurrentRowIndex("entryentity", Integer.parseInt(row));
            VaApplyService.showEditPage(billView, null);
        }
        List<FormShowParameter> shown = billView.getShownForms();
        // The form just opened is the last one shown; if the service opened none, shown.size() - 1
        // is -1 and get throws.
        FormShowParameter parameter = shown.get(shown.size() - 1);
        // The child page gets a fresh, empty object of the shown form's entity and billView as its
        // parent, which vaInfoChecker later uses to reach the bill page.
        AbstractFormView view = new AbstractFormView(parameter,
                new AbstractFormDataModel(new DynamicObject(DataStore.type(parameter.getFormId()))), billView);
        if (isNew) {
            // New rows and edited rows take different init paths, mirroring the add and edit
            // openings above.
            VaInfoService.initPage(view);
        } else {
            VaInfoService.initPageForEdit(view);
        }
        return view;
    }

    /** The entry checker the leave-entry form's plug-in builds on its own data. */
    public static VaEntityCheckService vaInfoChecker(AbstractFormView view) {
        // The bill page is found through the child's recorded parent page id, without running its
        // plug-ins.
        IFormView parent = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        // The app id comes from the platform's form-plug-in authorisation lookup and the entity
        // from the parent page, so the checker sees the bill form, not the leave-entry form.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view),
                parent.getEntityId());
        // The checker is built on the form's own data object, keyed by its attfileboid field, with
        // the VACATIONFORM check kind and the form's own attendance-file permission flag.
        return VaEntityCheckService.createService(view.getModel().getDataEntity().getLong("attfileboid"), ApplyBillCheckEnum.VACATIONFORM,
                view.getModel().getDataEntity(), VaInfoService.isNeedCheckAttFileAuth(view), applyAttr);
    }

    /**
     * vainfo-edit BILL ROW|new START END [sm=METHOD] [em=METHOD] [type=ID] [own=DAY] [slots=HH:mm-HH:mm,...]: the leave-entry
     * form opened for a row, its dates (and methods, type, lactation slots) changed, the time calculated, the entry
     * checked for overlaps, the bill with the entry try-frozen and, when that passes, the entry written back to the
     * bill page.
     */
    private static Object vaInfoEdit(String[] args) throws ParseException {
        AbstractFormView billView = billView(Long.parseLong(args[1]), OperationStatus.EDIT);
        AbstractFormView view = vaInfoPage(billView, args[2]);
        // Options start at position 5, after BILL, ROW, START and END; see params for how
        // name=value pairs are split.
        Map<String, Object> params = params(args, 5);
        Map<String, Object> out = new LinkedHashMap<>();
        // The form is captured as opened, before any value is changed, so the output can be
        // compared with the state after calculation.
        out.put("opened", formState(view));
        IDataModel model = view.getModel();
        // "-" gives null, which leaves the date empty and skips the own-date step below.
        Date start = formDate(args[3]);
        Date end = formDate(args[4]);
        // Values are set in the order a user fills the form: type, then dates, then methods.
        if (params.containsKey("type")) {
            model.setValue("vacationtype", Long.parseLong((String) params.get("type")));
        }
        model.setValue("startdate", start);
        model.setValue("enddate", end);
        // sm sets both start and end method and em then overrides only the end; for example sm=3
        // em=1 leaves start method 3 and end method 1.
        if (params.containsKey("sm")) {
            model.setValue("startmethod", params.get("sm"));
            model.setValue("endmethod", params.get("sm"));
        }
        if (params.containsKey("em")) {
            model.setValue("endmethod", params.get("em"));
        }
        // The own date is written when one is given or when the form has none yet; otherwise an
        // own date set by init is kept. Without an explicit value it is the start of the start's
        // day, so a start at 09:30 gives 00:00 of that day.
        if (start != null && (params.containsKey("own") || model.getDataEntity().getDate("owndate") == null)) {
            // the attendance day a time-of-day leave belongs to, as the time-range control sets it
            model.setValue("owndate", params.containsKey("own") ? formDate((String) params.get("own")) : WTCDateUtils.getDayStart(start));
        }
        // A true result from dateRangeCheck means the range was rejected; the form is returned as
        // it stands, without any time calculation.
        if (VaInfoService.dateRangeCheck(start, end, view)) {
            out.put("dateRangeCheck", "not passed");
            out.put("form", formState(view));
            return out;
        }
        // The notification count is taken before the checks, so any tip added afterwards marks a
        // failed check even when the response itself reports success.
        int tips = view.getNotifications().size();
        VaEntityCheckService checker = vaInfoChecker(view);
        BillResponse response = checker.checkBaseSetBaseInfo();
        // Lactation handling runs only when the base-setting check passed and the entry's special
        // type equals the lactation type's code.
        if (response.isSuccess() && SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(model.getDataEntity().getString("spvacationtype"))) {
            // lactation: the slots, then the day rows of the detail (the time below sums their slot columns)
            if (params.containsKey("slots")) {
                response = vaInfoSlots(view, (String) params.get("slots"));
            }
            if (response.isSuccess()) {
                // The detail day rows are calculated only after the slots passed, because the time
                // calculated later sums their slot columns.
                VaInfoService.calculateVaInfoDetail(view, start, end, checker);
            }
        }
        // An empty result stands in until the time is generated; the later steps are reached only
        // along paths where it was.
        BillApplyTimeResult time = new BillApplyTimeResult();
        // The time is generated only when no tip was added so far.
        if (response.isSuccess() && view.getNotifications().size() == tips) {
            response = checker.checkBeforeGenerateApplyTime();
            if (response.isSuccess()) {
                time = checker.generateApplyTime();
                // Unit, time and description are written to the model even when checkApplyTime
                // then fails, so the printed form shows the computed numbers next to the tip.
                response = checker.checkApplyTime(time);
                model.setValue("unit", time.getUnit());
                model.setValue("vatime", time.getTimeByUnit());
                model.setValue("applytime", time.getDesc());
            }
        }
        if (!response.isSuccess()) {
            // Only the first message is shown, as one tip; that tip is what makes the next
            // notification check stop the run.
            view.showTipNotification(response.getMessage().get(0));
        }
        out.put("calculated", formState(view));
        // Any tip raised since the snapshot ends the run before the overlap check and the trial
        // freeze.
        if (view.getNotifications().size() > tips) {
            return out;
        }
        VaInfoVo vo = VaInfoService.getVaInfoVoFromModel(view, time);
        // The overlap check compares the entry built from the form with other bills, through the
        // checker's operator cast to VaAutoOperator.
        response = VaInfoService.checkBillRepeat(view, (VaAutoOperator) checker.getBillAutoOperator(), vo);
        if (!response.isSuccess()) {
            out.put("overlap", response.getMessage());
            return out;
        }
        boolean isNew = "new".equals(args[2]);
        // A bill is built from the page's bill object and the entry, marked ADDNEW for a new row
        // and EDIT otherwise, with the rule the checker matched.
        DynamicObject bill = VaInfoService.generateVaApplyBill(billView.getModel().getDataEntity(true), vo,
                isNew ? OperationStatus.ADDNEW : OperationStatus.EDIT, checker.getMatchRule());
        // The quota's trial freeze runs on that built bill; nothing is written to the bill page
        // before it passes.
        FrozenResult frozen = new VaInfoService().tryFrozen(checker, bill);
        out.put("tryFrozen", frozen);
        // Only a passing freeze writes the entry back, as a new row or over the current row, and
        // then recomputes the bill's per-type time summary.
        if (frozen.isSuccess()) {
            if (isNew) {
                VaApplyService.addEntryRow(billView, vo);
            } else {
                VaApplyService.modifyEntryRow(billView, vo);
            }
            VaApplyService.summaryVaTypeTime(billView);
            out.put("bill", formState(billView));
        } else {
            // On a failed freeze the quota service's description of the failure is printed instead
            // of the bill.
            out.put("quotaMessage", VaBaseService.getInstance().getQuotaExeptionDesc(frozen));
        }
        return out;
    }

    /**
     * The lactation slots as the user fills the form's five time-range controls: the slot fields (and which are
     * shown, VaInfoService.transformVaInfo), the slots checked (checkSpecialTimes) and, when they pass, the page's
     * slot cache updated.
     */
    private static BillResponse vaInfoSlots(AbstractFormView view, String slots) {
        // Ten slots hold five start/end pairs in seconds of the day; -1 marks a pair that was not
        // given.
        int[] t = new int[10];
        Arrays.fill(t, -1);
        // Splitting on both comma and dash flattens the pairs: "08:00-09:00,16:00-17:00" gives
        // 08:00, 09:00, 16:00, 17:00, so t[0]=28800, t[1]=32400, t[2]=57600, t[3]=61200 and the
        // rest stay -1; more than five pairs overrun the array.
        String[] times = slots.split("[,-]");
        for (int i = 0; i < times.length; i++) {
            t[i] = LocalTime.parse(times[i]).toSecondOfDay();
        }
        List<VaInfoTimeFiledVo> visible = new ArrayList<>();
        List<VaInfoTimeFiledVo> unVisible = new ArrayList<>();
        // The five pairs go into a lactation storage object, and transformVaInfo turns it into one
        // value per time field with its start, end and visibility.
        for (VaInfoTimeFiledVo vo : VaInfoService.transformVaInfo(new VaLactationTimeStorage().setTimeStartOne(t[0]).setTimeEndOne(t[1])
                .setTimeStartTwo(t[2]).setTimeEndTwo(t[3]).setTimeStartThree(t[4]).setTimeEndThree(t[5])
                .setTimeStartFour(t[6]).setTimeEndFour(t[7]).setTimeStartFive(t[8]).setTimeEndFive(t[9]))) {
            // Each field's start and end are set on the form under the keys its field enum names,
            // visible or not.
            view.getModel().setValue(vo.getTimeFieldEnum().startKey, vo.getTimeStart());
            view.getModel().setValue(vo.getTimeFieldEnum().endKey, vo.getTimeEnd());
            (vo.isVisible() ? visible : unVisible).add(vo);
        }
        // Only the visible slots are checked.
        BillResponse response = VaInfoService.checkSpecialTimes(visible);
        if (response.isSuccess()) {
            // The page's slot cache is updated only when the visible slots passed, so a rejected
            // set leaves the earlier cache in place.
            VaInfoService.updateVisibleCache(view, visible, unVisible);
        }
        return response;
    }

    /** vainfo-detail BILL ROW OWN_DATE START END: the time of one detail day edited by hand (genVaDetail). */
    private static Object vaInfoDetail(String[] args) throws ParseException {
        // Positions: 1 bill, 2 row, 3 own date, 4 start, 5 end; dates go through formDate, so "-"
        // gives null.
        AbstractFormView view = vaInfoPage(billView(Long.parseLong(args[1]), OperationStatus.EDIT), args[2]);
        VaEntityCheckService checker = vaInfoChecker(view);
        Date start = formDate(args[4]);
        Date end = formDate(args[5]);
        // The roster is loaded from the start's day to the end's day, through the checker's
        // operator and attendance file, as the detail calculation expects.
        List<Tuple<DutyShift, Shift>> shifts = checker.getBillAutoOperator().getDutyShiftsRange(checker.getAttfileBo(),
                WTCDateUtils.getDayStart(start), WTCDateUtils.getDayStart(end));
        return VaInfoService.genVaDetail(checker, formDate(args[3]), start, end, shifts);
    }

    /** vaapply-texts BILL: the bill page's summary, policy text, row texts, lactation columns and quota buttons. */
    private static Object vaApplyTexts(long billId) {
        // The bill is opened in VIEW, so its bill status is VIEW as well.
        AbstractFormView view = billView(billId, OperationStatus.VIEW);
        VaApplyService service = new VaApplyService();
        // The page's setup steps run in this order on the same view, and formState then shows
        // everything they set.
        VaApplyService.summaryVaTypeTime(view);
        VaApplyService.loadAttPolicy(view);
        service.setEntryEntity(view);
        service.dealBreastfeedingLeave(view);
        service.handleVisForQuota(view);
        return formState(view);
    }

    /** vaapply-types FILE_BOID [BILL ENTRY_ID]: the vacation types a person may choose (for a change: of the entry). */
    private static Object vaApplyTypes(String[] args) {
        // A parent bill is loaded only when BILL is given; without it the types are those for a
        // new application.
        DynamicObject parent = args.length > 2 ? billView(Long.parseLong(args[2]), OperationStatus.VIEW).getModel().getDataEntity() : null;
        List<String> types = new ArrayList<>();
        for (VaTypeSelectVo type : VaApplyService.getVaTypes(Long.parseLong(args[1]), parent,
                args.length > 3 ? Long.parseLong(args[3]) : 0L, "wtabm_vaapply", "wtam")) {
            types.add(type.getVaTypeNumber() + " (" + type.getVaTypeId() + "): policy " + type.getAttpolicyId()
                    + ", unit " + type.getUnit() + ", minimum " + type.getMinApplyTime());
        }
        return types;
    }

    /**
     * vaapply-open BILL ROW [user=ID]: the forms the bill page opens for a row: new entry, edit entry, the single
     * page, the detail page, the quota detail and the change bill (the current user decides the self form).
     */
    private static Object vaApplyOpen(String[] args) {
        Map<String, Object> params = params(args, 3);
        // The current user, 0 when not given, decides which self form showUpdateForm picks.
        RequestContext.get().setCurrUserId(Long.parseLong((String) params.getOrDefault("user", "0")));
        AbstractFormView view = billView(Long.parseLong(args[1]), OperationStatus.VIEW);
        ((AbstractFormDataModel) view.getModel()).setEntryCurrentRowIndex("entryentity", Integer.parseInt(args[2]));
        // All six openings run on the same view and each one adds to its shown-form list, so
        // formState lists them in this order.
        VaApplyService.showAddNewPage(view, null);
        VaApplyService.showEditPage(view, null);
        VaApplyService.showSinglePageInContainer(view);
        VaApplyService.showVaDetailPage(view);
        new VaApplyService().openQuotaInfoDetailForBillView(view);
        VaApplyService.showUpdateForm(Long.parseLong(args[1]), view);
        return formState(view);
    }

    /** vaapply-change BILL [ENTITY]: may the bill be changed (couldChange), its change choices and form id. */
    private static Object vaApplyChange(String[] args) {
        long billId = Long.parseLong(args[1]);
        DynamicObject bill = billView(billId, OperationStatus.VIEW).getModel().getDataEntity();
        Map<String, Object> out = new LinkedHashMap<>();
        // Casting the id to Object selects the couldChange overload whose first parameter is
        // Object; the entity defaults to the bill form.
        BillResponse response = VaApplyService.couldChange((Object) billId, args.length > 2 ? args[2] : "wtabm_vaapply", "wtam");
        // A failure prints the message list instead of "yes".
        out.put("couldChange", response.isSuccess() ? "yes" : response.getMessage());
        List<String> combos = new ArrayList<>();
        for (ComboItem item : VaApplyService.createComboItems(bill)) {
            // Each choice prints as caption, in the current locale, and value.
            combos.add(item.getCaption().getLocaleValue() + " = " + item.getValue());
        }
        out.put("changeChoices", combos);
        out.put("formId", new VaApplyService().getFormId(bill));
        return out;
    }

    /** A date argument: "-" for none, yyyy-MM-dd or yyyy-MM-ddTHH:mm. */
    private static Date formDate(String text) throws ParseException {
        // "yyyy-MM-ddTHH:mm" is rewritten to "yyyy-MM-dd HH:mm:00", the pattern toValue parses
        // with seconds; e.g. "T09:30" becomes " 09:30:00". Text matching neither pattern comes
        // back as a String and the cast in date throws ClassCastException.
        return "-".equals(text) ? null : date(text.contains("T") ? text.replace('T', ' ') + ":00" : text);
    }

    /**
     * What a page shows: its values, the messages and visibility it was asked for, the controls that hold
     * something, its page cache and the forms it opened (a VA_INFO_VO parameter decoded).
     */
    private static Map<String, Object> formState(AbstractFormView view) {
        Map<String, Object> state = new LinkedHashMap<>();
        // The form id is printed with its operation status in brackets.
        state.put("form", view.getFormShowParameter().getFormId() + " (" + view.getFormShowParameter().getStatus() + ")");
        state.put("values", plain(view.getModel().getDataEntity()));
        // Notifications and visibility are copied so the printed state is fixed at this moment.
        state.put("notifications", new ArrayList<>(view.getNotifications()));
        state.put("visibility", new LinkedHashMap<>(view.getVisibility()));
        Map<String, Object> controls = new LinkedHashMap<>();
        // Only these control keys are inspected; any key with no control or nothing to show is
        // left out.
        for (String key : new String[]{"wtctimerange", "lactationdesc", "sumstr", "richtexteditorap", "attpolicyflex",
                "reasontext", "lactatreasontext", "valactattype", "lactatdaterange", "entryentity"}) {
            Object control = view.getControl(key);
            // The value depends on the control's kind: a custom control's data, a label's or rich
            // editor's text, "collapsed" for a collapsed container, "must input" for a required
            // field, and a grid's hidden operations when there are any; everything else yields
            // null and is skipped.
            Object value = control instanceof CustomControl ? ((CustomControl) control).getData()
                    : control instanceof Label ? ((Label) control).getText()
                    : control instanceof RichTextEditor ? ((RichTextEditor) control).getText()
                    : control instanceof Container ? (((Container) control).isCollapse() ? "collapsed" : null)
                    : control instanceof FieldEdit ? (((FieldEdit) control).isMustInput() ? "must input" : null)
                    : control instanceof EntryGrid && !((EntryGrid) control).getHiddenOperateItems().isEmpty()
                    ? ((EntryGrid) control).getHiddenOperateItems() : null;
            if (value != null) {
                controls.put(key, value);
            }
        }
        state.put("controls", controls);
        Map<String, Object> cache = new LinkedHashMap<>();
        // Only these page-cache keys are printed; a missing key is skipped.
        for (String key : new String[]{"startdate", "enddate", "breastdaytypedata", "VISIBLE_LIST", "UNVISIBLE_LIST",
                "vaLactationApplyTimes", "WTABM_CACHENONAPPLY", "singlePageId"}) {
            String value = view.getPageCache().get(key);
            if (value != null) {
                // Values starting with "[" are parsed as JSON arrays so they print as lists, not
                // strings.
                cache.put(key, value.startsWith("[") ? JSON.parse(value) : value);
            }
        }
        state.put("pageCache", cache);
        List<Map<String, Object>> forms = new ArrayList<>();
        for (FormShowParameter shown : view.getShownForms()) {
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("formId", shown.getFormId());
            form.put("caption", shown.getCaption());
            form.put("status", shown.getStatus());
            // The show type is followed by " in " and the target key when the form opens inside a
            // container.
            form.put("showType", shown.getOpenStyle().getShowType() + (shown.getOpenStyle().getTargetKey() == null ? ""
                    : " in " + shown.getOpenStyle().getTargetKey()));
            form.put("closeCallBack", shown.getCloseCallBack() == null ? null : shown.getCloseCallBack().getActionId());
            // The parameters are copied before decoding, so the show parameter's own values stay
            // as they were.
            Map<String, Object> custom = new LinkedHashMap<>(shown.getCustomParams());
            // VA_INFO_VO holds a base64-serialised object; it is deserialised and turned into JSON
            // so its fields are readable. The quota parameter is a JSON string and is parsed.
            custom.computeIfPresent("VA_INFO_VO", (key, value) -> JSON.toJSON(SerializationUtils.deSerializeFromBase64((String) value)));
            custom.computeIfPresent(VaApplyService.QUOTA_INFO, (key, value) -> JSON.parse((String) value));
            form.put("params", custom);
            forms.add(form);
        }
        state.put("shownForms", forms);
        return state;
    }

    /** A data object as a map (the given fields, or all): references as "name (id)", entry rows as lists of maps. */
    private static Map<String, Object> plain(DynamicObject dy, String... fields) {
        Map<String, Object> values = new LinkedHashMap<>();
        // With no field names every key of the object's values is listed, in the order its value
        // map gives them.
        for (String key : fields.length == 0 ? dy.getValues().keySet() : List.of(fields)) {
            Object value = dy.get(key);
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(plain(row)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                // A reference prints as "name (id)", or just its id when it has no name.
                value = ref.get("name") == null ? ref.get("id") : ref.getString("name") + " (" + ref.getLong("id") + ")";
            } else if (value instanceof LocaleString) {
                // Localised strings print as plain text.
                value = value.toString();
            }
            values.put(key, value);
        }
        return values;
    }

    /** The roster of a file over a period, day by day, as the rule operator hands it to the duration calculation. */
    public static List<Tuple<DutyShift, Shift>> dutyShifts(long attFileBoId, Date start, Date end) {
        BillShiftParam param = new BillShiftParam(attFileBoId, start, end);
        // fillShiftInfo fills the parameter in place, so its roster is read back from the same
        // object.
        new BillShiftService().fillShiftInfo(List.of(param));
        return param.getDutyShifts();
    }

    /** Plan, rule, rule entries and base settings for (attendance file, date, vacation type) triples. */
    private static String vaPlanRule(String[] args) throws ParseException {
        List<VaPlanRuleQuery> queries = new ArrayList<>();
        // Arguments are read as (file, date, type) triples from position 1; leftovers that do not
        // make a full triple are ignored. With seven arguments, positions 1-3 and 4-6 form two
        // queries.
        for (int i = 1; i + 2 < args.length; i += 3) {
            // The two following arguments are passed as null and the last as 0.
            queries.add(new VaPlanRuleQuery(Long.parseLong(args[i]), date(args[i + 1]), Long.parseLong(args[i + 2]), null, null, 0));
        }
        List<String> lines = new ArrayList<>();
        for (VaPlanRuleResp resp : new VaPlanQueryService().getVaPlanAndRule(queries)) {
            VaPlanRuleQuery query = resp.getQuery();
            lines.add("file " + query.getAttFileBoId() + " on " + day(query.getTargetDate()) + ", type " + query.getVaTypeId()
                    + ": plan " + version(resp.getPlanDy(), resp.getPlanEffectStart(), resp.getPlanEffectEnd())
                    + ", rule " + version(resp.getRuleDy(), resp.getRuleEffectStart(), resp.getRuleEffectEnd()));
            for (VaRuleCalInfo cal : resp.getVaRuleCalInfos()) {
                // Each rule entry prints with its vacation type name and the base setting in force
                // for it.
                lines.add("  rule entry " + cal.getRuleEntryCalDy().getLong("id") + " (" + cal.getRuleEntryCalDy().getString("vatype.name")
                        + "): base setting " + version(cal.getBaseSetDy(), cal.getBaseSetEffectStart(), cal.getBaseSetEffectEnd())
                        + (cal.getBaseSetDy() == null ? "" : ", unit " + cal.getBaseSetDy().getString("unit")));
            }
        }
        return String.join("\n", lines);
    }

    private static String version(DynamicObject dy, Date effectStart, Date effectEnd) {
        // A missing object prints "none"; a null end of validity prints "open".
        return dy == null ? "none" : dy.getString("name") + " (version " + dy.getLong("id") + ", in force "
                + day(effectStart) + ".." + (effectEnd == null ? "open" : day(effectEnd)) + ")";
    }

    /** The bills of a person (person=ID) or attendance file (file=ID) over a period, with real times from the roster. */
    private static String vaBillsTime(String[] args) throws ParseException {
        VaBillsWithTimeInfoParam param = new VaBillsWithTimeInfoParam();
        // The id is the text after the first "="; "file=42" gives 42.
        long id = Long.parseLong(args[1].substring(args[1].indexOf('=') + 1));
        // Any selector other than "person=" is taken as an attendance file id.
        if (args[1].startsWith("person=")) {
            param.setAttPersonId(id);
        } else {
            param.setAttFileBoId(id);
        }
        param.setStartDate(date(args[2]));
        param.setEndDate(date(args[3]));
        List<String> lines = new ArrayList<>();
        for (VaBillDto bill : new VaBillTimeService().getVaBills(param)) {
            for (VaBillEntryEntityDto entry : bill.getEntryEntities()) {
                String text = bill.getBillNo() + (bill.isNotLeave() ? " (lapsed)" : "") + " " + time(entry.getStartDate()) + " " + method(entry.getStartMethod()) + " - "
                        + time(entry.getEndDate()) + " " + method(entry.getEndMethod()) + ": ";
                // Entries whose special-type code is "A" and that carry sub-entries print their
                // slots instead of real times.
                if (entry.getVaSubEntryVoList() != null && "A".equals(entry.getSpecialVaType())) {
                    List<String> slots = new ArrayList<>();
                    entry.getVaSubEntryVoList().forEach(sub -> slots.add(slot(sub.getVaEntryDate(), sub.getStartDateTime(), sub.getEndDateTime())));
                    text += "lactation slots " + slots;
                } else {
                    // When a start or end lies on an off-plan shift, that fact replaces the real
                    // time.
                    text += "real " + (entry.isStartOffNonPlan() ? "off-plan shift" : time(entry.getRealStartDate())) + " - "
                            + (entry.isEndOffNonPlan() ? "off-plan shift" : time(entry.getRealEndDate()));
                }
                lines.add(text);
            }
        }
        return String.join("\n", lines);
    }

    /**
     * The bills of a person (person=ID) or attendance file (file=ID) whose duty (roster) dates meet START..END.
     * The bills are loaded one day either side, as a shift can reach into the next calendar day.
     */
    private static String vaBillsByDutyDate(String[] args) {
        VaBillQueryParam param = new VaBillQueryParam();
        List<Long> ids = List.of(Long.parseLong(args[1].substring(args[1].indexOf('=') + 1)));
        if (args[1].startsWith("person=")) {
            param.setAttPersonIds(ids);
        } else {
            param.setAttFileBoIds(ids);
        }
        LocalDate start = LocalDate.parse(args[2]);
        LocalDate end = LocalDate.parse(args[3]);
        // One day is added on each side of the period, so a leave on a shift crossing midnight is
        // loaded before the duty-date filter below.
        param.setStartDate(WTCDateUtils.toDate(start.minusDays(1)));
        param.setEndDate(WTCDateUtils.toDate(end.plusDays(1)));
        // Only bills in these three status codes are loaded.
        param.setBillStatus(List.of("D", "B", "C"));
        VaBillUnifyQueryService service = new VaBillUnifyQueryService(param);
        List<DynamicObject> loaded = service.getBillOfDefault();
        // The loaded bills are then narrowed to those whose duty dates meet START..END, so both
        // lists print for comparison.
        List<DynamicObject> onDuty = service.filterRealTimeByDutyDate(loaded, start, end);
        return "loaded: " + billNos(loaded) + "\non duty dates " + start + ".." + end + ": " + billNos(onDuty);
    }

    private static List<String> billNos(List<DynamicObject> bills) {
        List<String> billNos = new ArrayList<>();
        bills.forEach(bill -> billNos.add(bill.getString("billno")));
        return billNos;
    }

    /** The daily lactation slots of each entry of a stored bill, with the roster of its file. */
    public static String lactationSlots(long billId) {
        DynamicObject bill = stored("wtabm_vaapply", billId);
        List<String> lines = new ArrayList<>();
        // The stored bill is converted with an empty map, and only the first converted bill is
        // used.
        for (VaBillEntryEntityVo entry : new VaApplyQueryService().convertTo(List.of(bill), Map.of()).get(0).getEntryEntities()) {
            // The roster spans one day before the entry's start to one day after its end, so slots
            // on shifts crossing a day boundary can be placed.
            DutyShiftResponse shifts = ApplyUtil.getShift(List.of(entry.getAttFileBoid()),
                    WTCDateUtils.addDays(entry.getStartDate(), -1), WTCDateUtils.addDays(entry.getEndDate(), 1));
            lines.add("entry " + entry.getId() + ": " + slots(BreastfeedingLeaveService.generateBreastfeedingTimeRange(entry, shifts)));
        }
        return String.join("\n", lines);
    }

    private static List<String> slots(List<VaBillSubEntryVo> subEntries) {
        List<String> slots = new ArrayList<>();
        subEntries.forEach(sub -> slots.add(slot(sub.getVaEntryDate(), sub.getStartDateTime(), sub.getEndDateTime())));
        return slots;
    }

    /** A lactation slot: its day, start and end. */
    private static String slot(Date day, Date start, Date end) {
        return day(day) + " " + time(start) + " - " + time(end);
    }

    /** The stored bills of the same persons that may overlap the given stored bills, as value objects. */
    private static String overlapCandidates(String[] args) {
        List<DynamicObject> bills = new ArrayList<>();
        // Every argument from position 1 is a stored bill id; an unknown id stops the command.
        for (int i = 1; i < args.length; i++) {
            bills.add(stored("wtabm_vaapply", Long.parseLong(args[i])));
        }
        List<String> lines = new ArrayList<>();
        // The service looks up the stored bills that may overlap the given ones, returned as value
        // objects.
        for (VaBillVo bill : new VaApplyQueryService().queryHisBillForVa(bills)) {
            lines.add(bill.getBillNo() + " (person " + bill.getAttPersonId() + ", file " + bill.getAttFileBoId() + ")");
            for (VaBillEntryEntityVo entry : bill.getEntryEntities()) {
                lines.add("  entry " + entry.getId() + " type " + entry.getVaTypeId() + " " + time(entry.getStartDate()) + " "
                        + method(entry.getStartMethod()) + " - " + time(entry.getEndDate()) + " " + method(entry.getEndMethod())
                        + (entry.getBatchBillDy() == null ? "" : ", batch " + entry.getBatchBillDy().getString("billno"))
                        + (entry.getVaSubEntryVoList().isEmpty() ? "" : ", slots " + slots(entry.getVaSubEntryVoList())));
            }
        }
        return String.join("\n", lines);
    }

    private static String method(String value) {
        // A stored method value prints as its enum name; an unknown value, null included, comes
        // back unchanged.
        for (WtcTimeRangeBtnTypeEnum type : WtcTimeRangeBtnTypeEnum.values()) {
            if (type.value.equals(value)) {
                return type.name();
            }
        }
        return value;
    }

    private static String day(Date date) {
        // A new formatter is made on each call; a null date prints "-".
        return date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String time(Date date) {
        return date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /** The platform's apply attributes of the bill form (app, file permission entity), with the source of an import or the open API. */
    private static UnifyBillApplyAttr billApplyAttr(String mode) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", "wtabm_vaapply");
        // "import" and "openapi" set those source types; any other mode leaves the source null.
        applyAttr.setSourceType("import".equals(mode) ? BillSourceTypeEnum.IMPORT : "openapi".equals(mode) ? BillSourceTypeEnum.OPENAPI : null);
        return applyAttr;
    }

    /** A stored object (a bill) as the platform loads it for a page or an operation. */
    private static DynamicObject stored(String entity, long id) {
        // The bill is looked up by id in the store; only the first match is used.
        List<DynamicObject> found = DataStore.query(entity, new QFilter[]{new QFilter("id", "=", id)});
        if (found.isEmpty()) {
            throw new IllegalArgumentException("No " + entity + " " + id);
        }
        return found.get(0);
    }

    private static DynamicObject entryOf(DynamicObject bill, int seq) {
        // Entries are matched on their seq field, not on their position in the collection; no
        // match throws.
        return bill.getDynamicObjectCollection("entryentity").stream().filter(entry -> entry.getInt("seq") == seq).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No entry " + seq + " in bill " + bill.getLong("id")));
    }

    private static Object response(BillResponse response) {
        // Success with no messages prints "ok", success with messages "ok: [...]" and failure
        // "error: [...]".
        return response.isSuccess() && response.getMessage().isEmpty() ? "ok" : (response.isSuccess() ? "ok: " : "error: ") + response.getMessage();
    }

    private static Map<String, Object> applyTime(BillApplyTimeResult time) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("unit", time.getUnit());
        // stripTrailingZeros drops zero decimals and toPlainString prevents exponent form: 1.50
        // prints "1.5", and 10.00 strips to 1E+1 but prints "10".
        result.put("days", time.getValDay().stripTrailingZeros().toPlainString());
        result.put("hours", time.getValHour().stripTrailingZeros().toPlainString());
        List<String> days = new ArrayList<>();
        for (BillApplyDayTime day : time.getDayTimeDetails()) {
            days.add(WTCDateUtils.date2Str(day.getRosterDate(), "yyyy-MM-dd") + " " + day.getValDay().stripTrailingZeros().toPlainString()
                    + " d " + day.getValHour().stripTrailingZeros().toPlainString() + " h" + (day.getSatisfyDateRange() ? "" : " (outside the date range)"));
        }
        result.put("perDay", days);
        return result;
    }

    /**
     * Save: the whole bill check (entry times written onto the entries), then the quota's trial freeze; a passing bill is
     * stored. Mode "new": the bill is not yet stored, as a change bill when the change form first saves it.
     */
    private static Map<String, Object> save(long billId, String mode) {
        DynamicObject bill = stored("wtabm_vaapply", billId);
        // Mode "new" marks the bill as not loaded from the database, so the check treats it as a
        // first save.
        bill.getDataEntityState().setFromDatabase(!"new".equals(mode));
        UnifyBillApplyAttr applyAttr = billApplyAttr(mode);
        VaBillCheckService checkService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                new ArrayList<>(List.of(bill)), applyAttr);
        // The mode picks the check: import, open API, refresh, or the full check for any other
        // mode, the empty one included.
        BillResponse check = "import".equals(mode) ? checkService.checkAllForImp()
                : "openapi".equals(mode) ? checkService.checkAllForOpenApi()
                : "refresh".equals(mode) ? checkService.refresh() : checkService.checkAll();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("check", response(check));
        Map<Integer, String> times = new TreeMap<>();
        // Entry times are read after the check because the check writes them onto the entries; the
        // TreeMap prints them in seq order.
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            times.put(entry.getInt("seq"), entry.getString("entryvacationtype.name") + " " + entry.getBigDecimal("entryvatimeday")
                    .stripTrailingZeros().toPlainString() + " d " + entry.getBigDecimal("entryvatimehour").stripTrailingZeros().toPlainString()
                    + " h, unit " + entry.getString("entryunit") + subEntrySlots(entry));
        }
        result.put("entries", times);
        // A failed check, and any refresh, stop before the quota freeze and before storing.
        if (!check.isSuccess() || "refresh".equals(mode)) {
            return result;
        }
        List<String> quota = new ArrayList<>();
        // Every failure's messages are collected; the check's own operator is reused for the
        // freeze.
        for (BillResponse failure : VaBaseService.getInstance().invokeTryFrozenQuota(new ArrayList<>(List.of(bill)),
                checkService.getAutoOperator(), applyAttr)) {
            quota.addAll(failure.getMessage());
        }
        result.put("quota", quota.isEmpty() ? "ok" : quota);
        // Only with no quota failure message is the bill written to the store.
        if (quota.isEmpty()) {
            DataStore.save(bill);
            result.put("saved", bill.getString("billno"));
        }
        return result;
    }

    /** The sub-entry rows (lactation slots) the bill check wrote onto an entry, with their hours; empty when none. */
    private static String subEntrySlots(DynamicObject entry) {
        List<String> slots = new ArrayList<>();
        for (DynamicObject row : entry.getDynamicObjectCollection("vadetailentry")) {
            // The start prints as full date and time, the end only as HH:mm, since a slot lies
            // within one day.
            slots.add(time(row.getDate("vaentrystarttime")) + "-" + new SimpleDateFormat("HH:mm").format(row.getDate("vaentryendtime"))
                    + " " + row.getBigDecimal("vaentryapplytimehour").stripTrailingZeros().toPlainString() + " h");
        }
        return slots.isEmpty() ? "" : ", slots " + slots;
    }

    /**
     * An operation on a stored bill (submit, unsubmit, audit, the workflow's wfrejecttosubmit and wfauditnotpass) with
     * its quota call, passed the bill's operator as the operation does; the quota engine then consumes the
     * recalculation messages the operation published, as the queue's subscriber.
     */
    private static Map<String, Object> quotaOperation(String operation, long billId) {
        Map<String, Object> result = new LinkedHashMap<>();
        // A mutable list is used because the quota service receives the list itself.
        List<DynamicObject> bills = new ArrayList<>(List.of(stored("wtabm_vaapply", billId)));
        UnifyBillApplyAttr applyAttr = billApplyAttr("");
        // The quota call runs inside transaction, so a business exception undoes its store writes
        // and prints as "error: ...".
        result.put(operation, transaction(() -> VaBaseService.getInstance().invokeQuotaInterface(operation, bills,
                VaBaseService.getInstance().getVaAutoOperator(bills, applyAttr), applyAttr)));
        List<String> messages = new ArrayList<>();
        // Reading from 0 consumes every message published since the load, since load clears the
        // queue.
        for (Object message : consume(0)) {
            // Each message prints its bill number and how many entries it carries.
            messages.add(((BillApply) message).getBillNo() + ": " + ((BillApply) message).getEntryEntities().size() + " entries");
        }
        result.put("published", messages);
        result.put("ledger", ledger());
        return result;
    }

    /** Runs an operation in one transaction, as the platform does: "ok", or its error with the store's writes undone. */
    private static String transaction(Runnable operation) {
        // The snapshot returns an action that restores the store as it is now.
        Runnable rollback = DataStore.snapshot();
        try {
            operation.run();
            return "ok";
        } catch (KDBizException e) {
            rollback.run();
            return "error: " + e.getMessage();
        }
    }

    /** The quota engine as the subscriber of the recalculation queue: uses the bills of the messages published from FROM on. */
    private static List<Object> consume(int from) {
        List<Object> published = MQFactory.published("wtc_bill_incr_calc_queue");
        // The view starts at FROM, so callers pass the count taken before their operation to see
        // only its messages.
        published = published.subList(from, published.size());
        for (Object message : published) {
            // Each message becomes its own "USE" request holding one bill apply; a message that is
            // not a BillApply fails the cast.
            QTApplyReq useReq = new QTApplyReq();
            useReq.setOperateType("USE");
            useReq.setBillApplyList(new ArrayList<>(List.of((BillApply) message)));
            VAQuotaHelper.handleApplyReq(useReq);
        }
        return published;
    }

    /** The quota ledger: one line per quota line an entry drew from. */
    public static List<String> ledger() {
        List<String> rows = new ArrayList<>();
        // All ledger rows are listed, since the query has no filter.
        for (DynamicObject row : DataStore.query("wtp_qtledger", null)) {
            rows.add(row.getString("billno") + " entry " + row.getLong("entryid") + " quota line " + row.getLong("qtdetail") + ": "
                    + row.getBigDecimal("amount").stripTrailingZeros().toPlainString() + " " + row.getString("state"));
        }
        return rows;
    }

    /** The duration of one entry, step by step as the bill check runs it, which first sets each entry's own date. */
    private static Map<String, Object> vaTime(long billId, int seq) {
        DynamicObject bill = stored("wtabm_vaapply", billId);
        // The roster check runs on the whole bill first because it sets each entry's own date,
        // which the duration of one entry needs.
        new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, new ArrayList<>(List.of(bill)), billApplyAttr("")).checkRoster();
        // The service checks one entry of the bill, by seq, against the bill's attendance file,
        // without the attendance-file permission check.
        VaEntityCheckService service = VaEntityCheckService.createService(bill.getLong("attfile.id"), ApplyBillCheckEnum.VACATION,
                entryOf(bill, seq), false, billApplyAttr(""));
        // The span check is switched on so the time checks also test the application span.
        service.setCheckApplySpan(true);
        Map<String, Object> result = new LinkedHashMap<>();
        BillResponse response = service.checkBaseSetBaseInfo();
        result.put("baseSetting", response(response));
        // Each step runs only when the one before passed, and its result is recorded under its own
        // key.
        if (response.isSuccess()) {
            response = service.checkBeforeGenerateApplyTime();
            result.put("beforeTime", response(response));
        }
        if (response.isSuccess()) {
            BillApplyTimeResult time = service.generateApplyTime();
            result.put("time", applyTime(time));
            result.put("timeCheck", response(service.checkApplyTime(time)));
        }
        return result;
    }

    /** The remaining quota per vacation type for an entry of a bill (the quota form's numbers and text). */
    private static Map<String, Object> quotaRemain(long billId, int seq) {
        DynamicObject bill = stored("wtabm_vaapply", billId);
        Map<String, Object> result = new TreeMap<>();
        // Quota is fetched for the entry with the bill as context; the TreeMap sorts the type ids
        // as strings, so "10" prints before "9".
        new VaApplyService().getQuotaInfo(entryOf(bill, seq), true, billApplyAttr(""), ApplyBillCheckEnum.VACATION, bill).forEach((typeId, quota) ->
                result.put(String.valueOf(typeId), quota.getRemainTime() + " " + quota.getUnitStr() + " " + quota.getQuotaStr()));
        return result;
    }

    /** The overlap check of a bill as the save of the leave-entry form runs it: its own entries, then the stored bills. */
    private static Map<String, Object> overlap(long billId) {
        List<DynamicObject> bills = new ArrayList<>(List.of(stored("wtabm_vaapply", billId)));
        // The vacation types the extension exempts from overlap checks are passed in, so bills of
        // those types are not compared.
        VaRepeatExtensionParam param = new VaRepeatExtensionParam(bills, new UnifyBillApplyAttr(),
                VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes());
        // Whether overlaps are judged on start or end comes from the bill's operator.
        param.setUseStartOrEnd(VaBaseService.getInstance().getVaAutoOperator(bills, billApplyAttr("")).isUseStartOrEnd());
        VaBillRepeatService repeatService = new VaBillRepeatService();
        Map<String, Object> result = new LinkedHashMap<>();
        BillFailInfo staging = repeatService.checkStagingBillRepeat(param);
        // Errors are keyed by bill id; only this bill's are printed.
        result.put("ownEntries", staging.getErrorInfos().isEmpty() ? "ok" : staging.getErrorInfos().get(billId));
        // The stored bills are compared only when the bill's own entries do not overlap each
        // other.
        if (staging.getErrorInfos().isEmpty()) {
            BillFailInfo stored = repeatService.checkHisBillRepeat(param);
            result.put("storedBills", stored.getErrorInfos().isEmpty() ? "ok" : stored.getErrorInfos().get(billId));
        }
        return result;
    }

    public static Date date(String text) throws ParseException {
        // Only the two date patterns of toValue give a Date; other text makes the cast throw
        // ClassCastException.
        return (Date) toValue(text);
    }

    /** The mobile bill page (form wtabm_vaapply, app wtam) over the stored bill, its entry focused on the row. */
    public static AbstractFormView mobView(String billId, String focusRow) {
        AbstractFormDataModel model = new AbstractFormDataModel(stored("wtabm_vaapply", Long.parseLong(billId)));
        // The focused row must be a valid integer index; the page opens for editing in app "wtam"
        // with no parent.
        model.setEntryCurrentRowIndex("entryentity", Integer.parseInt(focusRow));
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("wtabm_vaapply");
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCustomParam("appId", "wtam");
        return new AbstractFormView(parameter, model, null);
    }

    /** The pickers of a row: the type picked, then the dates (yyyy-MM-dd, or yyyy-MM-ddTHH:mm for method 3). */
    private static Object mobPick(String billId, String row, String typeId, String start, String end,
                                  String startMethod, String endMethod) {
        AbstractFormView view = mobView(billId, row);
        VaApplyMobBusiness business = VaApplyMobBusiness.getInstance();
        // The row click is played first, so the type and date pickers act on that row.
        business.getEntryClickRowData(view);
        // The type picker receives a map carrying only the chosen id.
        business.setType("entryvacationtype", view, Map.of("id", typeId));
        Map<String, String> dates = new LinkedHashMap<>();
        dates.put("startmethod", startMethod);
        dates.put("endmethod", endMethod);
        // "T" becomes a space in both the date values and their display strings, giving
        // "yyyy-MM-dd HH:mm" for time-of-day methods.
        dates.put("startdate", start.replace('T', ' '));
        dates.put("enddate", end.replace('T', ' '));
        dates.put("startdatestr", start.replace('T', ' '));
        dates.put("enddatestr", end.replace('T', ' '));
        business.setSelectDates(view, dates);
        // The row is read back by its index, with only the fields the pickers set.
        return plain(view.getModel().getEntryEntity("entryentity").get(Integer.parseInt(row)), "entryvacationtype",
                "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entrystarttimetext", "entryendtimetext");
    }

    /** The detail page set up: the row texts, the bill header and the total-time labels. */
    private static Object mobSummary(String billId) {
        AbstractFormView view = mobView(billId, "0");
        VaApplyMobBusiness business = VaApplyMobBusiness.getInstance();
        DynamicObject bill = view.getModel().getDataEntity();
        // The entry rows' texts are set first, then the page's header and summary labels from row
        // 0.
        business.setApproEntity(bill, view.getModel());
        business.setVaApproInfo(bill, view, 0);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("billheader", ((Label) view.getControl("billheader")).getText());
        List<Object> labels = new ArrayList<>();
        ((Container) view.getControl("vasumflex")).getAddedControls().values().forEach(panel ->
                ((List<?>) panel.get("items")).forEach(label -> labels.add(((Map<?, ?>) label).get("name"))));
        out.put("vasumflex", labels);
        List<Object> rows = new ArrayList<>();
        bill.getDynamicObjectCollection("entryentity").forEach(entry -> rows.add(plain(entry, "seqtext",
                "entryvacationtype", "entrystarttimetext", "entryendtimetext", "entryapplytimetext")));
        out.put("rows", rows);
        return out;
    }

    /** The checks before the operation, each on its own event: passed, or cancelled with what the page said. */
    private static Object mobCheck(String billId, String operation) {
        AbstractFormView view = mobView(billId, "0");
        VaApplyMobBusiness business = VaApplyMobBusiness.getInstance();
        AbstractMobFormPlugin plugin = new AbstractMobFormPlugin();
        plugin.setView(view);
        DynamicObject bill = view.getModel().getDataEntity();
        Map<String, Object> out = new LinkedHashMap<>();
        // Each check gets a fresh event, so one cancellation does not carry into the next.
        mobCheck(out, "bill status (" + operation + ")", view, args -> business.billStatusCheck(operation, bill, args, view));
        mobCheck(out, "must-input", view, args -> business.validateMustInput(args, view));
        mobCheck(out, "handover pair", view, args -> business.valiteHandMust(args, view));
        // The file-version check returns true when it passes, so the event is cancelled when it
        // returns false.
        mobCheck(out, "attendance file version", view, args -> args.setCancel(!business.handleCheckAttFileVersion(plugin, null)));
        out.put("isneedhand", bill.getBoolean("isneedhand"));
        out.put("attfilebasef7", bill.getLong("attfilebasef7.id"));
        return out;
    }

    private static void mobCheck(Map<String, Object> out, String name, AbstractFormView view,
                                 Consumer<BeforeDoOperationEventArgs> check) {
        // Counts are taken before the check, so only what this check added is printed.
        int notes = view.getNotifications().size();
        int confirms = view.getConfirms().size();
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate());
        check.accept(args);
        // New notifications come first, then new confirmations, joined into one text.
        List<String> said = new ArrayList<>(view.getNotifications().subList(notes, view.getNotifications().size()));
        said.addAll(view.getConfirms().subList(confirms, view.getConfirms().size()));
        out.put(name, (args.isCancel() ? "cancelled" : "passed") + (said.isEmpty() ? "" : ": " + String.join(" ", said)));
    }

    /** A bill number from the bill entity's code rule, set on the bill. */
    private static Object mobBillNo(String billId) {
        DynamicObject bill = mobView(billId, "0").getModel().getDataEntity();
        // The number is generated from the bill entity's code rule and written onto the bill's
        // "billno" field.
        VaApplyMobBusiness.getInstance().generateOneCodeRule("billno", "wtabm_vaapply", bill);
        // The rule's current sequence is read back from the store to show it advanced; the first
        // rule for the entity is used.
        return "billno: " + bill.getString("billno") + ", rule sequence now "
                + DataStore.query("bos_coderule", new QFilter[]{new QFilter("entity", "=", "wtabm_vaapply")}).get(0).getLong("currentseq");
    }

    /** The user opens the change form from the bill: the user's own modify lock on it is released first. */
    private static Object mobReleaseLock(String billId, long userId) {
        // The current user is set before the page is opened, since locks are released for that
        // user only.
        RequestContext.get().setCurrUserId(userId);
        AbstractFormView view = mobView(billId, "0");
        VaApplyMobBusiness.getInstance().showVaUpdateAppro(view);
        Map<String, Object> out = new LinkedHashMap<>();
        List<String> locks = new ArrayList<>();
        // The locks still in the store are listed after the release, showing which were kept.
        DataStore.query("bos_datalock", null).forEach(lock -> locks.add("bill " + lock.getString("objectid") + " "
                + lock.getString("operationkey") + " by user " + lock.getLong("user")));
        out.put("locks left", locks);
        // Every shown form is written under the same key, so only the last one stays in the
        // output.
        view.getShownForms().forEach(form -> out.put("shown", form.getFormId() + " " + form.getCustomParams()));
        return out;
    }

    /** Runs an upgrade task as the platform's scheduler would and gives the rows it changed. */
    private static List<String> upgrade(String task) {
        AbstractWtcTaskUpgrade upgrade;
        switch (task) {
            case "VaApplyBillUpgradeImpl":
                upgrade = new VaApplyBillUpgradeImpl();
                break;
            case "VaBreastfeedingUpgradeImpl":
                upgrade = new VaBreastfeedingUpgradeImpl();
                break;
            case "VaApplyBillOriginalIdUpgradeImpl":
                upgrade = new VaApplyBillOriginalIdUpgradeImpl();
                break;
            default:
                throw new IllegalArgumentException("Unknown upgrade task: " + task);
        }
        // Database rows and store bills are snapshotted before and after the task; rows present
        // before are removed, leaving rows that are new or whose values changed. A deleted row
        // does not appear.
        List<String> before = snapshot();
        upgrade.execute();
        List<String> changed = snapshot();
        changed.removeAll(before);
        return changed;
    }

    private static List<String> snapshot() {
        List<String> rows = new ArrayList<>();
        for (String table : new String[]{"t_wtabm_vaapply", "t_wtabm_vaapplyentry"}) {
            // Every row of both tables is read; column labels are lower-cased so rows compare the
            // same whatever case the database returns.
            DB.query(DBRoute.of("wtc"), "select * from " + table, null, resultSet -> {
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                        row.put(resultSet.getMetaData().getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                    }
                    rows.add(table + " " + row);
                }
                return null;
            });
        }
        // The store's bills are listed with id and original id, since they are not in the database
        // tables.
        for (DynamicObject bill : DataStore.query("wtabm_vaapply", null)) {
            rows.add("wtabm_vaapply id=" + bill.getLong("id") + " originalid=" + bill.getLong("originalid"));
        }
        return rows;
    }

    private static Map<String, Object> params(String[] args, int from) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = from; i < args.length; i++) {
            // Only the first "=" splits, so "a=b=c" gives key "a" and value "b=c", and a bare
            // "flag" gives an empty value; a repeated key keeps its first position but takes the
            // last value.
            String[] pair = args[i].split("=", 2);
            params.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return params;
    }

    /** The workflow engine's execution of a bill: its entity, business key and the plug-in's parameters. */
    public static AgentExecution execution(String entityNumber, String businessKey, Map<String, Object> params) {
        // The execution answers only the three calls the condition plug-in is shown to make, with
        // the values given.
        return new AgentExecution() {
            @Override
            public Map<String, Object> getCurrentWFPluginParams() {
                return params;
            }

            @Override
            public String getEntityNumber() {
                return entityNumber;
            }

            @Override
            public String getBusinessKey() {
                return businessKey;
            }
        };
    }

    /**
     * Turns a JSON object into a dynamic object: nested objects are references (an object with "$entity"
     * is the stored object of that entity with the same id), arrays are entry rows, date strings are dates.
     */
    private static DynamicObject toDynamicObject(String entity, JSONObject json) throws ParseException {
        // An object with "$entity" is a reference: a stored object of that entity and id is reused
        // as it is, otherwise a new object of that entity is built from the rest of the fields.
        if (json.containsKey("$entity")) {
            String refEntity = json.getString("$entity");
            List<DynamicObject> stored = DataStore.query(refEntity, new QFilter[]{new QFilter("id", "=", json.getLong("id"))});
            if (!stored.isEmpty()) {
                return stored.get(0);
            }
            entity = refEntity;
        }
        // The type comes from the entity name; a nested object is typed by its field key, unless
        // it names its own entity through "$entity".
        DynamicObject dy = new DynamicObject(DataStore.type(entity));
        for (Map.Entry<String, Object> field : json.entrySet()) {
            String key = field.getKey();
            Object value = field.getValue();
            // "$" keys are markers, not fields.
            if (key.startsWith("$")) {
                continue;
            }
            if (value instanceof JSONObject) {
                dy.set(key, toDynamicObject(key, (JSONObject) value));
            } else if (value instanceof JSONArray) {
                // An array fills the entry collection of that field, each row built as an object
                // typed by the field key; every element must be a JSON object.
                DynamicObjectCollection rows = dy.getDynamicObjectCollection(key);
                for (Object row : (JSONArray) value) {
                    rows.add(toDynamicObject(key, (JSONObject) row));
                }
            } else {
                // Numbers and strings go through toValue, so whole numbers become Long and date
                // strings Dates.
                dy.set(key, toValue(value));
            }
        }
        return dy;
    }

    /** The batch bill form (wtabm_batchvaapply) over a stored batch bill, opened for editing. */
    public static AbstractFormView batchBillView(long billId) {
        DynamicObject bill = stored("wtabm_batchvaapply", billId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtabm_batchvaapply");
        parameter.setStatus(OperationStatus.EDIT);
        // The batch form opens in app "wtabm", not the "wtam" of the single bill form.
        parameter.setCustomParam("appId", "wtabm");
        // The org and admin-org properties are declared on the bill's type, with captions, before
        // the view is built.
        bill.getDataEntityType().getProperties().declare("org", "组织");
        bill.getDataEntityType().getProperties().declare("adminorg", "管理组织");
        return new AbstractFormView(parameter, new AbstractFormDataModel(bill), null);
    }

    /** The batch checker of a batch bill, as the batch form's plug-in makes one per check. */
    public static BatchVaCheckService batchChecker(DynamicObject bill) {
        // The checker is built per bill from its org and admin-org ids, as the form's plug-in
        // builds one per check.
        return new BatchVaCheckService("wtabm", "wtabm_batchvaapply", bill.getLong("org.id"), bill.getLong("adminorg.id"));
    }

    /**
     * The batch form's leave dialog (wtabm_batchvainfo) on row ROW of the bill, or "new" for an empty one. The host
     * plays the batch form's plug-in: it passes the row and the bill, the count and date span of the other rows,
     * and plays the dialog's "ensure" operation (the batch check of the dialog, whose computed times it writes to the
     * person rows). Edits: vacationtype=ID, startdate=, enddate=, startmethod=, endmethod=, files=BOID,BOID.
     */
    public static AbstractFormView batchDialog(AbstractFormView billView, int row, Map<String, Object> edits) throws ParseException {
        DynamicObject bill = billView.getModel().getDataEntity();
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // The edit form is requested for an existing row, the new one for -1.
        FormShowParameter parameter = BatchVaApplyService.INSTANCE.getBatchVaInfoForm(row >= 0);
        DynamicObject info = new DynamicObject(DataStore.type("wtabm_batchvainfo"));
        // These fields are set explicitly to null so the dialog starts with every one present but
        // empty.
        for (String field : new String[]{"vacationtype", "startmethod", "endmethod", "startdate", "enddate", "owndate",
                "isdisposable", "entryparentid", "applytimetxt"}) {
            info.set(field, null);
        }
        info.set("org", bill.get("org"));
        info.set("ischangebill", bill.getBoolean("ischangebill"));
        info.set("isfromdb", row >= 0);
        Date min = null;
        Date max = null;
        // The earliest start and latest end are taken over every row except the one edited, so its
        // own dates do not bound the dialog's range.
        for (int index = 0; index < rows.size(); index++) {
            if (index != row) {
                Date start = rows.get(index).getDate("startdate");
                Date end = rows.get(index).getDate("enddate");
                // A row with a null date does not replace a known bound, but an unset bound takes
                // whatever the row has, null included.
                min = min == null || start != null && start.before(min) ? start : min;
                max = max == null || end != null && end.after(max) ? end : max;
            }
        }
        // The count excludes the row being edited: five rows with row 2 open give 4, five rows and
        // "new" give 5.
        info.set("countvaentry", rows.size() - (row >= 0 ? 1 : 0));
        info.set("minvadate", min);
        info.set("maxvadate", max);
        if (row >= 0) {
            parameter.setCustomParam("entryCurrentRowIndex", row);
            // The whole bill is passed serialised, with the row index, so the edit init can read
            // the row.
            parameter.setCustomParam("sourcedataentity", SerializationUtils.serializeToBase64(bill));
            info.set("parentid", rows.get(row).getLong("entryparent"));
            // One person row is added with only the entry id; the other fields are set to null so
            // they exist on it.
            DynamicObject person = info.getDynamicObjectCollection("entryentity").addNew();
            for (String field : new String[]{"attfilebasef7", "personid", "attfile", "unit", "vatimeday", "vatimehour"}) {
                person.set(field, null);
            }
            person.set("entryid", rows.get(row).getLong("id"));
        }
        // The dialog is recorded as shown from the bill page, which becomes its parent.
        billView.showForm(parameter);
        AbstractFormView dialog = new AbstractFormView(parameter, new AbstractFormDataModel(info), billView);
        // The "ensure" handler is registered before init and edits, so any ensure run by the
        // service below reaches batchEnsure.
        dialog.onOperation("ensure", option -> batchEnsure(dialog, bill, row));
        if (row >= 0) {
            // Only an existing row is initialised from the bill; a new dialog stays empty until
            // the edits.
            new BatchVaInfoService().initEditVaInfoForm(dialog);
        }
        IDataModel model = dialog.getModel();
        for (Map.Entry<String, Object> edit : edits.entrySet()) {
            String value = edit.getValue().toString();
            // "files" replaces all person rows with one row per attendance file boid, each tied to
            // that file's current version and person and given a new entry id; a boid with no
            // current version makes get(0) throw.
            if ("files".equals(edit.getKey())) {
                model.deleteEntryData("entryentity");
                for (String boid : value.split(",")) {
                    DynamicObject file = DataStore.query("wtp_attfilebase", new QFilter[]{new QFilter("boid", "=", Long.parseLong(boid)),
                            new QFilter("iscurrentversion", "=", Boolean.TRUE)}).get(0);
                    int personRow = model.createNewEntryRow("entryentity");
                    model.setValue("entryid", ID.genLongId(), personRow);
                    model.setValue("attfilebasef7", file.getLong("id"), personRow);
                    model.setValue("attfile", Long.parseLong(boid), personRow);
                    model.setValue("personid", file.getLong("attperson.id"), personRow);
                }
            } else if (edit.getKey().endsWith("date")) {
                model.setValue(edit.getKey(), toValue(value));
            } else {
                model.setValue(edit.getKey(), "vacationtype".equals(edit.getKey()) ? Long.parseLong(value) : value);
            }
        }
        return dialog;
    }

    /** The dialog's "ensure" operation: checks the dialog's persons against the bill and writes their times. */
    private static void batchEnsure(AbstractFormView dialog, DynamicObject bill, int row) {
        DynamicObject info = dialog.getModel().getDataEntity();
        // The dialog's persons are checked against the bill under the "ensure" key, with the row
        // index of the edit or -1.
        BatchBillCheckResult result = batchChecker(bill).checkBatchVaInfo(info, bill, row, "ensure");
        // The result is cached as JSON under "ensure"; batchDialogCommand reads it to decide
        // whether to write back.
        dialog.getPageCache().put("ensure", JSON.toJSONString(batchResult(result)));
        for (DynamicObject leaveBill : result.getData()) {
            DynamicObject entry = leaveBill.getDynamicObjectCollection("entryentity").get(0);
            for (DynamicObject person : info.getDynamicObjectCollection("entryentity")) {
                // A checked leave bill's id matches a person's entry id; only matched persons
                // receive unit and times from the bill's first entry.
                if (person.getLong("entryid") == leaveBill.getLong("id")) {
                    person.set("unit", entry.get("entryunit"));
                    person.set("vatimeday", entry.get("entryvatimeday"));
                    person.set("vatimehour", entry.get("entryvatimehour"));
                }
            }
        }
    }

    /**
     * Opens the leave dialog on a row (or "new"), applies the edits, refreshes its time, runs the date rule and,
     * when the rule and the check pass, writes the dialog back to the bill (new rows for "new") and fills the rows
     * and the summary as the batch form does.
     */
    private static Map<String, Object> batchDialogCommand(String[] args) throws ParseException {
        AbstractFormView billView = batchBillView(Long.parseLong(args[1]));
        // "new" becomes row -1 for every helper below.
        int row = "new".equals(args[2]) ? -1 : Integer.parseInt(args[2]);
        // Every row is filled first, as the batch form does when it opens, so the rows carry their
        // dates before the dialog reads them.
        batchRowsAndSummary(billView, -1);
        AbstractFormView dialog = batchDialog(billView, row, params(args, 3));
        BatchVaApplyService.INSTANCE.refreshVaTime(dialog);
        BillResponse rule = new BatchVaInfoService().checkDateRule(dialog.getModel());
        Map<String, Object> result = new LinkedHashMap<>();
        DynamicObject info = dialog.getModel().getDataEntity();
        Map<String, Object> shown = new LinkedHashMap<>();
        for (String field : new String[]{"vacationtype", "startdate", "enddate", "startmethod", "endmethod", "countvaentry",
                "minvadate", "maxvadate", "applytimetxt"}) {
            Object value = info.get(field);
            // References print by name and dates as yyyy-MM-dd.
            shown.put(field, value instanceof DynamicObject ? info.getString(field + ".name") : value instanceof Date
                    ? WTCDateUtils.date2Str((Date) value, "yyyy-MM-dd") : value);
        }
        List<String> persons = new ArrayList<>();
        for (DynamicObject person : info.getDynamicObjectCollection("entryentity")) {
            persons.add(person.getString("attfilebasef7.textname") + " file " + person.getLong("attfile.id") + ": "
                    + person.get("vatimeday") + " day(s) / " + person.get("vatimehour") + " h, unit " + person.get("unit"));
        }
        shown.put("persons", persons);
        CustomControl timeRange = dialog.getControl("wtctimerange");
        // The time-range control's arguments are printed only when it holds a model.
        if (timeRange.getData() != null) {
            shown.put("timerange", ((WtcTimeRangeModel) timeRange.getData()).getArgs());
        }
        result.put("dialog", shown);
        result.put("date rule", rule.isSuccess() ? "ok" : rule.getMessage());
        // The check result is read from where batchEnsure cached it; it is null when ensure did
        // not run.
        String ensure = dialog.getPageCache().get("ensure");
        result.put("check", ensure == null ? null : JSON.parse(ensure));
        // The dialog is written back only when the date rule passed, ensure ran and no row failed;
        // the touched row, or every row for "new", is then refilled.
        if (rule.isSuccess() && ensure != null && JSON.parseObject(ensure).getJSONArray("failDataIds").isEmpty()) {
            batchWriteBack(billView, info, row);
            result.putAll(batchRowsAndSummary(billView, row));
        }
        return result;
    }

    /** The batch form's write-back of the dialog: bill field <- dialog field, into the row (or new rows). */
    private static void batchWriteBack(AbstractFormView billView, DynamicObject info, int row) {
        DynamicObjectCollection rows = billView.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection persons = info.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < persons.size(); index++) {
            DynamicObject person = persons.get(index);
            // For "new" each person adds a row carrying its entry id; for an existing row every
            // person writes into that same row.
            DynamicObject billRow = row >= 0 ? rows.get(row) : rows.addNew();
            if (row < 0) {
                billRow.set("id", person.getLong("entryid"));
            }
            DynamicObjectCollection subRows = billRow.getDynamicObjectCollection("subentryentity");
            // The first sub-row is reused, or one is added when there is none.
            DynamicObject subRow = subRows.isEmpty() ? subRows.addNew() : subRows.get(0);
            BatchVaPropertyHelper.getBillModelPropertyMap().forEach((billField, infoField) -> {
                // A dialog field the person row has is taken from it; otherwise from the dialog's
                // header.
                Object value = person.containsProperty(infoField) ? person.get(infoField) : info.get(infoField);
                // These five bill fields live on the row itself; every other mapped field goes to
                // the sub-row.
                boolean onRow = List.of("attfilebasef7", "attfilename", "startdate", "enddate", "unit").contains(billField);
                (onRow ? billRow : subRow).set(billField, value);
            });
        }
    }

    /** Fills the rows (one row, or all for -1) from their leave data and refreshes the summary. */
    private static Map<String, Object> batchRowsAndSummary(AbstractFormView billView, int row) {
        // Leave data is filled before date data, and the summary is refreshed last from the filled
        // rows.
        BatchVaApplyService.INSTANCE.fillVaEntryInfo(billView, row);
        BatchVaApplyService.INSTANCE.fillVaEntryDateInfo(billView, row);
        BatchVaApplyService.INSTANCE.refreshVaInfoSummary(billView);
        Map<String, Object> result = new LinkedHashMap<>();
        List<String> rows = new ArrayList<>();
        for (DynamicObject entry : billView.getModel().getEntryEntity("entryentity")) {
            rows.add(entry.getString("attfilename") + " " + entry.getString("vacationtypelist.fbasedataid.name") + " "
                    + entry.getString("startdateshowstr") + " ~ " + entry.getString("enddateshowstr") + ": "
                    + entry.get("applytime") + (entry.getBoolean("isnotleave") ? " (lapsed)" : "")
                    + " [person " + entry.getLong("personid.id") + ", file " + entry.getLong("attfile") + "]");
        }
        result.put("rows", rows);
        DynamicObject bill = billView.getModel().getDataEntity();
        // The summary labels are printed together with the bill's day and hour totals.
        result.put("summary", ((Label) billView.getControl("labelsumperson")).getText() + "; "
                + ((Label) billView.getControl("labelsumtime")).getText() + " (" + bill.get("totaltimeinday") + " days, "
                + bill.get("totaltimeinhour") + " hours)");
        return result;
    }

    /** Lapses a row of the batch bill, then refreshes that row and the summary. */
    private static Map<String, Object> batchLapse(long billId, int row) {
        AbstractFormView billView = batchBillView(billId);
        // The lapse acts on the model and row object; then every row is refilled, not only the
        // lapsed one.
        BatchVaApplyService.INSTANCE.loseEfficacyEntry(billView.getModel(), billView.getModel().getEntryEntity("entryentity").get(row), row);
        return batchRowsAndSummary(billView, -1);
    }

    /** A batch check result: the failure messages, the failed rows' ids and each checked bill's time. */
    public static Map<String, Object> batchResult(BatchBillCheckResult result) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("failMessages", result.getFailMessages());
        shown.put("failDataIds", result.getFailDataIds());
        List<String> bills = new ArrayList<>();
        for (DynamicObject bill : result.getData()) {
            // Each checked bill prints one line per entry with its person, type and times.
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                bills.add(bill.getLong("id") + " " + bill.getString("personid.name") + " " + entry.getString("entryvacationtype.name")
                        + ": " + entry.get("entryvatimeday") + " day(s) / " + entry.get("entryvatimehour") + " h");
            }
        }
        shown.put("bills", bills);
        return shown;
    }

    /** The batch form's checks before save or submit: the data rule, then the batch check of every row. */
    private static Map<String, Object> batchCheck(long billId, String opKey) {
        DynamicObject bill = batchBillView(billId).getModel().getDataEntity();
        Map<String, Object> result = new LinkedHashMap<>();
        // The batch check runs only when the bill's data rule passes.
        BillResponse rule = BatchVaApplyService.INSTANCE.checkDataRule(bill);
        result.put("data rule", rule.isSuccess() ? "ok" : rule.getMessage());
        if (rule.isSuccess()) {
            result.putAll(batchResult(batchChecker(bill).checkBatchApply(bill, opKey)));
        }
        return result;
    }

    /**
     * Quota operations on a batch bill in turn (submit, unsubmit, audit ...); after each, the quota engine
     * consumes what the operation published, as the queue's subscriber. Prints each outcome and the ledger.
     */
    private static Map<String, Object> batchQuota(long billId, String... opKeys) {
        List<String> outcomes = new ArrayList<>();
        for (String opKey : opKeys) {
            // The bill is loaded again for each operation, so each one sees the store as the
            // previous operation left it.
            DynamicObject bill = batchBillView(billId).getModel().getDataEntity();
            // The queue size before the operation lets consume pick up only the messages this
            // operation published.
            int before = MQFactory.published("wtc_bill_incr_calc_queue").size();
            outcomes.add(opKey + ": " + transaction(() -> batchChecker(bill).invokeQuotaInterface(new DynamicObject[]{bill}, opKey)));
            for (Object message : consume(before)) {
                outcomes.add("published " + ((BillApply) message).getBillNo() + " " + ((BillApply) message).getId());
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("operations", outcomes);
        result.put("ledger", ledger());
        return result;
    }

    /** The check of a change of the batch bill, on one row (CHANGE_INDEX) or on all (-1). */
    private static Map<String, Object> batchChange(long billId, int changeIndex, String opKey) {
        DynamicObject bill = batchBillView(billId).getModel().getDataEntity();
        // The change check runs on one row or on all for -1, under the given operation key.
        return batchResult(batchChecker(bill).checkChange(bill, changeIndex, opKey));
    }

    private static Object toValue(Object value) throws ParseException {
        // The JSON parser gives small whole numbers as Integer; widening them to Long matches the
        // long id fields.
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String text = (String) value;
            // A date alone parses as midnight of that day.
            if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            }
            // A date-time needs seconds; other strings, such as one with a single-digit month,
            // stay strings, and other types pass unchanged.
            if (text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
            }
        }
        return value;
    }
}
