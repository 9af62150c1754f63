// Stand-in for the platform's control style metadata.
package kd.bos.metadata.form;

public class Style {
}
