/*
 * Shows call statistics as a list of header rows and name/value rows, in one of three column modes
 * fixed by init. init builds a private adapter and installs it through the superclass, because the
 * public setAdapter does nothing. updateData replaces the adapter's contents and notifies the
 * list. getView inflates one of three layouts, chosen by row kind and mode, and fills in the
 * received value, the sent value or both.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.base.SimpleAdapter;
import com.lanvilio.base.view.ViewHolder;
import com.lanvilio.callscreen.R;

import java.util.ArrayList;
import java.util.List;

public class TalkingStatisticsListView extends ListView {

    /**
     * These are the row kinds returned by getItemViewType. VIEW_TYPE_MAX is the count reported to
     * ListView so it keeps separate recycling pools, and each kind must stay below it.
     */
    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_MAX  = 2;


    /**
     * TYPE_RECV and TYPE_SEND show one value column and TYPE_ALL shows both. Any other value gets
     * the two-column layout with no value filled in.
     */
    public static final int TYPE_RECV = 1;
    public static final int TYPE_SEND = 2;
    public static final int TYPE_ALL = 3;

    private TsAdaper mAdaper;
    private List<ITalkingStatisticsData> mTalkingDataList;
    private LayoutInflater mInflater;



    private int mType;

    public TalkingStatisticsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkingStatisticsListView(Context context) {
        super(context);
    }

    /**
     * This must run before updateData or any layout pass, since the adapter and inflater are
     * created here.
     */
    public void init(int type) {
        mType = type;
        mTalkingDataList = new ArrayList<ITalkingStatisticsData>();
        mInflater = LayoutInflater.from(getContext());
        setDivider(getResources().getDrawable(R.drawable.list_diliver_light));
        setFooterDividersEnabled(true);
        setHeaderDividersEnabled(true);
        mAdaper = new TsAdaper(getContext());
        mAdaper.setData(mTalkingDataList);
        // super.setAdapter is called directly because this class's own override discards adapters.
        super.setAdapter(mAdaper);
    }

    /**
     * This clears and refills the adapter's list in place, then notifies the list. Calling it
     * before init throws, since mAdaper is still null.
     */
    public void updateData(List<ITalkingStatisticsData> data) {
        mAdaper.getDataList().clear();
        mAdaper.getDataList().addAll(data);
        mAdaper.notifyDataSetChanged();
    }

    // The adapter is set internally by init(); external adapters are ignored
    @Override
    @Deprecated
    public void setAdapter(ListAdapter adapter) {

    }

    class TsAdaper extends SimpleAdapter<ITalkingStatisticsData> {

        public TsAdaper(Context context) {
            super(context, 0, new ArrayList<ITalkingStatisticsData>());
        }


        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_MAX;
        }

        @Override
        public int getItemViewType(int position) {
            ITalkingStatisticsData data = getItem(position);
            // Any data that is not a Head counts as an item row, and getView then casts it to
            // Item.
            if (data instanceof Head) {
                return VIEW_TYPE_HEAD;
            }
            return VIEW_TYPE_ITEM;
        }

        /**
         * This is left empty because getView is overridden and does all binding itself.
         */
        @Override
        public void convert(ViewHolder holder, ITalkingStatisticsData data) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder oldHolder = null;
            // A recycled view comes from the pool of its own view type, and mType never changes
            // after init, so the tagged Holder already has the fields this row needs. text1 is
            // looked up only in the three-column case.
            if (convertView == null) {
                if(type == VIEW_TYPE_ITEM && mType == TYPE_ALL){
                    convertView = mInflater.inflate(R.layout.tk_statistics_item_three_column, parent, false);
                    oldHolder = new Holder();
                    oldHolder.name = (TextView) convertView.findViewById(R.id.name);
                    oldHolder.text0 = (TextView) convertView.findViewById(R.id.recv_value);
                    oldHolder.text1 = (TextView) convertView.findViewById(R.id.send_value);
                }else if(type == VIEW_TYPE_ITEM && mType != TYPE_ALL){
                    convertView = mInflater.inflate(R.layout.tk_statistics_item_two_column, parent, false);
                    oldHolder = new Holder();
                    oldHolder.name = (TextView) convertView.findViewById(R.id.name);
                    oldHolder.text0 = (TextView) convertView.findViewById(R.id.value);
                } else {
                    convertView = mInflater.inflate(R.layout.tk_statistics_head, parent, false);
                    oldHolder = new Holder();
                    oldHolder.name = (TextView) convertView.findViewById(R.id.name);
                }
                convertView.setTag(oldHolder);
            } else {
                oldHolder = (Holder) convertView.getTag();
            }

            // For an Item with received value "12" and sent value "7", TYPE_RECV shows 12,
            // TYPE_SEND shows 7, and TYPE_ALL shows 12 and 7 in separate columns.
            if (type == VIEW_TYPE_HEAD) {
                Head data = (Head) getItem(position);
                oldHolder.name.setText(data.name);
            } else {
                Item data = (Item) getItem(position);
                oldHolder.name.setText(data.name);
                switch (mType) {
                    case TYPE_RECV:
                        oldHolder.text0.setText(data.recValue);
                        break;
                    case TYPE_SEND:
                        oldHolder.text0.setText(data.sendValue);
                        break;
                    case TYPE_ALL:
                        oldHolder.text0.setText(data.recValue);
                        oldHolder.text1.setText(data.sendValue);
                        break;
                    default:
                        break;
                }
            }

            return convertView;
        }

        /**
         * Caches the looked-up text views on each row. Fields a row kind has no view for stay
         * null.
         */
        public class Holder {
            public TextView name;
            public TextView text0;
            public TextView text1;
        }
    }

    /**
     * A marker type, so headers and items can share one adapter list.
     */
    public interface ITalkingStatisticsData {
    }

    public static class Head implements ITalkingStatisticsData {
        public String name;

        public Head(String name) {
            this.name = name;
        }
    }

    public static class Item implements ITalkingStatisticsData {
        public String name;
        public String recValue;
        public String sendValue;

        public Item(String name, String recValue, String sendValue) {
            this.name = name;
            this.recValue = recValue;
            this.sendValue = sendValue;
        }
    }
}
