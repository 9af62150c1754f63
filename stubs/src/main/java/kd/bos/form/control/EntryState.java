// Stand-in for the platform's state of an entry grid: the row that has the focus.
package kd.bos.form.control;

public class EntryState {

    private final int focusRow;

    public EntryState(int focusRow) {
        this.focusRow = focusRow;
    }

    public int getFocusRow() {
        return focusRow;
    }
}
