/*
 * Implementations hold which items of type T are picked: select, cancelSelected and toggleSelected
 * change that state, and the other methods read it.
 */
package com.lanvilio.callscreen.datasource;

import java.util.List;

/**
 * The selection state behind a member picker.
 */
public interface IDataSource<T> {
    List<T> getSelectedList();

    int getSelectedMemberCount();

    boolean isSelected(T item);

    boolean isEnable(T item);

    void select(T item);

    void cancelSelected(T item);

    void toggleSelected(T item);

    void reset();

    void release();
}
