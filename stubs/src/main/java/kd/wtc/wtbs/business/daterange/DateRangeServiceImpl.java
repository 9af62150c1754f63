// Stand-in for the platform's date range service. A condition (e.g. a base setting's daterangecondition) is a
// JSON object {"dateattribute":["1","2"],"datetype":[1001]}: a day satisfies it when its day attribute code is
// listed and its date type id is listed; a missing list does not restrict, an empty condition admits every day.
package kd.wtc.wtbs.business.daterange;

import java.util.Collection;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public boolean isSatisfyDateRange(Long dateTypeId, String dateAttributeCode, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        JSONObject json = JSON.parseObject(condition);
        return admits(json.get("dateattribute"), dateAttributeCode) && admits(json.get("datetype"), dateTypeId);
    }

    private static boolean admits(Object listed, Object value) {
        if (listed == null) {
            return true;
        }
        Collection<?> values = listed instanceof Collection ? (Collection<?>) listed : Collections.singletonList(listed);
        return value != null && values.stream().anyMatch(item -> String.valueOf(item).equals(value.toString()));
    }
}
