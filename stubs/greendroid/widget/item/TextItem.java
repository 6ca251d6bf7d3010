/*
 * Stand-in for greendroid's TextItem (the GreenDroid UI library, not served by any registry): an item
 * holding a text. Written from the callers; only the members they use.
 */
package greendroid.widget.item;

public abstract class TextItem extends Item {

    public String text;

    public TextItem(String text) {
        this.text = text;
    }
}
