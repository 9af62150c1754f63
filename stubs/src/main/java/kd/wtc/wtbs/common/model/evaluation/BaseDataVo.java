// Stand-in for the platform's base-data reference (the shift period of a shift segment); the module copies it by bean properties only.
package kd.wtc.wtbs.common.model.evaluation;

public class BaseDataVo {
}
