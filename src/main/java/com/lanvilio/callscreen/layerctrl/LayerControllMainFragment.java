/*
 * Shows a panel of conference layout choices, and applying one changes the layout of the running
 * conference. show() adds the fragment only once, using a static guard that initView clears.
 * initView attaches the fragment's view straight to the activity's content root, so it overlays
 * the call screen, and it registers for conference updates and for CallActivity key events.
 * Choosing single fullscreen opens SelectMemberFragment, whose callback applies that layout with
 * the chosen member's uri, while every other item is applied at once. dismiss, reached from the
 * back key or the cancel button in the title bar, unregisters keys and removes the fragment, and
 * onDestroyView detaches the view and the conference listener.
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
import android.widget.RelativeLayout;

import com.lanvilio.base.TitleBarFragment;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.listener.ConferenceListener;

import java.util.ArrayList;
import java.util.List;

public class LayerControllMainFragment extends TitleBarFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, View.OnKeyListener,
        SelectMemberFragment.SelectMemberListener {

    public static final String TAG = "LayerControll";
    private View mView;

    /**
     * Static, so it is shared by every instance. It is set in show and cleared in initView, which
     * means repeat show() calls made before the view is built are ignored.
     */
    private static boolean mCreate = false;

    public static synchronized void show(FragmentManager fragmentManager) {
        if(!mCreate) {
            mCreate = true;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            LayerControllMainFragment fragment = new LayerControllMainFragment();
            // Added without a container id, because the view is attached by hand in initView
            // instead.
            ft.add(fragment, TAG);
            ft.addToBackStack(null);
            // Allowing state loss lets the panel open even after the activity state has been
            // saved, although the transaction can then be lost.
            ft.commitAllowingStateLoss();
        }
    }

    private void dismiss() {
        ((CallActivity)getActivity()).unregisterKeyListener(LayerControllMainFragment.this);
        // Pops the back-stack entry that show added and also removes the fragment explicitly.
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void println(String msg) {
        DebugLog.i(TAG, msg);
    }

    @Override
    public void onDestroyView() {
        // The view was added to the content root by hand, so the fragment system will not detach
        // it. The null checks cover the case where initView never ran.
        if(mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        // Stops globalInfoUpdate callbacks, which would otherwise call getActivity() on a detached
        // fragment.
        NotifyManager.instance().unRegistConferenceLsnr(mConferenceListener);
        super.onDestroyView();
    }

    private ListView mListView;
    private LayerTypeAdapter mLayerTypeAdapter;
    private View mBottomLayer;
    private ViewGroup mRootView;

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_fragment_layer_controll;
    }

    @Override
    protected void initView(View containerView) {
        // Clearing the guard here lets a later show() add a fresh instance.
        mCreate = false;

        // With an empty onClick and an onTouch that returns true, taps on the panel never reach
        // the call screen beneath it.
        containerView.setOnClickListener(this);
        containerView.setOnTouchListener(this);
        mView = containerView;

        mBottomLayer = mView.findViewById(R.id.bottom_layer);
        updateBoottomLayer();

        initToolBar();

        mListView = (ListView) findViewById(R.id.listview);
        mLayerTypeAdapter = new LayerTypeAdapter(getActivity());
        NotifyManager.instance().registConferenceLsnr(mConferenceListener);
        loadLayerType();
        mListView.setAdapter(mLayerTypeAdapter);
        mListView.setOnItemClickListener(this);

        // android.R.id.content is the activity's content frame, so the panel is drawn above the
        // existing call UI.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        mRootView.addView(mView);

        ((CallActivity)getActivity()).registerKeyListener(this);
    }

    private ConferenceListener mConferenceListener = new ConferenceListener() {
        @Override
        public void globalInfoUpdate() {
            // Posts the reload to the UI thread, because it rebuilds adapter data that drives
            // views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadLayerType();
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LayerType layerType = mLayerTypeAdapter.getItem(position);
        // The reference comparison works because loadLayerType assigns this same constant to the
        // tag.
        if(layerType.tag == LayerType.TAG_SINGLE_FULLSCREEN) {
            SelectMemberFragment.show(getFragmentManager(), this);
        } else {
            modifyLayerType(layerType);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key is consumed while the listener is registered. Only the release of back
        // dismisses, so its press is swallowed without effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
        }
        return true;
    }

    private void updateBoottomLayer() {
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mBottomLayer
                .getLayoutParams();

        // In portrait the bottom spacer takes the navigation bar height, but only when
        // DisplayUtils says the bar should show. Otherwise, and always in landscape, its height is
        // 0.
        boolean isPortraitPhone = isPortraitPhone();
        if (isPortraitPhone) {
            ps.height = 0;
            if (DisplayUtils.isNeedShowBottom(getActivity())) {
                ps.height = DisplayUtils.getNavigationBarHeight(getActivity(),
                        isPortraitPhone);
            }
        } else {
            ps.height = 0;
        }
        mBottomLayer.setLayoutParams(ps);
    }

    private void initToolBar() {
        this.setTitle(getString(R.string.tk_layctrl_title));
        this.setTitleBarDrawable(1, 0, 0);
        this.setTitleBarText(1, R.string.tk_cancel);
        setTitleBarOnClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void loadLayerType() {
        List<LayerType> layerTypeList = new ArrayList<>();
        String selectLayerType = YmsConferenceManager.getInstance().getConfLayerType();

        LayerType layerType = new LayerType();
        layerType.tag = LayerType.TAG_1_AND_N;
        layerType.iconDrawableRes = R.drawable.tk_layctrl_1_n_icon;
        // An item is selected only when its tag equals the current layout string. If the string
        // matches no tag, no row is highlighted.
        layerType.selected = selectLayerType.equals(layerType.tag);
        layerType.textRes = R.string.tk_layctrl_1_and_n;
        layerTypeList.add(layerType);

        layerType = new LayerType();
        layerType.tag = LayerType.TAG_AVERAGE;
        layerType.iconDrawableRes = R.drawable.tk_layctrl_average_icon;
        layerType.selected = selectLayerType.equals(layerType.tag);
        layerType.textRes = R.string.tk_layctrl_average;
        layerTypeList.add(layerType);

        layerType = new LayerType();
        layerType.tag = LayerType.TAG_SINGLE_FULLSCREEN;
        layerType.iconDrawableRes = R.drawable.tk_layctrl_one_fullscreen_icon;
        layerType.selected = selectLayerType.equals(layerType.tag);
        // Only the fullscreen item shows an arrow, because choosing it leads on to member
        // selection.
        layerType.arrowEnable = true;
        layerType.textRes = R.string.tk_layctrl_single_fullscreen;
        layerTypeList.add(layerType);

        // setData also recomputes which row the adapter treats as selected.
        mLayerTypeAdapter.setData(layerTypeList);
    }

    private void modifyLayerType(LayerType layerType) {
        boolean result = YmsConferenceManager.getInstance().modifyConferenceLayout(layerType.tag, "");
        // The highlight moves only when the manager reports success. On failure a toast is shown
        // and the previous highlight stays.
        if(result) {
            mLayerTypeAdapter.selectByLayerTag(layerType.tag);
        } else {
            ToastUtil.toast(getActivity(), R.string.tk_layctrl_set_layer_failed);
        }
    }

    @Override
    public void cancelSelectMember() {
    }

    @Override
    public boolean selectMemberComplete(MeetMember meetMember) {
        // Applies the layout with the chosen member's uri, and the result is returned to
        // SelectMemberFragment.
        boolean result = YmsConferenceManager.getInstance().modifyConferenceLayout(LayerType.TAG_SINGLE_FULLSCREEN, meetMember.uri);
        if(result) {
            mLayerTypeAdapter.selectByLayerTag(LayerType.TAG_SINGLE_FULLSCREEN);
        } else {
            ToastUtil.toast(getActivity(), R.string.tk_layctrl_set_layer_failed);
        }
        return result;
    }
}
