// Stand-in for the platform's extension point: renames the vacation type shown with its quota.
package kd.sdk.wtc.wtabm.business.quota;

public interface VaTypeRenamePlugin {

    void onRenameVaTypeName(OnRenameVaTypeEvent event);
}
