// Stand-in for the platform's limit-scope service: the files' versions and whether a limit scope admits a file.
package kd.wtc.wtbs.business.bill;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public interface IAttfileLimitScopeService {

    /** File boid -> its version valid on the date (the current version when the date is null); files without one are left out. */
    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> attFileBoIds, Date date);

    boolean matchLimit(AttfileLimitScope attfileLimitScope, String limitScope);
}
