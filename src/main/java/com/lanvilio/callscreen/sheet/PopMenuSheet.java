package com.lanvilio.callscreen.sheet;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * A menu panel: its items in a grid of mColumns columns. A picked item goes to the sub-menu
 * listener and closes the panel; the dismiss listener hears every close.
 */
public abstract class PopMenuSheet extends BaseSheet {
    protected int mColumns = 1;
    private OnSubMenuClickListener mSubMenuClickListener;
    private OnMoreMenuDialogDismissListener mDismissListener;

    /**
     * The items to show, asked for each time the panel opens.
     */
    protected abstract List<MenuItem> getMenuItems();

    public void setOnSubMenuClickLsnr(OnSubMenuClickListener listener) {
        mSubMenuClickListener = listener;
    }

    public void setOnMoreMenuDialogDismiss(OnMoreMenuDialogDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * The panel opens over the bottom of the screen, where the anchor's menu lies.
     */
    public void show(FragmentManager fragmentManager, View anchor) {
        show(fragmentManager);
    }

    public boolean isShowing() {
        return isAdded() && !isRemoving();
    }

    @Override
    protected View onCreatePanel(LayoutInflater inflater, ViewGroup parent) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(mColumns);
        final ArrayAdapter<MenuItem> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, getMenuItems());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss(false);
                if (mSubMenuClickListener != null) {
                    mSubMenuClickListener.onSubMenuClick(adapter.getItem(position));
                }
            }
        });
        return grid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDismissListener != null) {
            mDismissListener.onMoreMenuDialogDismiss(this);
        }
    }

    public interface OnSubMenuClickListener {
        void onSubMenuClick(MenuItem item);
    }

    public interface OnMoreMenuDialogDismissListener {
        void onMoreMenuDialogDismiss(PopMenuSheet moreMenuDialog);
    }
}
