// Stand-in for the platform's answers to a message box, each with its numeric value.
package kd.bos.form;

public enum MessageBoxResult {
    OK(1),
    Cancel(2),
    Yes(6),
    No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
