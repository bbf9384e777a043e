/*
 * show adds the fragment with no container and on the back stack. initView then puts the root into
 * the activity's content view itself, loads the members off the main thread and registers as a key
 * listener of CallActivity. dismiss removes the key listener and the fragment, and onDestroyView
 * takes the root back out of the content view.
 */
package com.lanvilio.callscreen.layerctrl;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvilio.callscreen.BaseCallFragment;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.List;

/**
 * Picks the member shown alone in the single fullscreen layout. It closes once the listener
 * accepts the pick, or on cancel. An overlay like the layout control that opens it.
 */
public class SelectMemberFragment extends BaseCallFragment implements View.OnClickListener, View.OnTouchListener,
        View.OnKeyListener, AdapterView.OnItemClickListener {
    public static final String TAG = "SelectMemberFragment";

    /**
     * Set by show and cleared once the view exists, so repeated show calls before that open only
     * one picker.
     */
    private static boolean mCreate = false;

    private SelectMemberListener mListener;
    private SelectMemberAdapter mAdapter;
    private ViewGroup mRootView;
    private View mView;

    public static synchronized void show(FragmentManager fragmentManager, SelectMemberListener listener) {
        if (!mCreate) {
            mCreate = true;
            SelectMemberFragment fragment = new SelectMemberFragment();
            fragment.mListener = listener;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Added with no container id, so the fragment system does not attach the view;
            // initView does that.
            ft.add(fragment, TAG);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_fragment_select_member;
    }

    @Override
    protected void initView(View root) {
        // From here on, a later show may open a new picker.
        mCreate = false;
        mView = root;
        root.setOnTouchListener(this);
        findViewById(R.id.tk_select_member_cancel).setOnClickListener(this);
        findViewById(R.id.tk_select_member_ok).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.tk_select_member_list);
        mAdapter = new SelectMemberAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The member list is fetched on the pool; finish fills the adapter only while the fragment
        // is still added.
        ThreadPool.post(new Job<List<MeetMember>>("loadSelectMembers") {
            @Override
            public List<MeetMember> run() {
                return YmsConferenceManager.getInstance().getMeetingMemberList();
            }

            @Override
            public void finish(List<MeetMember> members) {
                if (isAdded()) {
                    mAdapter.setData(members);
                }
            }
        });

        // Added to android.R.id.content so it lies above the talking screen.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    private void dismiss() {
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_select_member_cancel) {
            mListener.cancelSelectMember();
            dismiss();
        } else if (v.getId() == R.id.tk_select_member_ok) {
            // Only the first selected member is offered. If the listener refuses it the picker
            // stays open, and with no member selected nothing happens.
            for (MeetMember member : mAdapter.getDataList()) {
                if (member.isSelected()) {
                    if (mListener.selectMemberComplete(member)) {
                        dismiss();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.select(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch, so nothing reaches the screen below.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back ends the picker on key up only. Every key, the back key down included, is consumed,
        // so later listeners and the activity get no key while the picker is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mListener.cancelSelectMember();
            dismiss();
        }
        return true;
    }

    public interface SelectMemberListener {
        void cancelSelectMember();

        boolean selectMemberComplete(MeetMember meetMember);
    }
}
