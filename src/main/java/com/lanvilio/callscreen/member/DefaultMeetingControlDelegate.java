/*
 * Gives the member list its default behaviour for taps on a member and on the lock button. Both
 * paths first ask CallManager whether the local user is presenter or meeting creator, and do
 * nothing if not. A member tap builds a sheet whose labels depend on that member's mute,
 * speak-request, role and lecturer state. The chosen button's action goes to the conference
 * manager, and a false result shows one shared failure toast. The fragment passed in supplies
 * strings, the activity and the fragment manager.
 */
package com.lanvilio.callscreen.member;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.view.ActionSheet;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.MeetMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting's presenter or creator controls the members: a tapped member gets a sheet to mute or
 * unmute it, allow its request to speak, change its role, make it lecturer or not, or remove it;
 * the lock button locks or unlocks the meeting. Others get nothing. A refused change is toasted;
 * the list follows the engine's notifications.
 */
public class DefaultMeetingControlDelegate implements IMeetingControlDelegate {
    /**
     * These codes are kept in a list parallel to the sheet's button titles, so a button index maps
     * back to an action. control treats any code other than the first four as removal.
     */
    private static final int ACTION_MUTE = 0;
    private static final int ACTION_ALLOW_SPEAK = 1;
    private static final int ACTION_ROLE = 2;
    private static final int ACTION_LECTURER = 3;
    private static final int ACTION_REMOVE = 4;

    private MeetingMemberListFragment mFragment;

    public DefaultMeetingControlDelegate(MeetingMemberListFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Checked on every tap rather than cached, so a role change during the meeting takes effect at
     * once.
     */
    private boolean canControl() {
        return CallManager.getInstance().isPresenter() || CallManager.getInstance().isMeetCreator();
    }

    @Override
    public void onMemberClick(final MeetMember member) {
        // A null activity means the fragment is detached, and the sheet can't be built without
        // one.
        if (!canControl() || mFragment.getActivity() == null) {
            return;
        }
        // actions and titles grow in step, and titles[i] is button i. For an unmuted attendee with
        // no speak request who isn't lecturer, the buttons are mute, set-presenter, set-lecturer
        // and remove. A speak request adds allow-speak at index 1.
        final List<Integer> actions = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        actions.add(ACTION_MUTE);
        // The label names the opposite of the current state, and control reads the same audioMute
        // field to pick the direction.
        titles.add(mFragment.getString(member.audioMute ? R.string.tk_member_unmute : R.string.tk_member_mute));
        if (member.requestSpeak) {
            actions.add(ACTION_ALLOW_SPEAK);
            titles.add(mFragment.getString(R.string.tk_member_allow_speak));
        }
        actions.add(ACTION_ROLE);
        titles.add(mFragment.getString(member.isPresenter() ? R.string.tk_member_set_attendee : R.string.tk_member_set_presenter));
        actions.add(ACTION_LECTURER);
        titles.add(mFragment.getString(member.lecturer ? R.string.tk_member_cancel_lecturer : R.string.tk_member_set_lecturer));
        actions.add(ACTION_REMOVE);
        titles.add(mFragment.getString(R.string.tk_member_remove));

        ActionSheet sheet = ActionSheet.createBuilder(mFragment.getActivity())
                .setCancelButtonTitle(R.string.tk_member_cancel)
                .setMsgText(member.name)
                .setOtherButtonTitles(titles.toArray(new String[titles.size()]))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index counts only the other buttons, not cancel, so it indexes
                        // actions directly. For example, index 1 is allow-speak only if the member
                        // had a speak request when the sheet was built.
                        control(member, actions.get(index));
                    }
                }).create();
        sheet.show(mFragment.getFragmentManager());
    }

    /**
     * Each action is a toggle against the member's state as captured when the sheet opened. Mute
     * sends disable=true for an unmuted member, role swaps presenter and attendee, and lecturer
     * negates the flag.
     */
    private void control(MeetMember member, int action) {
        YmsConferenceManager manager = YmsConferenceManager.getInstance();
        boolean result;
        switch (action) {
            case ACTION_MUTE:
                result = manager.disableMemberSpeaker(member.id, !member.audioMute);
                break;
            case ACTION_ALLOW_SPEAK:
                result = manager.allowSpeakerRequest(member.id, true);
                break;
            case ACTION_ROLE:
                result = manager.modifyConfRole(member.id,
                        member.isPresenter() ? MeetMember.ROLE_ATTENDEE : MeetMember.ROLE_PRESENTER);
                break;
            case ACTION_LECTURER:
                result = manager.setMemberLecturer(member.id, !member.lecturer);
                break;
            default:
                result = manager.removeConfMember(member.id);
                break;
        }
        // Every branch sets result, so one check covers all actions.
        if (!result) {
            ToastUtil.toast(mFragment.getActivity(), R.string.tk_member_control_failed);
        }
    }

    @Override
    public void onLockClick() {
        if (!canControl()) {
            return;
        }
        // Asks for the opposite of the lock state read from the manager, so a locked meeting is
        // unlocked. The button's label is set by the list fragment when it loads, not here.
        if (!YmsConferenceManager.getInstance().lockConference(!YmsConferenceManager.getInstance().getConfLock())) {
            ToastUtil.toast(mFragment.getActivity(), R.string.tk_member_control_failed);
        }
    }
}
