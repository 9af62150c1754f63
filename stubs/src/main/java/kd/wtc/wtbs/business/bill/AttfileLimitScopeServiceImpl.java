// Stand-in for the platform's limit-scope service. Reads the file versions of wtp_attfilebase (boid, bsed, bsled,
// iscurrentversion). A limit scope is a JSON object: field of the file version -> admitted values, e.g.
// {"org":[1001],"adminorg":[2001,2002]}; a reference field matches by its id. Every listed field must match;
// an empty scope admits every file.
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {

    @Override
    public Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> attFileBoIds, Date date) {
        Map<Long, AttfileLimitScope> result = new HashMap<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        List<DynamicObject> versions = Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase")
                .query(new QFilter[]{WTCHisServiceHelper.boQFilter(attFileBoIds)}));
        for (Long boId : attFileBoIds) {
            DynamicObject version;
            if (date == null) {
                version = versions.stream().filter(dy -> dy.getLong("boid") == boId && dy.getBoolean("iscurrentversion"))
                        .max(Comparator.comparing(dy -> dy.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())))
                        .orElse(null);
            } else {
                version = UnifyBillCommonHelper.getSeqHisDyByDate(boId, date, versions);
            }
            if (version != null) {
                AttfileLimitScope scope = new AttfileLimitScope();
                scope.setAttFileBoId(boId);
                scope.setAttFileVersion(version);
                result.put(boId, scope);
            }
        }
        return result;
    }

    @Override
    public boolean matchLimit(AttfileLimitScope attfileLimitScope, String limitScope) {
        if (limitScope == null || limitScope.trim().isEmpty()) {
            return true;
        }
        if (attfileLimitScope == null || attfileLimitScope.getAttFileVersion() == null) {
            return false;
        }
        DynamicObject version = attfileLimitScope.getAttFileVersion();
        JSONObject scope = JSON.parseObject(limitScope);
        for (String field : scope.keySet()) {
            Object admitted = scope.get(field);
            Collection<?> values = admitted instanceof Collection ? (Collection<?>) admitted : Collections.singletonList(admitted);
            Object value = version.get(field);
            String fileValue = value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getLong("id"))
                    : value == null ? null : value.toString();
            Set<String> admittedValues = values.stream().map(String::valueOf).collect(Collectors.toSet());
            if (fileValue == null || !admittedValues.contains(fileValue)) {
                return false;
            }
        }
        return true;
    }
}
