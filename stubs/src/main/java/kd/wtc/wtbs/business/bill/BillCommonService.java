// Stand-in for the platform's common bill service: the app a form runs in (custom parameter "appId" of the form or
// of a parent form), copying the shared fields of a child form into a bill row, and the attendance files' current
// versions (wtp_attfilebase: boid, number, name, attperson {id, name}, iscurrentversion, bsed, bsled).
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The custom parameter "appId" of the form, else of its nearest parent form that has one; null when none has. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        for (IFormView current = view; current != null; current = current.getParentView()) {
            if (current.getFormShowParameter() != null) {
                Object appId = current.getFormShowParameter().getCustomParam("appId");
                if (appId != null) {
                    return appId.toString();
                }
            }
        }
        return null;
    }

    /** Copies every value of src whose property the target also has, except the id and entry collections. */
    public static void writeInfo2Model(DynamicObject src, DynamicObject target) {
        if (src == null || target == null) {
            return;
        }
        src.getValues().forEach((name, value) -> {
            if (!"id".equals(name) && !(value instanceof DynamicObjectCollection) && target.containsProperty(name)) {
                target.set(name, value);
            }
        });
    }

    /** The current version of the file if it is valid today, else null. */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr applyAttr) {
        return currentVersions(Set.of(attFileBoId)).get(attFileBoId);
    }

    /** The files of the bills (field attfile) without a current version valid today: file boid -> (person name, file number). */
    public Map<Long, Tuple<String, String>> getDiscardAttFileBoId(List<DynamicObject> billDys) {
        Map<Long, Tuple<String, String>> result = new HashMap<>();
        Set<Long> attFileBoIds = billDys.stream().map(bill -> bill.getLong("attfile.id")).filter(id -> id != 0L)
                .collect(Collectors.toSet());
        if (attFileBoIds.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> current = currentVersions(attFileBoIds);
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").query(new QFilter[]{WTCHisServiceHelper.boQFilter(attFileBoIds)});
        for (Long attFileBoId : attFileBoIds) {
            if (current.containsKey(attFileBoId)) {
                continue;
            }
            Optional<DynamicObject> latest = Arrays.stream(versions).filter(dy -> dy.getLong("boid") == attFileBoId)
                    .max(Comparator.comparing(dy -> dy.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
            String name = latest.map(dy -> dy.getString("attperson.name") != null ? dy.getString("attperson.name") : dy.getString("name"))
                    .orElse("");
            String number = latest.map(dy -> dy.getString("number")).orElse("");
            result.put(attFileBoId, new Tuple<>(name, number));
        }
        return result;
    }

    private static Map<Long, DynamicObject> currentVersions(Set<Long> attFileBoIds) {
        Date today = WTCDateUtils.getDayStart(new Date());
        Map<Long, DynamicObject> result = new HashMap<>();
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").query(new QFilter[]{WTCHisServiceHelper.boQFilter(attFileBoIds),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if ((bsed == null || !bsed.after(today)) && (bsled == null || !bsled.before(today))) {
                result.merge(version.getLong("boid"), version, (a, b) -> a.getDate("bsed") != null && b.getDate("bsed") != null
                        && b.getDate("bsed").after(a.getDate("bsed")) ? b : a);
            }
        }
        return result;
    }
}
