// Stand-in for the platform's event before an operation runs: its source operation and whether it is cancelled.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private final Object source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
