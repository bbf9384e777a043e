package unicom.hand.redeagle.zhfy.ui.old;

import android.content.Context;

import java.util.List;

import unicom.hand.redeagle.zhfy.bean.ItemBean;

/**
 * The second grid's tiles, drawn like the first grid's.
 */
public class GridView2Adapter extends GridView1Adapter {
    public GridView2Adapter(Context context, List<ItemBean> list) {
        super(context, list);
    }

    public interface CalInterface extends GridView1Adapter.CalInterface {
    }
}
