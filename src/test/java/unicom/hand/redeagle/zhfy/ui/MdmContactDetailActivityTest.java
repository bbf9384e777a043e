/*
 * Robolectric tests of the station detail screen, reached from SelectXzfwActivity through a
 * category list with StationListTest's helpers. A station without a number only toasts. A
 * six-digit calling number registers over SIP, and other numbers through the cloud profile. Once
 * the status dialog reads "已注册", CallActivity starts two seconds later with the dialed number and
 * a video flag, while the dialog's positive button logs out and no call follows.
 */
package unicom.hand.redeagle.zhfy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.SdkStart;
import com.lanvilio.common.data.CallParams;
import com.lanvilio.sdk.LanvilioApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.AppApplication;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;
import unicom.hand.redeagle.zhfy.utils.GsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MdmContactDetailActivityTest {
    /**
     * Every test assigns this, through open or directly, so close can destroy the screen.
     */
    private ActivityController<MdmContactDetailActivity> controller;

    /** Opens the station at the position of 县乡村's list, as the user reaches it from the start. */
    private MdmContactDetailActivity open(int position) {
        // Follows the real navigation: build the home screen, open category 0, tap the row, then
        // launch the detail screen with the very Intent the list started, so its extras match what
        // a user gets.
        SelectXzfwActivity home = Robolectric.buildActivity(SelectXzfwActivity.class).setup().get();
        Activity category = StationListTest.openCategory(home, 0);
        StationListTest.tap((ListView) category.findViewById(R.id.list), position);
        Intent intent = shadowOf(category).getNextStartedActivity();
        controller = Robolectric.buildActivity(MdmContactDetailActivity.class, intent).setup();
        return controller.get();
    }

    /** The SDK lives as long as the JVM: the screen stops listening to it. */
    @After
    public void close() {
        controller.destroy();
    }

    private static String status(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * Pops the next started activity, so each call consumes one launch and null means nothing new
     * was started. Any launch must be CallActivity carrying CallParams.
     */
    private static CallParams startedCall(MdmContactDetailActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra(CallActivity.EXTRA_CALL_PARAMS);
    }

    @Test
    public void stationWithoutNumberShows暂无AndTheDialToasts() {
        MdmContactDetailActivity activity = open(2);
        assertEquals("西村村委会", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // Position 2 has no number, so the number field shows "暂无".
        assertEquals("暂无", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        activity.findViewById(R.id.ll_dial).performClick();
        assertEquals("该站点暂无号码", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_video).performClick();
        // The video button opens no registration dialog for a station without a number.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sixDigitCallerRegistersThroughSipAndPlacesTheVideoCallTwoSecondsLater() {
        // The SDK is started before the screen opens, since the call buttons use LanvilioApi's
        // profiles.
        SdkStart.start();
        MdmContactDetailActivity activity = open(0);
        assertEquals("8001", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        activity.findViewById(R.id.ll_video).performClick();

        // Clicking appends the station to the collect history stored as JSON, so the last entry is
        // the one just called.
        List<MyCityBean2> history = GsonUtil.getGson().fromJson(AppApplication.preferenceProvider.getCollectjson(),
                new TypeToken<List<MyCityBean2>>() {}.getType());
        assertEquals("8001", history.get(history.size() - 1).getCalledNum());
        // The calling number 100201 has six digits, so it goes into the SIP profile and a
        // registration dialog appears.
        assertEquals("100201", LanvilioApi.instance().getSipProfile().userName);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Idling runs the queued registration result, which sets the status to "已注册" but starts no
        // call yet.
        ShadowLooper.idleMainLooper();
        assertEquals("已注册", status(dialog));
        assertNull(startedCall(activity));
        // Only after the main looper clock moves two seconds is the dialog dismissed and
        // CallActivity started. A further pop returns null, so exactly one call was placed.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        CallParams call = startedCall(activity);
        assertEquals("8001", call.getNumber());
        assertTrue(call.isVideoCall());
        assertNull(startedCall(activity));
    }

    /** A station handed on with its own calling password registers over SIP with it. */
    @Test
    public void sixDigitCallerRegistersWithItsCallingPassword() {
        SdkStart.start();
        // The station carries its own callingPassword and is passed directly as the "orgNode"
        // extra, skipping the list navigation.
        MyCityBean2 station = GsonUtil.getGson().fromJson("{\"name\":\"东村卫生室\",\"calledNum\":\"8001\","
                + "\"callingNum\":\"100201\",\"callingPassword\":\"dc8001\"}", MyCityBean2.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdmContactDetailActivity.class);
        controller = Robolectric.buildActivity(MdmContactDetailActivity.class, intent.putExtra("orgNode", station)).setup();
        controller.get().findViewById(R.id.ll_audio).performClick();
        assertEquals("dc8001", LanvilioApi.instance().getSipProfile().password);
    }

    @Test
    public void otherCallerRegistersThroughYmsAndThePopupPlacesTheAudioCall() {
        SdkStart.start();
        MdmContactDetailActivity activity = open(1);
        // Dial opens a popup showing the number. Clicking its first row closes the popup and fills
        // the cloud profile with the eight-digit calling number.
        activity.findViewById(R.id.ll_dial).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("8002", ((TextView) popup.getContentView().findViewById(R.id.tv_number)).getText().toString());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
        // performItemClick needs a view, so one is built from the adapter for row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertFalse(popup.isShowing());
        assertEquals("20180002", LanvilioApi.instance().getCloudProfile().userNumber);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        assertEquals("已注册", status(dialog));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CallParams call = startedCall(activity);
        assertEquals("8002", call.getNumber());
        // This path places an audio call, not a video one.
        assertFalse(call.isVideoCall());
        assertNull(startedCall(activity));
    }

    @Test
    public void cancelLogsOutAndNoCallFollows() {
        SdkStart.start();
        MdmContactDetailActivity activity = open(0);
        activity.findViewById(R.id.ll_audio).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button cancels: the dialog closes and the SIP user name is cleared.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("", LanvilioApi.instance().getSipProfile().userName);
        // Advancing three seconds, past the two-second delay, shows no call was left pending.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(startedCall(activity));
    }
}
