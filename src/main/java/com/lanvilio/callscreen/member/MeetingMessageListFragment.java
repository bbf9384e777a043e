/*
 * Shows the conference message list as a dimmed overlay that is added directly to the activity's
 * content view rather than to a fragment container. show adds the fragment through a transaction,
 * guarded by a static flag that initView clears once the new instance builds its view. initView
 * sets up the list and close button, loads the messages, and registers a listener whose updates go
 * through a Handler to requestData. requestData fetches and filters messages in a background job
 * and hands the result to the adapter in finish. onDestroyView removes the overlay and unregisters
 * the listener, and both the close button and back press call dismiss.
 */
package com.lanvilio.callscreen.member;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvilio.callscreen.BaseCallFragment;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.ConferenceMessage;
import com.lanvilio.common.listener.ConferenceListener;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class MeetingMessageListFragment extends BaseCallFragment implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "MeetingMessageListFragment";

    /**
     * The what-code that asks the handler to reload the list.
     */
    private static final int MSG_LOAD_DATA = 301;

    private View mView;

    private View mRllyListView;

    private ImageView mIvClosed;

    private ListView mListView;

    public List<ConferenceMessage> mMessageList;

    private MeetingMessageListAdapter mAlarmAdapter;

    private ViewGroup mRootView;

    /**
     * Static, so it spans instances: it blocks a second show until the new instance reaches
     * initView.
     */
    private static boolean mCreate = false;

    /**
     * Kept so that a new request can cancel the load still running.
     */
    private AsyncTask mMessageListLoader;

    private Handler mHandler;

    private YmsConferenceManager mConfManager;

    /**
     * Update events go through mHandler, so reloads run on the looper of the thread that ran
     * initView.
     */
    private ConferenceListener mMessageListListener = new ConferenceListener() {
        @Override
        public void messageListUpdate() {
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_DATA:
                requestData();
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    /**
     * The lock is on the class, so concurrent calls cannot both pass the flag check; add without a
     * container id is used because initView attaches the view by hand, and addToBackStack lets a
     * back-stack pop take the fragment off.
     */
    public static synchronized void show(FragmentManager fm) {
        if (!mCreate) {
            mCreate = true;
            FragmentTransaction ft = fm.beginTransaction();
            MeetingMessageListFragment fragment = new MeetingMessageListFragment();
            ft.add(fragment, TAG);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Pops the back-stack entry from show and also removes this fragment in a separate
     * transaction.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void println(String logMsg) {
        DebugLog.e(TAG, logMsg);
    }

    @Override
    public void onDestroyView() {
        // The view was added to the content view by hand in initView, so it has to be removed by
        // hand here.
        if (mRootView != null && mView != null)
            mRootView.removeView(mView);
        NotifyManager.instance().unRegistConferenceLsnr(mMessageListListener);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        dismiss();

        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Hides any open soft keyboard before the overlay appears.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_item_message_alarm_dialog;
    }

    @Override
    protected void initView(View v) {
        // Clearing the flag here is what lets show add a fragment again.
        mCreate = false;
        this.mView = v;
        mHandler = new Handler(this);
        // Alpha 0x88 is 136 of 255, about 53% black behind the list.
        mView.setBackgroundColor(Color.argb(0x88, 0x00, 0x00, 0x00));
        mConfManager = YmsConferenceManager.getInstance();

        initListView();
        initCloseBtn();

        // Loads once at start; later loads come only from listener updates.
        requestData();
        NotifyManager.instance().registConferenceLsnr(mMessageListListener);

        // android.R.id.content is the activity's content frame, so the overlay covers the whole
        // content area.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);
        updateRllyListViewHeight();
    }

    private void initListView() {
        mRllyListView = this.mView.findViewById(R.id.rlly_alarm_list);
        mListView = (ListView) this.mView.findViewById(R.id.alarm_list);

        mAlarmAdapter = new MeetingMessageListAdapter(getContext());
        mListView.setAdapter(mAlarmAdapter);
    }

    private void initCloseBtn() {
        mIvClosed = (ImageView) this.mView.findViewById(R.id.iv_close);
        mIvClosed.setOnClickListener(this);
    }

    private void requestData() {
        // Cancelling the previous load keeps an older result from arriving after a newer one.
        if (mMessageListLoader != null) {
            mMessageListLoader.cancel(true);
        }
        mMessageListLoader = ThreadPool.post(new Job<List<ConferenceMessage>>("loadConferenceMessageList") {
            @Override
            public List<ConferenceMessage> run() {
                // Messages with a null type are dropped here, so the adapter's string switch never
                // receives null.
                List<ConferenceMessage> meetMessageList = mConfManager.getConferenceMsgList(-1);
                // Runs in the background job and assigns a fresh list to the public field on every
                // load.
                mMessageList = new ArrayList<ConferenceMessage>();
                for (ConferenceMessage message : meetMessageList) {
                    if (message.getMsgType() != null)
                        mMessageList.add(message);
                }
                return mMessageList;
            }

            @Override
            public void finish(List<ConferenceMessage> messageList) {
                mAlarmAdapter.setData(messageList);
                // The empty view is set only when a load returns no messages.
                if (messageList.size() == 0)
                    mListView.setEmptyView(findViewById(R.id.layout_empty));
            }
        });
    }

    @Override
    protected void onScreenOrientationChanged(int newOrientation) {
        super.onScreenOrientationChanged(newOrientation);
        updateRllyListViewHeight();
    }

    /**
     * Picks the list height from a dimension resource for the current orientation; getDimension
     * returns pixels as a float, which the cast truncates.
     */
    private void updateRllyListViewHeight() {
        boolean isPortrait = isPortraitPhone();
        if (isPortrait) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRllyListView.getLayoutParams();
            params.height = (int) this.getResources().getDimension(R.dimen.tk_message_dialog_list_portrait_height);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRllyListView.getLayoutParams();
            params.height = (int) this.getResources().getDimension(R.dimen.tk_message_dialog_list_landscape_height);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is wired to this listener, and it dismisses the overlay.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }


}
