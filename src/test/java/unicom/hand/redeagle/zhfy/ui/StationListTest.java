package unicom.hand.redeagle.zhfy.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.Directory;
import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.bean.ItemBean;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @Before
    public void seedOrgTree() {
        Directory.addOrgNode("root", "", Directory.ORG, "政务服务", "");
        Directory.addOrgNode("xxc", "root", Directory.ORG, "县乡村", "");
        Directory.addOrgNode("xxc-1", "xxc", Directory.DEVICE, "东村卫生室", "8001");
        Directory.addOrgNode("xxc-2", "xxc", Directory.DEVICE, "西村村委会", "");
        Directory.addOrgNode("yl", "root", Directory.ORG, "医疗咨询", "");
        Directory.addOrgNode("yl-1", "yl", Directory.DEVICE, "县医院", "8002");
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the grid-1 category at the position and opens the screen it starts. */
    private static Activity openCategory(SelectXzfwActivity home, int position) {
        GridView grid1 = (GridView) home.findViewById(R.id.gridView1);
        grid1.performItemClick(grid1.getChildAt(position), position, position);
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SelectItemXingZhengFuWuActivity.class, started).setup().get();
    }

    @Test
    public void categoryListsItsStationsAndATapOpensTheStation() {
        SelectXzfwActivity home = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        Activity category = openCategory(home, 0);
        ListView list = (ListView) category.findViewById(R.id.list);
        assertEquals("[东村卫生室, 西村村委会]", names(list).toString());

        tap(list, 0);
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(MdmContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        MyCityBean2 station = (MyCityBean2) detail.getSerializableExtra("orgNode");
        assertEquals("东村卫生室", station.getName());
        assertEquals("8001", station.getCalledNum());
    }

    @Test
    public void inAddModeATapPutsTheStationInTheSecondGrid() {
        SelectXzfwActivity home = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        Activity category = openCategory(home, 2);
        ListView list = (ListView) category.findViewById(R.id.list);
        assertEquals("[县医院]", names(list).toString());

        tap(list, 0);
        assertTrue(category.isFinishing());
        home = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        GridView grid2 = (GridView) home.findViewById(R.id.gridView2);
        assertEquals(1, grid2.getCount());
        assertEquals("县医院", ((ItemBean) grid2.getAdapter().getItem(0)).getName());
        assertEquals("yl-1", ((ItemBean) grid2.getAdapter().getItem(0)).getCode());
    }

    @Test
    public void searchListsTheMatchingStations() {
        Activity search = Robolectric.buildActivity(Activity_searchSelect.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("医");
        ListView list = (ListView) search.findViewById(R.id.list);
        assertEquals("[医疗咨询, 县医院]", names(list).toString());

        tap(list, 1);
        MyCityBean2 station = (MyCityBean2) shadowOf(search).getNextStartedActivity().getSerializableExtra("orgNode");
        assertEquals("8002", station.getCalledNum());
    }
}
