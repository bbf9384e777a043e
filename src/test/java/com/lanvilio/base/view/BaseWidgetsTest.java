/*
 * Robolectric tests that drive DropEditText, SearchView and ActionSheet through their own views
 * and callbacks. DropEditText is built as inflation would build it and given a one-line
 * SimpleAdapter; the tests check its popup list, the picked text and its clear button. SearchView
 * is checked for its right-hand clear icon and its search action. ActionSheet is shown through a
 * FragmentManager, and its dialog buttons are found by title. The main looper is idled after each
 * step so that posted work runs before the asserts.
 */
package com.lanvilio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvilio.base.R;
import com.lanvilio.base.SimpleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseWidgetsTest {

    /** A field as a layout inflates it: built from its attributes, then its children finished. */
    private DropEditText dropEditText(Activity activity) {
        // Built from an empty attribute set, so the field runs with every attribute at its
        // default.
        DropEditText field = new DropEditText(activity, Robolectric.buildAttributeSet().build());
        field.onFinishInflate();
        activity.setContentView(field);
        ShadowLooper.idleMainLooper();
        return field;
    }

    private SimpleAdapter<String> adapter(Activity activity, String... items) {
        // Each row is android's simple_list_item_1, whose text1 gets the item string, so a row is
        // a TextView holding exactly that item.
        SimpleAdapter<String> adapter = new SimpleAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
            }
        };
        adapter.setData(Arrays.asList(items));
        return adapter;
    }

    @Test
    public void dropEditTextShowsItsListPicksAnItemAndClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropEditText field = dropEditText(activity);
        final List<String> events = new ArrayList<>();
        field.setAdapter(adapter(activity, "SIP", "H.323"));
        field.setDropEditListener(new DropEditText.DropEditListener() {
            @Override
            public void onWindowShow() {
                events.add("show");
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add("pick " + position);
            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
            }
        });

        field.findViewById(R.id.drop).performClick();
        // Advances the looper 300 ms so the work the drop tap posted, showing the popup among it,
        // has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        ShadowLooper.idleMainLooper();
        // Nothing is scrolled, so child 1 is the row for position 1, the second item.
        View row = list.getChildAt(1);
        assertEquals("H.323", ((TextView) row).getText().toString());

        // Clicking position 1 must close the popup, tell the listener once, and put that item into
        // both the text and the selected item.
        list.performItemClick(row, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("show", "pick 1"), events);
        assertEquals("H.323", field.getText());
        assertEquals("H.323", field.getSelectItem());
        // The picked text shows: the default text colour is opaque.
        assertEquals(0xFF, field.getEditText().getCurrentTextColor() >>> 24);

        View delete = field.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Clearing empties the text and hides the delete control again, since it shows only while
        // there is text.
        delete.performClick();
        assertEquals("", field.getText());
        assertEquals(View.GONE, delete.getVisibility());
    }

    /** A layout that gives neither inputType nor a list: the field takes the keyboard and clears. */
    @Test
    public void aFieldWithoutInputTypeOrListIsTypedInAndClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropEditText field = dropEditText(activity);
        // With no inputType attribute the inner EditText still reports itself as a text editor, so
        // the keyboard can open.
        assertTrue(field.getEditText().onCheckIsTextEditor());

        // Any set text, not only a picked item, makes the delete control visible.
        field.setText("10.0.0.1");
        View delete = field.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("", field.getText());
    }

    @Test
    public void aFieldThatCannotBeTypedInOpensItsListFromTheTextAndHasNoClearButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropEditText field = dropEditText(activity);
        field.setAdapter(adapter(activity, "SIP"));
        // Once the field is not editable, it hides its delete control even with text, and a tap on
        // the text itself opens the list.
        field.setEditable(false);

        field.setText("SIP");
        assertEquals(View.GONE, field.findViewById(R.id.delete).getVisibility());
        field.getEditText().performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void searchViewShowsTheClearIconClearsAndSearches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchView search = new SearchView(activity);
        // A fixed 400 px width gives the view a real size, so the touch point worked out below
        // falls inside it.
        activity.setContentView(search, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        final List<String> keys = new ArrayList<>();
        search.setOnSearchAction(new SearchView.OnSearchAction() {
            @Override
            public void onSearch(String key) {
                keys.add(key);
            }
        });
        // Focus is needed for the clear icon; the next test shows that, without focus, text alone
        // leaves index 2, the right drawable, empty.
        search.requestFocus();
        ShadowLooper.idleMainLooper();
        assertNull(search.getCompoundDrawables()[2]);

        search.setText("1001");
        assertNotNull(search.getCompoundDrawables()[2]);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("1001"), keys);

        // A tap on the clear icon, at the right end of the field.
        long now = SystemClock.uptimeMillis();
        // One pixel inside the right padding edge, where the clear icon sits; with a 400 px width
        // and, say, 10 px of padding, x is 389.
        float x = search.getWidth() - search.getPaddingRight() - 1;
        // An ACTION_UP alone is enough here; on it the view clears its text and drops the icon.
        search.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", search.getText().toString());
        assertNull(search.getCompoundDrawables()[2]);
    }

    @Test
    public void searchViewOutOfFocusKeepsTheClearIconHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchView search = new SearchView(activity);
        activity.setContentView(search);

        search.setText("1001");
        assertNull(search.getCompoundDrawables()[2]);
    }

    @Test
    public void actionSheetReportsTheButtonPressedAndTheCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // Animations are turned off so that the sheet's dismissal finishes within one idle of the
        // looper.
        ActionSheet sheet = ActionSheet.createBuilder(activity)
                .setCancelButtonTitle(R.string.bs_cancel)
                .setAnimationEnable(false)
                .setMsgText("会议")
                .setOtherButtonTitles("结束会议", "离开会议")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        events.add("dismiss " + isCancel);
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        events.add("click " + index);
                    }
                }).create();

        sheet.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertTrue(sheet.isAdded());
        // The second of the other buttons has index 1, so this tap is reported as a click and then
        // as a dismiss that is not a cancel.
        clickButton(ShadowDialog.getLatestDialog(), "离开会议");
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isAdded());

        sheet.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        clickButton(ShadowDialog.getLatestDialog(), "取消");
        ShadowLooper.idleMainLooper();
        // The order proves that the click comes before its dismiss, and that cancel gives only a
        // dismiss with isCancel true.
        assertEquals(Arrays.asList("click 1", "dismiss false", "dismiss true"), events);
    }

    private static void clickButton(Dialog dialog, String title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the title, ignoring case, so the assert
        // on a single hit stops a title that is part of another from matching two buttons.
        dialog.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
