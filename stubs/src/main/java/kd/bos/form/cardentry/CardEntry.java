// Stand-in for the platform's card entry (a mobile entry grid); the visibility of a card's children is not kept.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void setChildVisible(boolean visible, int row, String... keys) {
    }
}
