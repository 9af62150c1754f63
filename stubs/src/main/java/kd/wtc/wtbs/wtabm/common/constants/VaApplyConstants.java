// Stand-in for the platform's leave application constants; the module uses none of them.
package kd.wtc.wtbs.wtabm.common.constants;

public interface VaApplyConstants {
}
