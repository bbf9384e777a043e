package za.co.immedia.pinnedheaderlistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base adapter for sectioned BaseAdapter.
 * 
 * Holds a list of headers and, per header, a list of child objects.
 */

public abstract class BasePinnedHeaderAdapter<Header, Child> extends SectionedBaseAdapter {
	protected List<Header> mHeaders = new ArrayList<Header>();
	protected List<List<Child>> mSubList = new ArrayList<List<Child>>();
	
	/**
	 * returns child object
	 */
	@Override
	public Child getItem(int section, int position) {
		return mSubList.get(section).get(position);
	}
	
	/**
	 * returns position of child object
	 */
	@Override
	public long getItemId(int section, int position) {
		// Ids restart at 0 in each section, so they repeat across sections.
		return position;
	}
	
	/**
	 * returns number of header 
	 */
	@Override
	public int getSectionCount() {
		// Only headers decide the section count, so subList needs at least as many entries as
		// headers or getCountForSection fails.
		return mHeaders.size();
	}
	
	@Override
	public int getCountForSection(int section) {
		// A null inner list counts as an empty section.
		return (mSubList.get(section) == null) ? 0 : mSubList.get(section).size();
	}
	
	/**
	 * Tells whether the row at the touch position can slide to the left.
	 * By default no row is slidable.
	 */
	@Override
	public boolean getLeftSlidable(int position) {
		return false;
	}

	public void setData(List<Header> headers, List<List<Child>> subList) {
		// can no allow Header or SubList to NULL
		List<Header> initHeaders = (headers == null) ? new ArrayList<Header>(): headers;
		// Without a sub-list each header gets an empty (null) section.
		List<List<Child>> initSubList =(subList == null)? new ArrayList<List<Child>>(
				Collections.<List<Child>>nCopies(initHeaders.size(), null)): subList;

		// Both lists are kept by reference, not copied.
		mHeaders = initHeaders;
		mSubList = initSubList;
		notifyDataSetChanged();
	}

}
