// Stand-in for the platform's date range editor.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
}
