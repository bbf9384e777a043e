/*
 * Binds a list of ItemBean to grid tiles inflated from item_grid. Each tile shows the bean's name,
 * takes the bean's select flag as its selected state, and shows a remove control unless
 * getIsLongBoolean is true. A tap on that control goes, with the tile's position, to the
 * CalInterface given to setCalInterface, if any. The adapter only reads the list it was given, so
 * whoever changes that list must refresh the grid.
 */
package unicom.hand.redeagle.zhfy.ui.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.bean.ItemBean;

/**
 * A tile a service: its name, shown selected when the item is, and a remove control on the items
 * that are not fixed.
 */
public class GridView1Adapter extends BaseAdapter {
    private Context context;
    private List<ItemBean> list;
    /**
     * Null until setCalInterface is called; remove taps are ignored until then.
     */
    private CalInterface calInterface;

    public GridView1Adapter(Context context, List<ItemBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setCalInterface(CalInterface calInterface) {
        this.calInterface = calInterface;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
        }
        ItemBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getName());
        convertView.setSelected(bean.getIsSelect());
        TextView tv_remove = (TextView) convertView.findViewById(R.id.tv_remove);
        tv_remove.setVisibility(bean.getIsLongBoolean() ? View.GONE : View.VISIBLE);
        // Set on every bind, so a recycled tile reports its current position rather than the one
        // it was first built for.
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calInterface != null) {
                    calInterface.onVedeoCallClick(position);
                }
            }
        });
        return convertView;
    }

    public interface CalInterface {
        void onVedeoCallClick(int position);
    }
}
