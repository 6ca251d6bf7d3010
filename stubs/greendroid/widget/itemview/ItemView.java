/*
 * Stand-in for greendroid's ItemView (the GreenDroid UI library, not served by any registry): the view
 * of an Item. Written from the callers; only the members they use.
 */
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {

    /** Called once, after the view is made. */
    void prepareItemView();

    /** Shows the item. */
    void setObject(Item item);
}
