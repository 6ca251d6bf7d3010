/*
 * Stand-in for greendroid's DescriptionItemView (the GreenDroid UI library, not served by any
 * registry): a text view showing a TextItem's text. Written from the callers; only the members they use.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

public class DescriptionItemView extends TextView implements ItemView {

    public DescriptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
    }

    @Override
    public void setObject(Item item) {
        setText(((TextItem) item).text);
    }
}
