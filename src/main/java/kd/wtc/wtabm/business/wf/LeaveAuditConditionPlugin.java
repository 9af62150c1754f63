/*
 * Decides a workflow condition: whether this leave bill pushes any calendar year's days of one
 * configured vacation type past a limit. The plugin parameters supply the type number and the
 * limit, with defaults when they are absent. The bill's matching entries are grouped by the first
 * day of the year in which each starts. Each year's total is then added to the days already
 * recorded in the database for the same attendance file and type. The condition is true as soon as
 * one year's sum is above the limit.
 */
package kd.wtc.wtabm.business.wf;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

/**
 * 休假工作流规则插件：判断某一类假期的年度休假天数是否超过配置的最大值
 * <p>
 * 参数如下：
 * billType     假期类型的number（wtbd_vacationtype）
 * applyCnt     某年度最大值，默认为5
 * <p>
 */
public class LeaveAuditConditionPlugin implements IWorkflowPlugin {

    private static final Log LOG = LogFactory.getLog(LeaveAuditConditionPlugin.class);
    /**
     * Sums the entry days of bills with status 'C' whose entry start date falls in the half-open
     * range [year start, next year start). SUM yields a NULL row when nothing matches, so the
     * reader maps null to zero.
     */
    private static final String SQL = "select sum(t.fvatimeday) as day from t_wtabm_vaapply t2 " +
            "left join t_wtabm_vaapplyentry t on t2.fid = t.fid " +
            "where t2.fattfileid = ? and t2.fbillstatus = 'C'  and t.fstartdate >= ? and t.fstartdate < ? and t.fvacationtypeid = ?";

    /**
     * Any failure becomes false rather than propagating, for example a non-numeric business key or
     * a failed lookup. A broken configuration therefore lets the workflow take the other branch.
     */
    @Override
    public boolean hasTrueCondition(AgentExecution execution) {
        try {
            return hasTrueConditionInner(execution);
        } catch (Exception e) {
            LOG.warn("休假工作流规则插件异常", e);
            return false;
        }
    }

    /**
     * The steps run in a fixed order. The bill is loaded first, then the parameters are checked,
     * then days are grouped by year, and the database is queried only for years this bill touches.
     */
    private boolean hasTrueConditionInner(AgentExecution execution) {
        DynamicObject billObj = getBillById(execution);
        if (billObj == null) {
            return false;
        }

        DynamicObjectCollection billEntries = billObj.getDynamicObjectCollection("entryentity");

        long billTypeId = getBillTypeId(execution);
        BigDecimal applyCnt = getApplyCnt(execution);
        // A type id of 0 means the configured number matched no vacation type. A limit of zero or
        // less is also treated as "never exceeds".
        if (billTypeId == 0 || WTCCollections.isEmpty(billEntries) || applyCnt.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }

        // 按每个年份分组，统计每个年份的本单休假天数，key=每个年度的第一天Date，value=本单休假天数
        Map<Date, BigDecimal> year2ApplyDaysMap = new HashMap<>(2);
        for (DynamicObject billEntry : billEntries) {
            DynamicObject billEntryTypeObj = billEntry.getDynamicObject("entryvacationtype");
            if (billEntryTypeObj == null) {
                continue;
            }

            // Entries are matched by primary key, so only entries of the configured type count
            // toward the totals.
            long billEntryTypeId = (long) billEntryTypeObj.getPkValue();
            if (billEntryTypeId != billTypeId) {
                continue;
            }

            // 按每年分组统计
            Date startDate = billEntry.getDate("entrystartdate");
            // Entries starting 2021-12-30 and 2022-01-02 land under different keys. Each is then
            // checked against its own year's record.
            Date firstDateOfYear = getBeginDayOfYear(startDate);
            BigDecimal entryvatimeday = billEntry.getBigDecimal("entryvatimeday");
            // Days of the same year accumulate. For example, entries of 2 and 1.5 days in 2022
            // give a key of 2022-01-01 with 3.5.
            year2ApplyDaysMap.compute(firstDateOfYear, (key, value) -> value == null ? entryvatimeday : value.add(entryvatimeday));
        }

        if (year2ApplyDaysMap.isEmpty()) {
            return false;
        }

        // The attendance file id scopes the historical query to the same person's file.
        long attfileBoid = billObj.getLong("attfile.id");

        // 轮询每一个单据分录中的年度，判断休假天数是否超过最大值(applyCnt)
        for (Map.Entry<Date, BigDecimal> entry : year2ApplyDaysMap.entrySet()) {
            // 查询已申请的休假天数
            BigDecimal appliedDays = summaryAppliedDaysInOneYear(entry.getKey(), attfileBoid, billTypeId);

            // 判断本单与已申请的合计是否超过最大值
            if (entry.getValue().add(appliedDays).compareTo(applyCnt) > 0) {
                // The comparison is strict. With a limit of 5, 3 days here plus 3 applied gives 6
                // and returns true, while 2 plus 3 equals 5 and does not.
                return true;
            }
        }

        return false;

    }

    /**
     * 从工作流插件参数获取假期类型number，转换为假期类型id
     *
     * @param execution 工作流执行实例，从这里获取billType、applyCnt等参数
     * @return 假期类型的id
     */
    private long getBillTypeId(AgentExecution execution) {
        Map<String, Object> currentWFPluginParams = execution.getCurrentWFPluginParams();
        // 未配置billType时使用的默认假期类型id
        long billTypeId = 1427604815994683392L;
        if (currentWFPluginParams != null) {
            // A missing or null parameter becomes an empty string, so the default id stays in
            // place.
            String billTypeNumber = Objects.toString(currentWFPluginParams.get("billType"), "");

            if (!isEmpty(billTypeNumber)) {
                // An unknown number returns 0, which makes the caller return false.
                billTypeId = getBillTypeIdByNumber(billTypeNumber);
            }
        }

        return billTypeId;
    }

    /**
     * 从工作流插件参数获取最大值applyCnt，默认为5
     *
     * @param execution 工作流执行实例，从这里获取billType、applyCnt等参数
     * @return 最大值applyCnt
     */
    private BigDecimal getApplyCnt(AgentExecution execution) {
        Map<String, Object> currentWFPluginParams = execution.getCurrentWFPluginParams();
        BigDecimal applyCnt = BigDecimal.valueOf(5);
        if (currentWFPluginParams != null) {
            String applyCntStr = Objects.toString(currentWFPluginParams.get("applyCnt"), "");

            // 未传applyCnt时，默认applyCnt=5
            if (!isEmpty(applyCntStr)) {
                try {
                    // A non-numeric value such as "abc" is logged and the default of 5 is kept. A
                    // negative value is accepted here but rejected by the caller's guard.
                    applyCnt = new BigDecimal(applyCntStr);
                } catch (Exception e) {
                    LOG.warn("休假工作流规则插件异常，参数值【休假次数applyCnt】配置不合法，applyCnt={}", applyCntStr);
                }
            }
        }

        return applyCnt;
    }

    /**
     * 根据业务主键获取本单
     *
     * @param execution 工作流执行实例
     * @return 本单
     */
    private DynamicObject getBillById(AgentExecution execution) {
        String entityNumber = execution.getEntityNumber();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityNumber);
        String billIdStr = execution.getBusinessKey();
        // A non-numeric key throws here and is caught in hasTrueCondition.
        long billId = Long.parseLong(billIdStr);
        // Only these fields are loaded. Any other bill field read later must be added to this
        // list.
        return serviceHelper.queryOne("attfile.id,entryentity.entryvacationtype,entryentity.entrystartdate,entryentity.entryenddate,entryentity.entryvatimeday", billId);
    }


    /**
     * 假期类型的number，转换为假期类型id
     *
     * @param billTypeNumber 假期类型number
     * @return 假期类型的id，未找到时为0
     */
    private long getBillTypeIdByNumber(String billTypeNumber) {
        QFilter filter = new QFilter("number", "=", billTypeNumber);
        DynamicObject obj = HRBaseServiceHelper.create("wtbd_vacationtype").queryOne("id", filter);
        if (obj != null) {
            return (long) obj.getPkValue();
        }
        return 0L;
    }


    /**
     * 统计一个考勤档案在指定年度内开始的已审核的某假期类型的休假天数
     *
     * @param queryDate  查询的年度第一天
     * @param attfileBoid 考勤档案id
     * @param vacationtypeId 假期类型id
     * @return 已休天数，异常时为0
     */
    private BigDecimal summaryAppliedDaysInOneYear(Date queryDate, long attfileBoid, long vacationtypeId) {
        Date nextYear = DateUtils.addYears(queryDate, 1);
        try {
            // The year start and the next year's start bind the two date placeholders, and the
            // parameters must stay in the order of the ? marks in SQL.
            return DB.query(DBRoute.of("wtc"), SQL, new Object[]{attfileBoid, queryDate, nextYear, vacationtypeId}, resultSet -> {
                if (resultSet.next()) {
                    Object obj = resultSet.getObject(1);
                    if (obj != null) {
                        // The value goes through toString so that whatever numeric type the driver
                        // returns converts to BigDecimal.
                        return new BigDecimal(obj.toString());
                    }
                    return BigDecimal.ZERO;
                }
                return BigDecimal.ZERO;
            });
        } catch (Exception e) {
            // The error is swallowed and counted as zero days. The check then rests on this bill's
            // days alone.
            LOG.warn("休假工作流规则插件异常，统计已休天数异常，SQL={}, params=[{},{},{}]", SQL, attfileBoid, queryDate, nextYear, vacationtypeId);
        }

        // 异常时按0天处理
        return BigDecimal.ZERO;
    }

    /**
     * 获取年度第一天的时间
     * <p>如：2021-02-03 00:00:00 ==> 2021-01-01 00:00:00</p>
     *
     * @param date 时间
     * @return 年度第一天的时间
     */
    private static Date getBeginDayOfYear(Date date) {
        // Uses the JVM default time zone and locale. The year keys and the query bounds therefore
        // follow the server's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // 重置为当天零点
        return getDayStartTime(cal.getTime());
    }

    /**
     * 获取指定日期的开始时间点
     * 如：2021-10-17 10:11:12结果: 2021-10-17 00:00:00
     *
     * @param date 日期
     * @return 开始时间点
     */
    private static Date getDayStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (null != date) {
            calendar.setTime(date);
        }
        // Clears the hour, minute and second. Milliseconds are reset separately because this
        // setter leaves them untouched.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTimeInMillis());
    }

    private static boolean isEmpty(String s) {
        // A string of only whitespace also counts as empty.
        return s == null || s.trim().length() == 0;
    }
}
