package example;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.DataStore;
import kd.bos.workflow.api.AgentExecution;
import kd.wtc.wtabm.business.ext.OnCalVaApplyTimeEventExtImpl;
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
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The example host: plays the platform's part. It loads a data file into the store and the database,
 * then runs one entry point of the module the way the platform would, and prints the result.
 * <p>
 * Usage: ExampleHost DATA_FILE COMMAND [ARGS...]
 */
public class ExampleHost {

    private static final String[] DDL = {"/wtabm-ddl.sql", "/wtp-ddl.sql"};

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Usage: ExampleHost DATA_FILE COMMAND [ARGS...]");
            return;
        }
        load(Path.of(args[0]));
        Object result = run(Arrays.copyOfRange(args, 1, args.length));
        System.out.println(result instanceof String ? result : JSON.toJSONString(result,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat));
    }

    /**
     * Loads a data file: entity name -> array of objects, and the keys "$sql" (statements run after the
     * DDL) and "$plugins" (extension interface name -> plug-in class names).
     */
    public static void load(Path dataFile) throws IOException, ParseException {
        DataStore.clear();
        WTCPluginProxyFactory.clear();
        DB.executeScript("DROP ALL OBJECTS");
        for (String ddl : DDL) {
            try (InputStream in = ExampleHost.class.getResourceAsStream(ddl)) {
                DB.executeScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        JSONObject data = JSON.parseObject(Files.readString(dataFile));
        for (String entity : data.keySet()) {
            if (entity.startsWith("$")) {
                continue;
            }
            for (Object item : data.getJSONArray(entity)) {
                DataStore.save(toDynamicObject(entity, (JSONObject) item));
            }
        }
        JSONArray sql = data.getJSONArray("$sql");
        for (int i = 0; sql != null && i < sql.size(); i++) {
            DB.execute(DBRoute.of("wtc"), sql.getString(i), null);
        }
        JSONObject plugins = data.getJSONObject("$plugins");
        if (plugins != null) {
            for (String extension : plugins.keySet()) {
                for (Object className : plugins.getJSONArray(extension)) {
                    try {
                        WTCPluginProxyFactory.register(extension, Class.forName(className.toString()).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Plug-in class not found: " + className, e);
                    }
                }
            }
        }
    }

    /** Runs one command and gives its printable result. */
    public static Object run(String... args) throws Exception {
        String command = args[0];
        switch (command) {
            case "wf-condition":
                return new LeaveAuditConditionPlugin().hasTrueCondition(execution(args[1], args[2], params(args, 3)));
            case "upgrade":
                return upgrade(args[1]);
            case "rename-vatype":
                kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent event = VaApplyExtHelper.onRenameVaTypeEvent(null,
                        Long.parseLong(args[1]), args[2], new VaQuotaResInfo(args[3], args[4], args[5], args[6]));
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
                return new TreeMap<>(new OnCalVaApplyTimeEventExtImpl(Long.parseLong(args[1]), null, null,
                        dutyShifts(Long.parseLong(args[1]), date(args[2]), date(args[3])), null, null).getRosterShiftDtoMap());
            default:
                throw new IllegalArgumentException("Unknown command: " + command);
        }
    }

    /** The roster of a file over a period, day by day, as the rule operator hands it to the duration calculation. */
    public static List<Tuple<DutyShift, Shift>> dutyShifts(long attFileBoId, Date start, Date end) {
        DutyShiftResponse response = ApplyUtil.getShift(List.of(attFileBoId), start, end);
        List<Tuple<DutyShift, Shift>> days = new ArrayList<>();
        for (Date day : WTCDateUtils.getDateRange(start, end)) {
            response.getDutyShift(attFileBoId, day).ifPresent(dutyShift ->
                    days.add(new Tuple<>(dutyShift, response.getCurrShiftHis(attFileBoId, day).orElse(null))));
        }
        return days;
    }

    public static Date date(String text) throws ParseException {
        return (Date) toValue(text);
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
        List<String> before = snapshot();
        upgrade.execute();
        List<String> changed = snapshot();
        changed.removeAll(before);
        return changed;
    }

    private static List<String> snapshot() {
        List<String> rows = new ArrayList<>();
        for (String table : new String[]{"t_wtabm_vaapply", "t_wtabm_vaapplyentry"}) {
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
        for (DynamicObject bill : DataStore.query("wtabm_vaapply", null)) {
            rows.add("wtabm_vaapply id=" + bill.getLong("id") + " originalid=" + bill.getLong("originalid"));
        }
        return rows;
    }

    private static Map<String, Object> params(String[] args, int from) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = from; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            params.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return params;
    }

    /** The workflow engine's execution of a bill: its entity, business key and the plug-in's parameters. */
    public static AgentExecution execution(String entityNumber, String businessKey, Map<String, Object> params) {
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
        if (json.containsKey("$entity")) {
            String refEntity = json.getString("$entity");
            List<DynamicObject> stored = DataStore.query(refEntity, new kd.bos.orm.query.QFilter[]{
                    new kd.bos.orm.query.QFilter("id", "=", json.getLong("id"))});
            if (!stored.isEmpty()) {
                return stored.get(0);
            }
            entity = refEntity;
        }
        DynamicObject dy = new DynamicObject(DataStore.type(entity));
        for (Map.Entry<String, Object> field : json.entrySet()) {
            String key = field.getKey();
            Object value = field.getValue();
            if (key.startsWith("$")) {
                continue;
            }
            if (value instanceof JSONObject) {
                dy.set(key, toDynamicObject(key, (JSONObject) value));
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection rows = dy.getDynamicObjectCollection(key);
                for (Object row : (JSONArray) value) {
                    DynamicObject rowDy = toDynamicObject(key, (JSONObject) row);
                    rows.add(rowDy);
                }
            } else {
                dy.set(key, toValue(value));
            }
        }
        return dy;
    }

    private static Object toValue(Object value) throws ParseException {
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            }
            if (text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
            }
        }
        return value;
    }
}
