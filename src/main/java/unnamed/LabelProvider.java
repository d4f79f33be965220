package unnamed;

import android.content.Context;

/**
 * An item of a selection list: the text the list shows for it, and an optional tag beside that text
 * (its background, words and colour; null where the item has none). Declared in Java so that Kotlin
 * callers read the text as the property showItemValue.
 */
public interface LabelProvider {

    String getShowItemValue();

    default Integer getLabelBgRes(Context context) {
        return null;
    }

    default String getLabelStr(Context context) {
        return null;
    }

    default Integer getLabelStrColor(Context context) {
        return null;
    }
}
