/*
 * Shows the meeting's members as an overlay on the call screen. show() adds the fragment with no
 * container onto the back stack and tells the listener the screen is covered. initView attaches
 * the view to the activity's content, registers for conference notifications and keys, and does
 * the first load. Each load fetches members on the thread pool and, if still attached, fills the
 * adapter and lock label. The close button or back key pops the fragment and tells the listener.
 * onDestroyView takes the view off the content and unregisters notifications.
 */
package com.lanvilio.callscreen.member;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.base.SimpleAdapter;
import com.lanvilio.base.view.ViewHolder;
import com.lanvilio.callscreen.BaseCallFragment;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.OverlayerListener;
import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.listener.ConferenceListener;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.List;

/**
 * The meeting's members with their roles and states, over the call screen. It reloads when the
 * engine reports a member or meeting change; taps go to the meeting control delegate. Like the
 * other overlays it is added without a container, lays its view over the activity's content and
 * takes every touch and key until closed.
 */
public class MeetingMemberListFragment extends BaseCallFragment implements View.OnClickListener, View.OnTouchListener,
        View.OnKeyListener, AdapterView.OnItemClickListener {
    /**
     * Used as the fragment's tag when show() adds it.
     */
    public static final String TAG = "MeetingMemberListFragment";

    /**
     * Blocks a second show() until the first one's view exists.
     */
    private static boolean mCreate = false;

    /**
     * Gets onCover when shown and onRemove when dismissed; it may be null.
     */
    private OverlayerListener mOverlayerListener;
    /**
     * Set in initView, so the click handlers that use it only run once it exists.
     */
    private IMeetingControlDelegate mDelegate;
    private SimpleAdapter<MeetMember> mAdapter;
    private TextView mLockButton;
    /**
     * Kept so onDestroyView can take mView off the same parent.
     */
    private ViewGroup mRootView;
    private View mView;
    /**
     * Created in initView on the thread that runs it, so posts from reload run there.
     */
    private Handler mHandler;

    /**
     * Member changes and meeting-wide changes both reload the whole list, since load also
     * refreshes the lock button's label.
     */
    private ConferenceListener mConferenceListener = new ConferenceListener() {
        @Override
        public void memberListUpdate() {
            reload();
        }

        @Override
        public void globalInfoUpdate() {
            reload();
        }
    };

    /**
     * Static and synchronized around mCreate, so two quick calls add only one fragment until
     * initView clears the flag. Committing with state loss allowed lets it commit even after the
     * activity saved its state.
     */
    public static synchronized void show(FragmentManager fragmentManager, OverlayerListener listener) {
        if (!mCreate) {
            mCreate = true;
            MeetingMemberListFragment fragment = new MeetingMemberListFragment();
            fragment.mOverlayerListener = listener;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Added with no container id; initView places the view itself.
            ft.add(fragment, TAG);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            if (listener != null) {
                // onCover is called right after the commit, before the view exists.
                listener.onCover();
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_fragment_member_list;
    }

    @Override
    protected void initView(View root) {
        // From here, a further show() may add another fragment.
        mCreate = false;
        mView = root;
        mHandler = new Handler();
        root.setOnTouchListener(this);
        findViewById(R.id.tk_member_close).setOnClickListener(this);
        mLockButton = (TextView) findViewById(R.id.tk_member_lock);
        mLockButton.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.tk_member_list);
        mAdapter = new SimpleAdapter<MeetMember>(getActivity(), R.layout.tk_member_list_item) {
            @Override
            public void convert(ViewHolder holder, MeetMember member) {
                holder.setText(R.id.tk_member_name, member.name);
                holder.setText(R.id.tk_member_state, getState(member));
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mDelegate = TalkManager.getInstance().getMeetingControlDelegate(this);

        // Registered before the first load, so a change during the load triggers another one.
        NotifyManager.instance().registConferenceLsnr(mConferenceListener);
        load();

        // The overlay is attached by hand to android.R.id.content, on top of the call screen's
        // views.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    /**
     * Role, lecturer, invitation and audio states, e.g. "主持人 · 已静音".
     */
    private String getState(MeetMember member) {
        StringBuilder state = new StringBuilder(getString(member.isPresenter()
                ? R.string.tk_member_presenter : R.string.tk_member_attendee));
        // Only the prepare join state adds the inviting mark; other join states add nothing.
        if (MeetMember.JOIN_STATE_PREPARE.equals(member.staJoin)) {
            state.append(" · ").append(getString(R.string.tk_member_inviting));
        }
        if (member.lecturer) {
            state.append(" · ").append(getString(R.string.tk_member_lecturer));
        }
        if (member.audioMute) {
            state.append(" · ").append(getString(R.string.tk_member_muted));
        }
        if (member.requestSpeak) {
            state.append(" · ").append(getString(R.string.tk_member_request_speak));
        }
        return state.toString();
    }

    /**
     * Notifications may come on any thread.
     */
    private void reload() {
        // Posts to mHandler so the load starts on the fragment's thread. isAdded is checked when
        // it runs because the fragment may have been removed since.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    load();
                }
            }
        });
    }

    private void load() {
        // finish checks isAdded again because the fragment can be removed while the fetch runs.
        ThreadPool.post(new Job<List<MeetMember>>("loadMeetingMembers") {
            @Override
            public List<MeetMember> run() {
                return YmsConferenceManager.getInstance().getMeetingMemberList();
            }

            @Override
            public void finish(List<MeetMember> members) {
                if (isAdded()) {
                    mAdapter.setData(members);
                    // The label names what the button will do, so a locked meeting shows unlock.
                    mLockButton.setText(YmsConferenceManager.getInstance().getConfLock()
                            ? R.string.tk_member_unlock : R.string.tk_member_lock);
                }
            }
        });
    }

    /**
     * Unregisters the key listener first so keys stop reaching this fragment. It then pops the
     * back stack, removes the fragment and tells the listener.
     */
    private void dismiss() {
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (mOverlayerListener != null) {
            mOverlayerListener.onRemove();
        }
    }

    @Override
    public void onDestroyView() {
        // Both are null if the view was never built, in which case nothing was added to the
        // content.
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        NotifyManager.instance().unRegistConferenceLsnr(mConferenceListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_member_close) {
            dismiss();
        } else if (v.getId() == R.id.tk_member_lock) {
            mDelegate.onLockClick();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is passed as is; the delegate decides whether the user may act on it.
        mDelegate.onMemberClick(mAdapter.getItem(position));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Closes only on the back key's release, so one press doesn't close twice. Returning true
        // consumes every key, back or not.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
