// Stand-in for the platform's punch time sequence of a shift; the module copies it by bean properties only.
package kd.wtc.wtbs.common.model.sign;

public class TimeSeq {
}
