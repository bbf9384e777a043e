/*
 * Checks how BasePinnedHeaderAdapter flattens sections into one list: each section adds a header
 * row followed by its items, a null item list counts as an empty section, and null headers give no
 * rows. NameAdapter builds a fresh TextView for every row and ignores convertView, so the tests
 * can read the text straight from getView.
 */
package za.co.immedia.pinnedheaderlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePinnedHeaderAdapterTest {

    /** Letters as headers over the names under them. */
    static class NameAdapter extends BasePinnedHeaderAdapter<String, String> {
        /**
         * Shows the item's string, looked up by section and by position within that section.
         */
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(RuntimeEnvironment.getApplication());
            view.setText(getItem(section, position));
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            TextView view = new TextView(RuntimeEnvironment.getApplication());
            // mHeaders is the header list the base class keeps from setData.
            view.setText(mHeaders.get(section));
            return view;
        }
    }

    @Test
    public void flatPositionsMapToHeadersAndItems() {
        NameAdapter adapter = new NameAdapter();
        List<List<String>> names = Arrays.asList(Arrays.asList("Anna", "Amy"), null, Arrays.asList("Cleo"));
        adapter.setData(Arrays.asList("A", "B", "C"), names);

        // A, Anna, Amy, B, C, Cleo
        assertEquals(6, adapter.getCount());
        assertTrue(adapter.isSectionHeader(3));
        assertEquals(1, adapter.getSectionForPosition(3));
        assertEquals(2, adapter.getSectionForPosition(5));
        // Flat position 5 is Cleo, the first and only item of section C, so its index in the
        // section is 0.
        assertEquals(0, adapter.getPositionInSectionForPosition(5));
        // A header row has no item, so getItem gives null for it.
        assertNull(adapter.getItem(0));
        assertEquals("Amy", adapter.getItem(2));
        assertEquals("Cleo", adapter.getItem(5));
        assertEquals("C", ((TextView) adapter.getView(4, null, null)).getText().toString());
        assertEquals("Anna", ((TextView) adapter.getView(1, null, null)).getText().toString());
        // Headers A and C share one view type, and it differs from the item type of Cleo.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(5));

        // headers without their lists: each section is empty
        adapter.setData(Arrays.asList("A", "B"), null);
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.isSectionHeader(1));

        adapter.setData(null, null);
        assertEquals(0, adapter.getCount());
    }
}
