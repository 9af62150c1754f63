// Stand-in for the platform's extension point: may replace the calculated duration of a leave entry.
package kd.sdk.wtc.wtabm.business.va;

public interface VaApplyTimeCalExtPlugin {

    void onCalVaApplyTimes(OnCalVaApplyTimeEvent event);
}
