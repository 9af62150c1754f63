// Stand-in for the platform's SDK punch time sequence; the module copies it by bean properties only.
package kd.sdk.wtc.wtbs.common.dto.shift;

public class TimeSeqDto {
}
