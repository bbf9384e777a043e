/*
 * Adapter for the rows of layout types, which keeps a single highlighted row by its index. setData
 * finds the first selected entry, and select moves the selected flag from the old index to the new
 * one and refreshes the list. selectByLayerTag turns a tag into an index for select. getView shows
 * whether a row is selected by enabling or disabling its icon and content views.
 */
package com.lanvilio.callscreen.layerctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.CommonAdapter;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.DebugLog;

import java.util.List;

public class LayerTypeAdapter extends CommonAdapter<LayerType> {

    /**
     * Index of the highlighted row, or -1 when there is none. setData and select keep it in step
     * with the LayerType.selected flags.
     */
    private int mLastSelectPosition = -1;

    public LayerTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<LayerType> data) {
        // The first selected non-null entry sets the position. If none is selected, it is -1.
        mLastSelectPosition = -1;
        for(int i = 0; i < data.size(); ++i) {
            LayerType layerType = data.get(i);
            if(layerType != null && layerType.selected) {
                mLastSelectPosition = i;
                break;
            }
        }
        super.setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Recycled rows reuse the Holder stored in their tag instead of calling findViewById
        // again.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_layctrl_item, parent, false);
            holder = new Holder();
            holder.arrow = (ImageView) convertView.findViewById(R.id.layctrl_item_arrow);
            holder.icon = (ImageView) convertView.findViewById(R.id.layctrl_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.layctrl_item_text);
            holder.content = (ViewGroup) convertView.findViewById(R.id.layctrl_item_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LayerType layerType = getItem(position);
        if(layerType != null) {
            holder.arrow.setVisibility(layerType.arrowEnable?View.VISIBLE:View.GONE);
            holder.text.setText(layerType.textRes);
            holder.icon.setBackgroundResource(layerType.iconDrawableRes);
            // Selection is shown through the enabled state of the views, so the backgrounds render
            // it through their state.
            if(layerType.selected) {
                holder.icon.setEnabled(true);
                holder.content.setEnabled(true);
            } else {
                holder.icon.setEnabled(false);
                holder.content.setEnabled(false);
            }
        } else {
            DebugLog.e("LayerControll", "getItem is null !");
        }
        return convertView;
    }

    public void select(int position) {
        int oldPosition = mLastSelectPosition;
        mLastSelectPosition = position;
        // Selecting the current index does nothing. For example, going from index 0 to select(2)
        // sets item 2 to true, clears item 0 and refreshes.
        if(mLastSelectPosition != oldPosition) {
            LayerType layerType = getItem(position);
            layerType.selected = true;
            // An old position of -1 means there is no earlier flag to clear.
            if(oldPosition != -1) {
                LayerType oldLayerType = getItem(oldPosition);
                oldLayerType.selected = false;
            }
            notifyDataSetChanged();
        }
    }

    public void selectByLayerTag(String layerTag) {

        for(int i = 0; i < getCount(); ++i) {
            LayerType layerType = getItem(i);
            // A null tag matches nothing, and the first row with a matching tag is selected.
            if(layerTag != null && layerTag.equals(layerType.tag) ) {
                select(i);
                break;
            }
        }
    }

    private class Holder {
        ImageView arrow;
        ImageView icon;
        TextView text;
        ViewGroup content;
    }
}
