/*
 * Robolectric tests of the launcher screen SelectXzfwActivity and the app startup before it. Grid
 * 1 shows the fixed service categories and grid 2 the saved selections. Grid 2 is read from the
 * JSON in AppApplication.preferenceProvider when the screen is set up, so a test that seeds that
 * JSON writes it before building the activity. Taps are checked through the intents the shadow
 * records and through the JSON written back.
 */
package unicom.hand.redeagle.zhfy.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.AppApplication;
import unicom.hand.redeagle.zhfy.bean.ItemBean;
import unicom.hand.redeagle.zhfy.utils.GsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectXzfwActivityTest {

    /**
     * Collects the name of each adapter item in adapter order; each item must be an ItemBean or
     * the cast fails.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ItemBean) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void appStartsWithoutKeyAndLauncherShowsTheFixedServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppApplication);
        boolean refused = false;
        // The OR over every log entry under the tag passes if any one of them holds the refusal
        // message, whatever its position.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppApplication")) {
            refused |= item.msg.contains("无效的appKey");
        }
        assertTrue(refused);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SelectXzfwActivity.class.getName(), launch.getComponent().getClassName());

        SelectXzfwActivity activity = Robolectric.buildActivity(SelectXzfwActivity.class, launch).setup().get();
        assertEquals(Arrays.asList("县乡村", "行政服务", "医疗咨询", "法律咨询", "农技咨询", "服务热线", "教育咨询"),
                names((GridView) activity.findViewById(R.id.gridView1)));
        // The eight shipped entries in the saved JSON do not show in grid 2, so it is empty until
        // selections are added.
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridView2)).getCount());
    }

    @Test
    public void removeInGrid2DeselectsUntilItRemovesTheFirstWithACode() {
        // Starts from the saved list so the three entries below join the shipped ones instead of
        // replacing them.
        List<ItemBean> saved = GsonUtil.getGson().fromJson(AppApplication.preferenceProvider.getjson(),
                new TypeToken<List<ItemBean>>() {}.getType());
        saved.addAll(GsonUtil.getGson().<List<ItemBean>>fromJson("["
                + "{'name':'医疗咨询','code':'','isSelect':true},"
                + "{'name':'医疗咨询','code':'org-1','isSelect':true},"
                + "{'name':'医疗咨询','code':'org-2','isSelect':true}]",
                new TypeToken<List<ItemBean>>() {}.getType()));
        AppApplication.preferenceProvider.setjson(GsonUtil.getJson(saved));
        SelectXzfwActivity activity = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        GridView grid2 = (GridView) activity.findViewById(R.id.gridView2);
        assertEquals(3, grid2.getCount());

        // The remove button of the first cell is clicked; that cell's entry has an empty code.
        grid2.getChildAt(0).findViewById(R.id.tv_remove).performClick();

        grid2 = (GridView) activity.findViewById(R.id.gridView2);
        assertEquals(2, grid2.getCount());
        // Trace: three entries (code '', org-1, org-2). The remove on the empty-code one leaves it
        // in place but unselected and drops org-1, the first with a code, so org-2 moves to index
        // 1.
        ItemBean first = (ItemBean) grid2.getAdapter().getItem(0);
        assertEquals("", first.getCode());
        assertFalse(first.getIsSelect());
        assertEquals("org-2", ((ItemBean) grid2.getAdapter().getItem(1)).getCode());
        // the eight shipped services and the two entries left
        assertEquals(10, GsonUtil.getGson().<List<ItemBean>>fromJson(AppApplication.preferenceProvider.getjson(),
                new TypeToken<List<ItemBean>>() {}.getType()).size());
    }

    @Test
    public void categoryTapOpensItsScreenAndBackCloses() {
        SelectXzfwActivity activity = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        GridView grid1 = (GridView) activity.findViewById(R.id.gridView1);
        // Position 2 is the third fixed category, 医疗咨询; the id passed is the position too.
        grid1.performItemClick(grid1.getChildAt(2), 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectItemXingZhengFuWuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("医疗咨询", ((ItemBean) started.getSerializableExtra("item")).getName());
        assertEquals("1", started.getStringExtra("isadd"));

        // Unlike position 2, the first category puts no isadd extra in its intent.
        grid1.performItemClick(grid1.getChildAt(0), 0, 0);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("县乡村", ((ItemBean) started.getSerializableExtra("item")).getName());
        assertEquals(null, started.getStringExtra("isadd"));

        // The left button of the title bar finishes the screen.
        activity.findViewById(R.id.common_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
