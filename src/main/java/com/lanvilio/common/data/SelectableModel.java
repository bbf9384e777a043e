/*
 * Adds selection, enabled and load-status state to Model. Equality and hashing depend only on the
 * selected id, so instances with the same id count as one element in sets and maps, whatever their
 * other flags.
 */
package com.lanvilio.common.data;

public class SelectableModel extends Model {

    public static final int DATA_UNLOAD = 0;
    public static final int DATA_LOADING = 1;
    public static final int DATA_LOADED = 2;

    public SelectableModel() {
    }

    //是否选择中
    private boolean mSelected;

    //是否可用
    private boolean mEnabled = true;

    /**
     * Meant to hold one of the three DATA_ constants, but the setter accepts any int.
     */
    private int mDataLoadStatus = DATA_UNLOAD;

    //被选择Id
    private String mSelectedId;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public int getDataLoadStatus() {
        return mDataLoadStatus;
    }

    public void setDataLoadStatus(int dataLoadStatus) {
        mDataLoadStatus = dataLoadStatus;
    }

    public String getSelectedId() {
        return mSelectedId;
    }

    public void setSelectedId(String selectedId) {
        this.mSelectedId = selectedId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // With a null id an instance equals only itself, and never one of another class.
        if (getSelectedId() == null || o == null || getClass() != o.getClass()) return false;

        SelectableModel that = (SelectableModel) o;
        // mSelected, mEnabled and the load status play no part, so two instances with the same id
        // but different selection state are equal.
        return getSelectedId().equals(that.getSelectedId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0, and such instances equal only themselves.
        return getSelectedId() == null ? 0 : getSelectedId().hashCode();
    }
}
