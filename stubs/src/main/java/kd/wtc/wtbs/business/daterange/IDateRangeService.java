// Stand-in for the platform's date range service: whether a roster day may be used under a date range condition.
package kd.wtc.wtbs.business.daterange;

public interface IDateRangeService {

    boolean isSatisfyDateRange(Long dateTypeId, String dateAttributeCode, String condition);
}
