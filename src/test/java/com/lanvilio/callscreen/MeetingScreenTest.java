/*
 * Drives the meeting controls of CallActivity under Robolectric, mostly by tapping the screens'
 * views, and reads the results back from CallManager, YmsConferenceManager, LogicInterface, toasts
 * and the Host recorder. setUp installs a fresh Host as the external interface and registers
 * account 1001 before each test, so 1001 hosts every meeting except those entered as an attendee
 * through joinAsAttendee. The helpers meetNow, joinAsAttendee, invite, more and pickType open
 * screens and menus, and tap, tapSheet and tapItem click views found by their text, each followed
 * by idle so that posted work runs. Between taps, Conference and Calls drive events from the
 * server side. assertRows and await poll the main looper because some lists are filled by work off
 * the main thread.
 */
package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.view.DropEditText;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.layerctrl.SelectMemberAdapter;
import com.lanvilio.callscreen.member.DefaultMeetingControlDelegate;
import com.lanvilio.callscreen.member.IMeetingControlDelegate;
import com.lanvilio.callscreen.member.MeetingMemberListFragment;
import com.lanvilio.callscreen.ringbell.DefaultRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;
import com.lanvilio.callscreen.view.LocalVideoView;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.MeetMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import nortaDex.LogicInterface;
import standin.Calls;
import standin.Conference;

/**
 * The meeting controls of the talking screen, from LanvilioApi behind the licence check,
 * in meetings that the stand-in holds; the other members are played by the run, the host app by
 * the test's ExternalInterface. Everything is done through the screens' own views.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest extends CallScreenFixture {
    /**
     * A new Host is made in each setUp, so fields such as picker, shared and ended never carry
     * over from one test to the next.
     */
    private Host host;

    /** The host app: its contact picker is played by the test, its share channel is recorded. */
    private static class Host implements ExternalInterface {
        /**
         * Stays null until the screen asks the host to invite. Tests call inviteMembers on it
         * directly to act as the contact picker returning a choice.
         */
        OnInviteListener picker;
        String[] pickerMembers;
        /**
         * Gets one entry per share request, in the form title, then a space, then the meeting id.
         */
        final List<String> shared = new ArrayList<>();
        /**
         * Stays null until an event numbered 25 arrives. After that it holds the bundle of the
         * latest such event.
         */
        Bundle ended;

        @Override
        public void print(int level, String tag, String msg) {
        }

        @Override
        public void inviteMember(FragmentManager fragmentManager, OnInviteListener listener, String[] currentMembers) {
            // Nothing is shown here. The listener and the member list are only stored, so the test
            // can play the user's choice later.
            picker = listener;
            pickerMembers = currentMembers;
        }

        @Override
        public void onTalkEvent(int event, Bundle bundle) {
            // Events with any other number leave the last stored bundle in place.
            // theHostHearsTheErrorCodeOfAFailedCall reads the error code of a failed call from
            // this bundle.
            ended = event == 25 ? bundle : ended;
        }

        @Override
        public void sendShareMessage(Activity activity, String title, ConferenceInfo info) {
            // Example: the channel "短信" together with meeting id N records "短信 N", which is what
            // sharesTheMeeting expects.
            shared.add(title + " " + info.getId());
        }

        @Override
        public String getShareContent(Activity activity, ConferenceInfo info) {
            // This text appears in the share sheet. sharesTheMeeting waits for it to tell that the
            // sheet has finished loading.
            return "会议号 " + info.getId();
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false leaves every key press to the screen, so back presses reach
            // CallActivity.
            return false;
        }

        @Override
        public IRingBellDelegate getRingBellDelegate(IncomeOutgoFragment fragment, boolean isVideo) {
            // Returns the library's default delegate, so ringing behaves as it does without a
            // host.
            return new DefaultRingBellDelegate(fragment, isVideo);
        }

        @Override
        public IMeetingControlDelegate getMeetingControlDelegate(MeetingMemberListFragment fragment) {
            // Uses the default delegate, so taps in the member list go through the library's own
            // control logic.
            return new DefaultMeetingControlDelegate(fragment);
        }
    }

    @Before
    @Override
    public void setUp() {
        // The fixture's setUp has to run first because api and app come from it.
        super.setUp();
        host = new Host();
        // The interface is set before registering, so callbacks raised during registration already
        // reach the Host.
        api.setExtInterface(host);
        // Registers account 1001. That number later appears as the first, presenter, row of the
        // member lists.
        api.registerYms("1001", "pw", "yms.example", "");
        // Runs the looper so that registration has finished before any test body starts.
        idle();
    }

    /** A meeting now with the numbers invited, on its talking screen once the server answers. */
    private CallActivity meetNow(String... numbers) {
        // A plain launched Activity serves as the caller context for the meeting. It is kept in
        // screens together with the call screens.
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(caller);
        ArrayList<Contact> contacts = new ArrayList<>();
        for (String number : numbers) {
            Contact c = new Contact();
            // An empty name makes the member list show the number until the member joins. For
            // example, "1003 / 访客 · 邀请中" appears before 1003 joins.
            c.setName("");
            c.addNumberItem(new Contact.NumberItem(number, 0));
            contacts.add(c);
        }
        api.meetNow(caller.get(), contacts);
        // api.meetNow launches CallActivity, and open() hands back its controller.
        CallActivity screen = open().get();
        // The call is answered, then the looper is idled so the screen reaches its talking state
        // before it is returned.
        Calls.answer(callId());
        idle();
        return screen;
    }

    /** Taps the view that shows text under root. */
    private static void tap(View root, String text) {
        View view = findByText(root, text);
        // The text is used as the assertion message, so a missing view shows which label was
        // looked for.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** Taps a button of the action sheet on top. */
    private static void tapSheet(String text) {
        // Only the most recently shown dialog is searched, so the action sheet must be the newest
        // dialog when this is called.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the item of the list that shows text. */
    private static void tapItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item view is built fresh from the adapter with no recycled view, so what is
            // matched is what the adapter binds at that position.
            View item = list.getAdapter().getView(i, null, list);
            if (findByText(item, text) != null) {
                // performItemClick passes the position and the adapter's id, so the list's item
                // click listener runs just as it would for a real tap.
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Fails if no item shows the text. For example, this happens when a member's row has
        // already left the list.
        throw new AssertionError("no item " + text);
    }

    /** The texts of a list's items, each item's texts joined by " / ". */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is flattened by texts, so a row holding the name and the role comes out as
            // "李四 / 访客".
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The text of the view with that id in each item of a list. */
    private static List<String> column(AdapterView<?> list, int id) {
        List<String> column = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast assumes that every item has a TextView with this id. The message list's
            // tv_message_content is one such view.
            column.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return column;
    }

    /**
     * Walks the view tree depth first and joins the non-empty texts with " / ". A group with no
     * text inside gives the empty string.
     */
    private static String texts(View view) {
        // A TextView, which includes buttons, returns its own text and its children are not
        // searched.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    s.append(s.length() > 0 ? " / " : "").append(t);
                }
            }
        }
        return s.toString();
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Runs the main looper until done holds (work off the main thread, e.g. a list's loader, comes back). */
    private static boolean await(BooleanSupplier done) {
        // Gives up after 200 rounds of 10 ms, about two seconds. Sleeping lets background threads
        // move on, and idle then runs the results they posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Returns the final state rather than failing, so each caller makes its own assertion.
        return done.getAsBoolean();
    }

    /** Waits until the list with that id shows the rows. */
    private static void assertRows(List<String> expected, final Activity screen, final int listId) {
        // The list can be missing at first, while its fragment is still being added, so the id
        // lookup is checked for null before reading rows.
        await(() -> screen.findViewById(listId) != null
                && expected.equals(rows((AdapterView<?>) screen.findViewById(listId))));
        // Checking again after the wait turns a timeout into an assertEquals failure that shows
        // both lists.
        assertEquals(expected, rows((AdapterView<?>) screen.findViewById(listId)));
    }

    /** The invited member (still to come, or in) of the meeting, by what was dialled. */
    private static MeetMember member(String number) {
        for (MeetMember m : YmsConferenceManager.getInstance().getMeetingMemberList()) {
            if (number.equals(m.number)) {
                return m;
            }
        }
        return null;
    }

    /** Picks an item of the talking screen's more menu. */
    private static void more(Activity screen, String item) {
        screen.findViewById(R.id.more).performClick();
        idle();
        // The menu's GridView is looked up under the content view, so the menu must be showing
        // inside the activity's own window.
        tapItem(find(screen.findViewById(android.R.id.content), GridView.class), item);
    }

    /** Opens the invite sheet and picks an entry. */
    private static void invite(Activity screen, String entry) {
        screen.findViewById(R.id.invite).performClick();
        idle();
        // The invite sheet is the newest dialog at this point, which is what tapSheet needs.
        tapSheet(entry);
    }

    /** Joins the virtual meeting room 600100 by its id as an attendee, with the mic open. */
    private CallActivity joinAsAttendee() {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(caller);
        // The name "小赵" is what later shows as this side's own row in the member list.
        api.joinMeetingById(caller.get(), "600100", "", "小赵", "yms.example", true, true, "");
        CallActivity screen = open().get();
        Calls.answer(callId());
        idle();
        return screen;
    }

    private static String handup(Activity screen) {
        // The same button shows the mute, hand-up or cancel label, depending on the mute and
        // hand-up state.
        return ((TextView) screen.findViewById(R.id.handup)).getText().toString();
    }

    @Test
    public void inAMeetingTheMicButtonMutesAndUnmutesThisSide() {
        CallActivity screen = joinAsAttendee();
        int id = callId();
        // As an attendee who joined with the mic open, the button starts as mute, and the separate
        // mute entry of the menu is hidden.
        assertEquals(string(R.string.tk_menu_mute), handup(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tk_menu_container_mute).getVisibility());

        screen.findViewById(R.id.handup).performClick();
        idle();
        // A tap sets both the manager's meeting-mute flag and the mute flag of the call's own
        // data.
        assertTrue(CallManager.getInstance().isMuteInMeeting());
        assertTrue(LogicInterface.getCallData(id).m_bMute);

        screen.findViewById(R.id.handup).performClick();
        idle();
        assertFalse(CallManager.getInstance().isMuteInMeeting());
        assertFalse(LogicInterface.getCallData(id).m_bMute);
    }

    @Test
    public void mutedByThePresenterThisSideRaisesItsHandCancelsAndIsAllowedToSpeak() {
        CallActivity screen = joinAsAttendee();
        int id = callId();
        // The presenter mutes this side from the server. The screen should show a toast and turn
        // the button into hand up.
        Conference.muteByPresenter(id, true);
        idle(3);
        assertTrue(ShadowToast.showedToast(string(R.string.tk_meeting_mute_byserver)));
        assertEquals(string(R.string.tk_menu_handup), handup(screen));

        screen.findViewById(R.id.handup).performClick();
        idle(3);
        // While the hand is raised, the same button offers to cancel.
        assertTrue(CallManager.getInstance().isHandsUp());
        assertEquals(string(R.string.tk_cancel), handup(screen));

        screen.findViewById(R.id.handup).performClick();
        idle(3);
        assertFalse(CallManager.getInstance().isHandsUp());
        assertEquals(string(R.string.tk_menu_handup), handup(screen));

        // The hand is raised again so that the presenter's answer has a request to reply to.
        screen.findViewById(R.id.handup).performClick();
        idle();
        Conference.answerSpeak(id, true);
        idle(5);
        assertTrue(ShadowToast.showedToast(string(R.string.tk_meeting_allow_speak)));
        // Being allowed to speak clears the call's mute flag as well, and the button goes back to
        // mute.
        assertFalse(LogicInterface.getCallData(id).m_bMute);
        assertEquals(string(R.string.tk_menu_mute), handup(screen));
    }

    @Test
    public void aRefusedRequestToSpeakIsToldAndTheHandComesDown() {
        CallActivity screen = joinAsAttendee();
        Conference.muteByPresenter(callId(), true);
        idle();
        screen.findViewById(R.id.handup).performClick();
        idle();
        // The presenter refuses the request. The hand comes down, and the call stays muted.
        Conference.answerSpeak(callId(), false);
        idle(5);
        assertTrue(ShadowToast.showedToast(string(R.string.tk_meeting_refuse_speak)));
        assertEquals(string(R.string.tk_menu_handup), handup(screen));
        assertTrue(LogicInterface.getCallData(callId()).m_bMute);
    }

    @Test
    public void thePresenterEndsTheMeetingForAllOrLeavesIt() {
        CallActivity screen = meetNow("1002");
        Conference.join(callId(), "1002", "李四");
        idle();
        // The meeting number is read before hanging up, so the room can still be checked after the
        // screen has left it.
        String left = CallManager.getInstance().getCacheSession().getMeetingInfo().mNumber;
        screen.findViewById(R.id.hangup).performClick();
        idle();
        // Leaving shows the hangup reason view, yet the room stays open for the others.
        tapSheet(string(R.string.tk_submenu_leave_meet));
        assertNotNull(screen.findViewById(R.id.tk_hangup_reason));
        assertTrue(Conference.isOpen(left));

        // A second meeting starts from scratch, this time to test closing it for everyone.
        screen = meetNow("1002");
        String ended = CallManager.getInstance().getCacheSession().getMeetingInfo().mNumber;
        screen.findViewById(R.id.hangup).performClick();
        idle();
        tapSheet(string(R.string.tk_submenu_close_meet));
        assertNotNull(screen.findViewById(R.id.tk_hangup_reason));
        // Closing the meeting ends the room itself.
        assertFalse(Conference.isOpen(ended));
    }

    @Test
    public void theMemberListShowsTheMembersAndFollowsTheirChanges() {
        CallActivity screen = meetNow("1002", "1003");
        int id = callId();
        Conference.join(id, "1002", "李四");
        idle();
        screen.findViewById(R.id.members).performClick();
        // The own row shows the number and the presenter role. A joined member shows the name. An
        // invited member who has not joined shows the number with the inviting note.
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 访客", "1003 / 访客 · 邀请中"), screen, R.id.tk_member_list);

        Conference.join(id, "1003", "王五");
        // A request to speak adds its note to 王五's row once the row has updated.
        Conference.requestSpeak(id, "1003");
        idle();
        // The list view is fetched once and reused, which relies on the same view staying on
        // screen while its rows change.
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.tk_member_list);
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 访客", "王五 / 访客 · 申请发言"), screen, R.id.tk_member_list);

        tapItem(list, "李四");
        tapSheet(string(R.string.tk_member_mute));
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 访客 · 已静音", "王五 / 访客 · 申请发言"), screen, R.id.tk_member_list);
        // The row's muted note is backed by the member's server-mute flag in YmsConferenceManager.
        assertTrue(member("1002").audioMuteByServer);

        tapItem(list, "王五");
        tapSheet(string(R.string.tk_member_allow_speak));
        // Allowing 王五 to speak removes the request note but leaves 李四 muted.
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 访客 · 已静音", "王五 / 访客"), screen, R.id.tk_member_list);

        tapItem(list, "李四");
        tapSheet(string(R.string.tk_member_remove));
        // Removing 李四 drops the row entirely; it does not mark it.
        assertRows(Arrays.asList("1001 / 主持人", "王五 / 访客"), screen, R.id.tk_member_list);

        tap(screen.findViewById(android.R.id.content), string(R.string.tk_member_close));
        // The close button removes the member list from the screen.
        assertNull(screen.findViewById(R.id.tk_member_list));
    }

    @Test
    public void theMemberListChangesRolesAndLocksTheMeeting() {
        CallActivity screen = meetNow("1002");
        Conference.join(callId(), "1002", "李四");
        idle();
        screen.findViewById(R.id.members).performClick();
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 访客"), screen, R.id.tk_member_list);
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.tk_member_list);

        tapItem(list, "李四");
        tapSheet(string(R.string.tk_member_set_presenter));
        tapItem(list, "李四");
        tapSheet(string(R.string.tk_member_set_lecturer));
        // The two choices add up, so 李四's row then shows both the presenter role and the lecturer
        // note.
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 主持人 · 主讲人"), screen, R.id.tk_member_list);

        tap(screen.findViewById(android.R.id.content), string(R.string.tk_member_lock));
        // The button turns into unlock only after the result comes back, so the test waits for it
        // rather than checking straight away.
        assertTrue(await(() -> findByText(screen.findViewById(android.R.id.content), string(R.string.tk_member_unlock)) != null));
        assertTrue(YmsConferenceManager.getInstance().getConfLock());
        // In a locked meeting a new number cannot join, and join returns false.
        assertFalse(Conference.join(callId(), "1009", "路人"));
        idle(10);
        // done: no result toast says it failed
        assertFalse(ShadowToast.showedToast(string(R.string.tk_result_role_change_failed)));
        assertFalse(ShadowToast.showedToast(string(R.string.tk_result_setdemo_failed)));
        assertFalse(ShadowToast.showedToast(string(R.string.tk_result_lock_conf_failed)));
    }

    @Test
    public void aRoleChangeThatTheServerRefusesIsToastedAsFailed() {
        CallActivity screen = meetNow("1002");
        Conference.join(callId(), "1002", "李四");
        idle();
        screen.findViewById(R.id.members).performClick();
        assertRows(Arrays.asList("1001 / 主持人", "李四 / 访客"), screen, R.id.tk_member_list);
        // The tap opens the action sheet for 李四 while he is still in the meeting.
        tapItem((AdapterView<?>) screen.findViewById(R.id.tk_member_list), "李四");
        // gone before the choice reaches the server
        Conference.leave(callId(), "1002");
        tapSheet(string(R.string.tk_member_set_presenter));
        idle(3);
        // The refusal shows a general control failure toast and a toast naming the role change.
        assertTrue(ShadowToast.showedToast(string(R.string.tk_member_control_failed)));
        assertTrue(ShadowToast.showedToast(string(R.string.tk_result_role_change_failed)));
    }

    @Test
    public void anAttendeeControlsNoMemberAndHangingUpJustLeaves() {
        CallActivity screen = joinAsAttendee();
        Conference.join(callId(), "1002", "李四");
        idle();
        screen.findViewById(R.id.members).performClick();
        assertRows(Arrays.asList("小赵 / 访客", "李四 / 访客"), screen, R.id.tk_member_list);
        // The newest dialog is recorded so the test can tell afterwards that tapping a member
        // opened no sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        tapItem((AdapterView<?>) screen.findViewById(R.id.tk_member_list), "李四");
        tap(screen.findViewById(android.R.id.content), string(R.string.tk_member_lock));
        idle(3);
        // For an attendee, tapping a member and tapping lock both do nothing: no new dialog, no
        // lock and no toast.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(YmsConferenceManager.getInstance().getConfLock());
        assertNull(ShadowToast.getLatestToast());

        tap(screen.findViewById(android.R.id.content), string(R.string.tk_member_close));
        // An attendee's hangup offers no leave-or-close sheet. It leaves straight away, and room
        // 600100 stays open.
        screen.findViewById(R.id.hangup).performClick();
        idle();
        assertNotNull(screen.findViewById(R.id.tk_hangup_reason));
        assertTrue(Conference.isOpen("600100"));
    }

    @Test
    public void invitesByIpOfEachKind() {
        // With no numbers, the meeting holds only this side.
        CallActivity screen = meetNow();
        int id = callId();
        invite(screen, string(R.string.tk_invite_ip));
        // The invite page's title bar shows the name of the sheet entry that opened it.
        assertEquals(string(R.string.tk_invite_ip), text(screen, R.id.title_text));
        // H.323 comes first
        ((TextView) screen.findViewById(R.id.ed_ip)).setText("127.0.0.1");
        // The right-hand button of the title bar confirms. The page then closes, and ed_ip is no
        // longer found.
        screen.findViewById(R.id.title_rl_right).performClick();
        idle();
        assertNull(screen.findViewById(R.id.ed_ip));
        // With no type picked, the address is invited with the h323 prefix.
        assertEquals("h323:127.0.0.1", member("127.0.0.1").uri);

        invite(screen, string(R.string.tk_invite_ip));
        // Picking SIP changes the prefix the next address gets.
        pickType(screen, string(R.string.tk_meet_invite_type_sip));
        ((TextView) screen.findViewById(R.id.ed_ip)).setText("127.0.0.2");
        screen.findViewById(R.id.title_rl_right).performClick();
        idle();
        assertEquals("sip:127.0.0.2", member("127.0.0.2").uri);

        invite(screen, string(R.string.tk_invite_ip));
        pickType(screen, string(R.string.tk_meet_invite_type_rmtp));
        // The RTMP type shows extra fields in rtmp_container.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rtmp_container).getVisibility());
        ((TextView) screen.findViewById(R.id.ed_ip)).setText("rtmp://live.example/900001");
        screen.findViewById(R.id.title_rl_right).performClick();
        idle();
        // An RTMP address is stored as the meeting's RTMP URL in the service properties of this
        // call.
        assertEquals("rtmp://live.example/900001",
                YmsConferenceManager.getInstance().getServicePropertiesInfo(id).getMeetingRtmpUrl());
    }

    @Test
    public void anRtmpInviteWithTheDualStreamOffLeavesOutWhatItsFieldHeld() {
        // A plain call, not a meeting, so the invite has to upgrade it first.
        api.call(app, "1002", true);
        CallActivity screen = open().get();
        Calls.answer(callId());
        idle();
        invite(screen, string(R.string.tk_invite_ip));
        pickType(screen, string(R.string.tk_meet_invite_type_rmtp));
        ((CompoundButton) screen.findViewById(R.id.dual_steam_switch)).setChecked(true);
        ((TextView) screen.findViewById(R.id.ed_dual_steam)).setText("rtmp://live.example/old");
        ((CompoundButton) screen.findViewById(R.id.dual_steam_switch)).setChecked(false);
        ((TextView) screen.findViewById(R.id.ed_ip)).setText("rtmp://live.example/900002");
        // The dual-stream field still holds its text, but its switch is off when the invite is
        // confirmed.
        screen.findViewById(R.id.title_rl_right).performClick();
        idle();
        // The invite upgrades the call to a meeting. Only the main address becomes a member; the
        // text of the switched-off field is not invited.
        assertTrue(CallManager.getInstance().isMeeting());
        assertNotNull(member("rtmp://live.example/900002"));
        assertNull(member("rtmp://live.example/old"));
    }

    private void pickType(Activity screen, String type) {
        ((DropEditText) screen.findViewById(R.id.ed_type)).getEditText().performClick();
        // Gives the popup of the type field 300 ms of looper time to appear before it is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The latest popup window of the application is taken to be the list of types.
        tapItem((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView(), type);
        // Confirms that the choice landed in the field before the test goes on.
        assertEquals(type, ((DropEditText) screen.findViewById(R.id.ed_type)).getText());
    }

    @Test
    public void leavingAnInviteByBackTakesTheProximityLockBackInAnAudioMeeting() {
        api.call(app, "1002", false);
        CallActivity screen = open().get();
        Calls.answer(callId());
        idle();
        // Once answered, this call holds a wake lock, which the next checks follow.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.findViewById(R.id.invite).performClick();
        idle();
        // Both invite pages are checked the same way, one after the other.
        for (String page : new String[]{string(R.string.tk_invite_ip), string(R.string.tk_invite_lync)}) {
            tapSheet(page);
            // Opening the page releases the lock.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Both the key-down and the key-up events are sent, as a real back key would send
            // them.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            assertNull(screen.findViewById(R.id.title_text));
            // Going back to the talking screen takes the lock again.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Opens the sheet again for the next page. After the last page the sheet is simply
            // left open.
            screen.findViewById(R.id.invite).performClick();
            idle();
        }
    }

    @Test
    public void invitesAnExtranetUserFromACloudAccount() {
        api.unregistCloud();
        // The test switches to a cloud account before starting the meeting.
        api.registerCloudByAccount("1001", "pw", "cloud.example");
        idle();
        CallActivity screen = meetNow();
        invite(screen, string(R.string.tk_invite_ip));
        pickType(screen, string(R.string.tk_meet_invite_type_extra_user));
        ((TextView) screen.findViewById(R.id.ed_ip)).setText("1005");
        screen.findViewById(R.id.title_rl_right).performClick();
        idle();
        // An invited extranet user is listed as a member in the prepare state.
        assertEquals(MeetMember.JOIN_STATE_PREPARE, member("1005").staJoin);
    }

    @Test
    public void invitesALyncAddress() {
        CallActivity screen = meetNow();
        invite(screen, string(R.string.tk_invite_lync));
        assertEquals(string(R.string.tk_invite_lync), text(screen, R.id.title_text));
        // Confirming stays disabled until an address is typed.
        assertFalse(screen.findViewById(R.id.title_rl_right).isEnabled());
        ((TextView) screen.findViewById(R.id.ed_name)).setText("bob@lync.example");
        screen.findViewById(R.id.title_rl_right).performClick();
        idle();
        assertNull(screen.findViewById(R.id.ed_name));
        // A Lync address is invited with the sip prefix added.
        assertEquals("sip:bob@lync.example", member("bob@lync.example").uri);
    }

    @Test
    public void invitesContactsThroughTheHostsPicker() {
        CallActivity screen = meetNow("1002");
        int id = callId();
        Conference.join(id, "1002", "李四");
        idle();
        invite(screen, string(R.string.tk_invite_contact));
        // Only 1002, who has joined, is passed to the picker, written as a full SIP URI with the
        // server's domain.
        assertEquals(Arrays.asList("sip:1002@yms.example"), Arrays.asList(host.pickerMembers));

        // An invited contact starts in the prepare state and becomes connected once it joins.
        assertTrue(host.picker.inviteMembers(new String[]{"1003"}));
        assertEquals(MeetMember.JOIN_STATE_PREPARE, member("1003").staJoin);
        Conference.join(id, "1003", "王五");
        idle();
        assertEquals(MeetMember.JOIN_STATE_CONNECTED, member("1003").staJoin);
    }

    @Test
    public void aPlainCallIsUpgradedToAMeetingThenInvites() {
        api.call(app, "1002", true);
        CallActivity screen = open().get();
        Calls.answer(callId());
        idle();
        // A plain call hides the members button.
        assertEquals(View.GONE, screen.findViewById(R.id.members).getVisibility());

        invite(screen, string(R.string.tk_invite_contact));
        // Choosing the contact entry upgrades the call before the picker answers, and the members
        // button appears.
        assertTrue(CallManager.getInstance().isMeeting());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.members).getVisibility());
        assertTrue(host.picker.inviteMembers(new String[]{"1003"}));
        // The far end of the first call becomes a connected member, while the newly invited
        // contact is still preparing.
        assertEquals(MeetMember.JOIN_STATE_CONNECTED, member("1002").staJoin);
        assertEquals(MeetMember.JOIN_STATE_PREPARE, member("1003").staJoin);
    }

    @Test
    public void theLayoutControlSetsTheLayoutAndTheMemberForSingleFullscreen() {
        CallActivity screen = meetNow("1002");
        Conference.join(callId(), "1002", "李四");
        idle();
        more(screen, string(R.string.tk_more_layer_control));
        AdapterView<?> layouts = (AdapterView<?>) screen.findViewById(R.id.listview);
        tapItem(layouts, string(R.string.tk_layctrl_average));
        // Choosing the average layout sets the equality layer type.
        assertEquals(YmsConferenceManager.SIP_VIDEO_LAYER_EQUALITY, YmsConferenceManager.getInstance().getConfLayerType());

        tapItem(layouts, string(R.string.tk_layctrl_single_fullscreen));
        // Single fullscreen opens a member picker in which this side is marked with "（我）".
        assertRows(Arrays.asList("1001（我）", "李四"), screen, R.id.tk_select_member_list);
        tapItem((AdapterView<?>) screen.findViewById(R.id.tk_select_member_list), "李四");
        screen.findViewById(R.id.tk_select_member_ok).performClick();
        idle();
        // Confirming closes the picker and switches the layout to exclusive.
        assertNull(screen.findViewById(R.id.tk_select_member_list));
        assertEquals(YmsConferenceManager.SIP_VIDEO_LAYER_EXCLUSIVE, YmsConferenceManager.getInstance().getConfLayerType());
    }

    @Test
    public void theMemberPickerClearsTheDepartmentOfARowReusedForAMemberWithoutOne() {
        MeetMember withDepart = new MeetMember();
        withDepart.name = "李四";
        withDepart.number = "1002";
        MeetMember.Department department = new MeetMember.Department();
        department.name = "研发部";
        withDepart.depart = new ArrayList<>(Arrays.asList(department));
        MeetMember without = new MeetMember();
        without.name = "王五";
        without.number = "1003";
        SelectMemberAdapter adapter = new SelectMemberAdapter(app);
        adapter.setData(Arrays.asList(withDepart, without));
        ViewGroup list = new ListView(app);
        // The first row is bound to a member who has a department.
        View row = adapter.getView(0, null, list);
        assertEquals("研发部", ((TextView) row.findViewById(R.id.member_depart)).getText().toString());
        // The first row is passed back in as the recycled view, so the adapter must clear the
        // department text of the same view for a member who has none.
        row = adapter.getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.member_depart)).getText().toString());
    }

    @Test
    public void inSingleModeAMeetingShowsTheFarEndBigAndNoSmallWindow() {
        TalkConfigure cfg = new TalkConfigure();
        cfg.IS_ENABLE_SINGLE_MODE = true;
        // The configuration is set before the meeting starts, so the screen is built in single
        // mode.
        api.initTalkConfig(cfg);
        CallActivity screen = meetNow();
        // the small window, with my camera in it, is laid out out of sight
        LocalVideoView local = find(screen.findViewById(R.id.videoPager), LocalVideoView.class);
        // The parent of the local preview has its right edge at 0, which means it has no width on
        // screen.
        assertEquals(0, ((View) local.getParent()).getRight());
        View remote = (View) Calls.view(CallManager.TYPE_REMOTE);
        // The remote video's container is laid out with a positive right edge, so it is on screen.
        assertTrue(((View) remote.getParent().getParent()).getRight() > 0);
    }

    @Test
    public void theHostHearsTheErrorCodeOfAFailedCall() {
        api.call(app, "1002", true);
        open();
        // The call fails with code 20003 before it is answered.
        Calls.fail(callId(), 20003);
        idle();
        // The code reaches the host under "key_1" in the stored bundle.
        assertEquals(20003, host.ended.getInt("key_1"));
    }

    @Test
    public void aCallUpgradedAfterALockedMeetingShowsItsOwnRoomsLayoutAndLock() {
        // a meeting in one big and many small, locked, then ended for all
        CallActivity screen = meetNow();
        more(screen, string(R.string.tk_more_layer_control));
        // Picks the one big and many small layout, then cancels out of the layer control.
        tapItem((AdapterView<?>) screen.findViewById(R.id.listview), string(R.string.tk_layctrl_1_and_n));
        tap(screen.findViewById(android.R.id.content), string(R.string.tk_cancel));
        screen.findViewById(R.id.members).performClick();
        idle();
        tap(screen.findViewById(android.R.id.content), string(R.string.tk_member_lock));
        // Waits until the lock button reads unlock, which shows that the lock took effect.
        assertTrue(await(() -> string(R.string.tk_member_unlock).equals(text(screen, R.id.tk_member_lock))));
        tap(screen.findViewById(android.R.id.content), string(R.string.tk_member_close));
        screen.findViewById(R.id.hangup).performClick();
        idle();
        tapSheet(string(R.string.tk_submenu_close_meet));

        // the new room is in equal parts and not locked
        api.call(app, "1002", true);
        // A new call follows the closed meeting. It is upgraded by the contact invite below, which
        // creates a new room.
        CallActivity upgraded = open().get();
        Calls.answer(callId());
        idle();
        invite(upgraded, string(R.string.tk_invite_contact));
        more(upgraded, string(R.string.tk_more_layer_control));
        AdapterView<?> layouts = (AdapterView<?>) upgraded.findViewById(R.id.listview);
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < layouts.getAdapter().getCount(); i++) {
            View row = layouts.getAdapter().getView(i, null, layouts);
            // A layout counts as selected when its icon is enabled, and only the average layout
            // should be selected.
            if (row.findViewById(R.id.layctrl_item_icon).isEnabled()) {
                selected.add(texts(row));
            }
        }
        assertEquals(Arrays.asList(string(R.string.tk_layctrl_average)), selected);
        tap(upgraded.findViewById(android.R.id.content), string(R.string.tk_cancel));
        upgraded.findViewById(R.id.members).performClick();
        assertRows(Arrays.asList("1001 / 主持人", "1002 / 访客"), upgraded, R.id.tk_member_list);
        // The lock button offers lock again, so the earlier lock did not carry over to the new
        // room.
        assertEquals(string(R.string.tk_member_lock), text(upgraded, R.id.tk_member_lock));
    }

    @Test
    public void aMemberWhoLeftIsNotShownAloneAndThePickerStays() {
        CallActivity screen = meetNow("1002");
        Conference.join(callId(), "1002", "李四");
        idle();
        more(screen, string(R.string.tk_more_layer_control));
        tapItem((AdapterView<?>) screen.findViewById(R.id.listview), string(R.string.tk_layctrl_single_fullscreen));
        assertRows(Arrays.asList("1001（我）", "李四"), screen, R.id.tk_select_member_list);
        // 1002 leaves while the picker is still showing his row.
        Conference.leave(callId(), "1002");
        idle();
        // The stale row is still there to tap, because the picker's list is not refreshed in this
        // case.
        tapItem((AdapterView<?>) screen.findViewById(R.id.tk_select_member_list), "李四");
        screen.findViewById(R.id.tk_select_member_ok).performClick();
        idle();
        // Confirming a member who has left shows the failure toast, keeps the picker open and
        // leaves the layout as it was.
        assertTrue(ShadowToast.showedToast(string(R.string.tk_layctrl_set_layer_failed)));
        assertNotNull(screen.findViewById(R.id.tk_select_member_list));
        assertNotEquals(YmsConferenceManager.SIP_VIDEO_LAYER_EXCLUSIVE, YmsConferenceManager.getInstance().getConfLayerType());
    }

    @Test
    public void theMessageListShowsWhatHappenedAndBackClosesIt() {
        CallActivity screen = meetNow("1002");
        Conference.join(callId(), "1002", "李四");
        idle();
        more(screen, string(R.string.tk_more_messages));
        // The expected messages, in order. The first two already appear before anyone leaves.
        final List<String> messages = Arrays.asList("已邀请 1002 加入会议", "李四 加入了会议", "李四 离开了会议");
        assertTrue(await(() -> screen.findViewById(R.id.alarm_list) != null && column((AdapterView<?>)
                screen.findViewById(R.id.alarm_list), R.id.tv_message_content).equals(messages.subList(0, 2))));

        Conference.leave(callId(), "1002");
        // A leave adds its line to the open list, and the test waits for it to arrive.
        assertTrue(await(() -> column((AdapterView<?>) screen.findViewById(R.id.alarm_list), R.id.tv_message_content)
                .equals(messages)));

        // Back closes only the message list, and the activity keeps running.
        screen.onBackPressed();
        idle();
        assertNull(screen.findViewById(R.id.alarm_list));
        assertFalse(screen.isFinishing());
        // the talking screen keeps back presses too
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void inSdkModeAPlainCallIsUpgradedWithThePickedContacts() {
        // Turns on SDK mode through the config before the call is made.
        LogicInterface.setConfig("Sdk", "Enable", LogicInterface.CKT_INT, "system.cfg", "1");
        api.call(app, "1002", true);
        CallActivity screen = open().get();
        Calls.answer(callId());
        idle();
        invite(screen, string(R.string.tk_invite_contact));
        // In SDK mode the contact entry does not upgrade the call. The upgrade waits for the
        // picker's choice.
        assertFalse(CallManager.getInstance().isMeeting());

        assertTrue(host.picker.inviteMembers(new String[]{"1003"}));
        idle();
        // After the choice, the call becomes a meeting with 1002 connected and 1003 still
        // preparing.
        assertTrue(CallManager.getInstance().isMeeting());
        assertEquals(MeetMember.JOIN_STATE_CONNECTED, member("1002").staJoin);
        assertEquals(MeetMember.JOIN_STATE_PREPARE, member("1003").staJoin);
    }

    @Test
    public void inSdkModeSharingIsOfferedOnlyWhenTheHostEnablesIt() {
        LogicInterface.setConfig("Sdk", "Enable", LogicInterface.CKT_INT, "system.cfg", "1");
        // A default TalkConfigure leaves sharing turned off.
        api.initTalkConfig(new TalkConfigure());
        CallActivity screen = meetNow();
        screen.findViewById(R.id.invite).performClick();
        idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findByText(sheet, string(R.string.tk_invite_contact)));
        // With sharing off, the share entry is missing from the invite sheet, while the contact
        // entry is still there.
        assertNull(findByText(sheet, string(R.string.tk_invite_conferece_share)));
    }

    @Test
    public void sharesTheMeetingThroughTheHost() {
        LogicInterface.setConfig("Sdk", "Enable", LogicInterface.CKT_INT, "system.cfg", "1");
        TalkConfigure cfg = new TalkConfigure();
        // Sharing is turned on for this test.
        cfg.IS_ENABLE_SHARE_CONFERENCE = true;
        api.initTalkConfig(cfg);
        CallActivity screen = meetNow();
        String number = CallManager.getInstance().getCacheSession().getMeetingInfo().mNumber;
        invite(screen, string(R.string.tk_invite_conferece_share));
        // Waits for the share content the Host builds to appear in the dialog.
        assertTrue(await(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会议号 " + number) != null));
        tapSheet("短信");
        // Tapping a channel passes its title and the meeting id to the host exactly once.
        assertEquals(Arrays.asList("短信 " + number), host.shared);
    }
}
