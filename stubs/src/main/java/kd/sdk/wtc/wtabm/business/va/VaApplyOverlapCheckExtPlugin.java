// Stand-in for the platform's extension point: fills the vacation types exempt from the overlap check.
package kd.sdk.wtc.wtabm.business.va;

public interface VaApplyOverlapCheckExtPlugin {

    void onCheckVaApplyOverlapTimePeriod(OnCheckVaApplyOverlapEvent event);
}
