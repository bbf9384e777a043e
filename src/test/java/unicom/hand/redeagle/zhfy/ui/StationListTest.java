/*
 * Robolectric tests of choosing a station. A category opened from the home screen lists its
 * stations in SelectItemXingZhengFuWuActivity, and Activity_searchSelect filters stations by the
 * typed text. In add mode a tap saves the station and finishes the category screen, and a home
 * screen built afterwards shows it in grid 2. A tap in search starts an activity carrying the
 * station as the orgNode extra.
 */
package unicom.hand.redeagle.zhfy.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.bean.ItemBean;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    /**
     * The adapter items here are plain strings, read in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    static void tap(ListView list, int position) {
        // The row view comes from the adapter itself rather than from the list's children, so the
        // tap can target any position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the grid-1 category at the position and opens the screen it starts. */
    static Activity openCategory(SelectXzfwActivity home, int position) {
        GridView grid1 = (GridView) home.findViewById(R.id.gridView1);
        grid1.performItemClick(grid1.getChildAt(position), position, position);
        // The intent the grid tap started is handed to the new screen, so it gets the item and
        // isadd extras the home screen put in.
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SelectItemXingZhengFuWuActivity.class, started).setup().get();
    }

    @Test
    public void inAddModeATapPutsTheStationInTheSecondGrid() {
        SelectXzfwActivity home = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        Activity category = openCategory(home, 2);
        ListView list = (ListView) category.findViewById(R.id.list);
        assertEquals("[县人民医院]", names(list).toString());

        tap(list, 0);
        assertTrue(category.isFinishing());
        // A fresh home screen is built so that grid 2 is filled at setup from what the tap saved.
        home = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        GridView grid2 = (GridView) home.findViewById(R.id.gridView2);
        assertEquals(1, grid2.getCount());
        assertEquals("县人民医院", ((ItemBean) grid2.getAdapter().getItem(0)).getName());
        assertEquals("8201", ((ItemBean) grid2.getAdapter().getItem(0)).getCode());
    }

    @Test
    public void searchListsTheMatchingStations() {
        Activity search = Robolectric.buildActivity(Activity_searchSelect.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("中心");
        ListView list = (ListView) search.findViewById(R.id.list);
        assertEquals("[南湖镇便民服务中心, 县政务服务中心, 县法律援助中心]", names(list).toString());

        // Position 2 is 县法律援助中心, whose called number 8301 the next assertion checks.
        tap(list, 2);
        MyCityBean2 station = (MyCityBean2) shadowOf(search).getNextStartedActivity().getSerializableExtra("orgNode");
        assertEquals("8301", station.getCalledNum());
    }
}
