// Stand-in for the platform's ways of opening a form.
package kd.bos.form;

public enum ShowType {
    Modal,
    InContainer,
    MainNewTabPage,
    Floating
}
