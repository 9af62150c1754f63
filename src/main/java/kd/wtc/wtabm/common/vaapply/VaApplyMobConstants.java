package kd.wtc.wtabm.common.vaapply;

/**
 * 移动端休假申请常量，由移动端休假申请业务类实现。
 */
public interface VaApplyMobConstants {
}
