// Stand-in for the platform's extension point: called when the leave-entry form data comes back to the bill.
package kd.sdk.wtc.wtabm.business.va;

public interface VaInfoExpService {

    void onCallBackVaInfo(VaInfoCallBackParam param);
}
