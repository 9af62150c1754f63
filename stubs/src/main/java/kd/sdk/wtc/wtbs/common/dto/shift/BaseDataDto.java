// Stand-in for the platform's SDK base-data reference (the shift period of a shift segment); the module copies it by bean properties only.
package kd.sdk.wtc.wtbs.common.dto.shift;

public class BaseDataDto {
}
