// Stand-in for the platform's quota warning events raised while freezing an entry.
package kd.wtc.wtbs.common.deduction;

public enum QTWarnEvent {
    disposableExtraFreeze
}
