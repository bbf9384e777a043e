package unicom.hand.redeagle.zhfy.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One line of text a title; the item id is the position.
 */
public class PopListAdapter extends ArrayAdapter<String> {
    public PopListAdapter(Context context, String[] titles) {
        super(context, android.R.layout.simple_list_item_1, titles);
    }
}
