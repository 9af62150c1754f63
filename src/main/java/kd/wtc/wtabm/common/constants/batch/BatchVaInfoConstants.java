package kd.wtc.wtabm.common.constants.batch;

/**
 * 批量休假请假信息常量，由批量休假的校验与请假信息服务实现。
 */
public interface BatchVaInfoConstants {
}
