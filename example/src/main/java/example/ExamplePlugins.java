package example;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.quota.VaTypeRenamePlugin;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.sdk.wtc.wtabm.business.va.VaApplyOverlapCheckExtPlugin;

/**
 * Example extension plug-ins, as a customer would hand them to the platform; a data file registers them
 * under "$plugins".
 */
public class ExamplePlugins {

    /** Shows the vacation type's number before the name the module gives. */
    public static class NumberPrefixRename implements VaTypeRenamePlugin {

        @Override
        public void onRenameVaTypeName(OnRenameVaTypeEvent event) {
            event.overrideVaTypeName("[" + event.getVaTypeDy().getString("number") + "] " + event.getVaTypeName());
        }
    }

    /** Exempts the vacation types marked "overlapfree" from the overlap check. */
    public static class OverlapFreeTypes implements VaApplyOverlapCheckExtPlugin {

        @Override
        public void onCheckVaApplyOverlapTimePeriod(OnCheckVaApplyOverlapEvent event) {
            Arrays.stream(new HRBaseServiceHelper("wtbd_vacationtype").query(new QFilter[]{new QFilter("overlapfree", "=", true)}))
                    .forEach(type -> event.getNeedNotCheckedOverlapVaTypes().add(type.getLong("id")));
        }
    }
}
