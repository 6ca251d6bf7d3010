/*
 * Stand-in for greendroid's Item (the GreenDroid UI library, not served by any registry): a row of a
 * list of items that makes its own view. Written from the callers; only the members they use.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;

public abstract class Item {

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The row's view, ready to be bound with ItemView.setObject. */
    public abstract ItemView newView(Context context, ViewGroup parent);

    /** Inflates layoutId (whose root is an ItemView) and prepares it. */
    protected static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
        ItemView view = (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
        view.prepareItemView();
        return view;
    }

    /** Prepares a view made in code. */
    protected static ItemView prepared(ItemView view) {
        view.prepareItemView();
        return view;
    }
}
