// Stand-in for the platform's extension event: the vacation types a plug-in exempts from the overlap check.
package kd.sdk.wtc.wtabm.business.va;

import java.util.HashSet;
import java.util.Set;

public class OnCheckVaApplyOverlapEvent {

    private Set<Long> needNotCheckedOverlapVaTypes = new HashSet<>();

    public Set<Long> getNeedNotCheckedOverlapVaTypes() {
        return needNotCheckedOverlapVaTypes;
    }
}
