/*
 * Keeps the pager's page count equal to whether CallManager reports a screen share: one page, or
 * two. A call listener registered while the view is attached calls updatePages, which changes
 * mPageCount and notifies the adapter. The adapter always returns the single DoubleVideoView for
 * page 0 and makes a new share RemoteVideoView each time page 1 is instantiated. Most public
 * methods pass straight through to the DoubleVideoView. The indicator creator hears about page
 * changes and the count through updateIndicator and initIndicator.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvilio.common.CallManager;

/**
 * The video layer of the talking screen: a pager whose first page is the double video (big far
 * end, small local) and whose second page, while the far end shares its screen, is the shared
 * screen. The page indicator follows the pages.
 */
public class VideoPagerView extends FrameLayout implements AudioVideoLayer.SmallVideoCallback {
    private ViewPager mViewPager;
    private VideoPagerAdapter mAdapter;
    private DoubleVideoView mDoubleVideoView;
    private RemoteVideoView mShareVideoView;
    private AudioVideoLayer.VidePageIndicatorCreator mIndicatorCreator;
    /**
     * Starts at 1, so the adapter shows only the double video until updatePages finds a screen
     * share.
     */
    private int mPageCount = 1;

    /**
     * Registered with this view's Handler in onAttachedToWindow and removed in
     * onDetachedFromWindow.
     */
    private CallManager.CallAdapter mCallLsnr = new CallManager.CallAdapter() {
        @Override
        public void onScreenShare(boolean isSharing) {
            updatePages();
        }

        @Override
        public void onScreenShareReset() {
            // The share page exists only while the pager has instantiated page 1, so the reset is
            // skipped when there is none.
            if (mShareVideoView != null) {
                mShareVideoView.setVideoType(CallManager.TYPE_SHARE);
            }
        }
    };

    public VideoPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor gets an empty frame, because the engine-backed children cannot be
        // built there.
        if (isInEditMode()) {
            return;
        }
        // Made once and reused as page 0 for the whole life of this view.
        mDoubleVideoView = new DoubleVideoView(context, null);
        mViewPager = new ViewPager(context);
        mAdapter = new VideoPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // updatePages runs right after registering, so a share that started or ended while
        // detached is picked up.
        CallManager.getInstance().registerCallListener(mCallLsnr, getHandler());
        updatePages();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CallManager.getInstance().unregisterCallListener(mCallLsnr);
    }

    /**
     * The page count changes only here, on the main thread, and the pager is told at once.
     */
    private void updatePages() {
        // For example, with a share running, count becomes 2; notifyDataSetChanged adds page 1,
        // and the indicator is shown because mPageCount > 1.
        int count = CallManager.getInstance().hasScreenShare() ? 2 : 1;
        if (count != mPageCount) {
            mPageCount = count;
            // The pager then asks getItemPosition for each page. The share page answers
            // POSITION_NONE and is destroyed or rebuilt; the double video is kept.
            mAdapter.notifyDataSetChanged();
        }
        // Runs even when the count did not change, so the indicator still follows the current
        // item.
        updateIndicator();
    }

    private void updateIndicator() {
        if (mIndicatorCreator != null) {
            mIndicatorCreator.onVidePageIndicatorUpdate(mViewPager, mViewPager.getCurrentItem(), mPageCount > 1);
        }
    }

    public void setVidePageIndicatorCreator(AudioVideoLayer.VidePageIndicatorCreator creator) {
        mIndicatorCreator = creator;
    }

    public void initIndicator() {
        if (mIndicatorCreator != null) {
            mIndicatorCreator.onVidePageIndicatorCreate(mViewPager, mPageCount > 1);
        }
    }

    /**
     * Turns between the double video and the shared screen.
     */
    public void changeScreen() {
        // With one page there is nothing to switch to, so the call does nothing.
        if (mPageCount > 1) {
            // Toggles page 0 to 1 or 1 to 0; with exactly two pages these are the only positions.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 0 ? 1 : 0);
        }
    }

    /**
     * True while a touch that began on the small video lasts.
     */
    public boolean isDragTargetTouchDown() {
        return mDoubleVideoView.isDragTargetTouchDown();
    }

    public boolean isInDragTargetRect(MotionEvent ev) {
        // The small video is only on page 0, so on the share page no touch counts as a hit on the
        // drag target.
        return mViewPager.getCurrentItem() == 0 && mDoubleVideoView.isInDragTargetRect(ev);
    }

    public boolean isVolumnAdjustEnabled() {
        // On the share page the volume can always be adjusted; on page 0 the double video decides.
        return mViewPager.getCurrentItem() != 0 || mDoubleVideoView.isVolumnAdjustEnabled();
    }

    public void lockLayer(boolean lock) {
        mDoubleVideoView.lockLayer(lock);
    }

    @Override
    public void setVolumnMute(boolean mute) {
        mDoubleVideoView.setVolumnMute(mute);
    }

    public void setAdjustingVolumn(boolean adjusting) {
        mDoubleVideoView.setAdjustingVolumn(adjusting);
    }

    @Override
    public void setVideoMarginBottom(int l, int t, int r, int b) {
        mDoubleVideoView.setVideoMarginBottom(l, t, r, b);
    }

    @Override
    public void setMute(boolean mute) {
        mDoubleVideoView.setMute(mute);
    }

    @Override
    public void setStopMyVideo(boolean stop) {
        mDoubleVideoView.setStopMyVideo(stop);
    }

    @Override
    public void setSmallVideoMinizimeLsnr(AudioVideoLayer.OnSmallVideoHiddenListner lsnr) {
        mDoubleVideoView.setSmallVideoMinizimeLsnr(lsnr);
    }

    public void onHoldByHim(boolean hold) {
        mDoubleVideoView.onHoldByHim(hold);
    }

    public void onMuteByHim(boolean mute) {
        mDoubleVideoView.onMuteByHim(mute);
    }

    public void updateIcons() {
        mDoubleVideoView.updateIcons();
    }

    public void setSmallVideoLocal(boolean local) {
        mDoubleVideoView.setSmallVideoLocal(local);
    }

    public boolean isSmallVideoLocal() {
        return mDoubleVideoView.isSmallVideoLocal();
    }

    public void setSmallVideoVisible(boolean visible) {
        mDoubleVideoView.setSmallVideoVisible(visible);
    }

    public void setSmallVideoMinimize(boolean visible) {
        mDoubleVideoView.setSmallVideoMinimize(visible);
    }

    /**
     * Hands every video surface to the engine again, after the call changed its kind.
     */
    public void resetVideoType() {
        // Re-registers the big and local surfaces of the double video, then the share surface if
        // the share page exists.
        mDoubleVideoView.resetBigVideoType();
        mDoubleVideoView.resetLocalVideo();
        if (mShareVideoView != null) {
            mShareVideoView.setVideoType(CallManager.TYPE_SHARE);
        }
    }

    private class VideoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads mPageCount live, so the count only changes when updatePages has called
            // notifyDataSetChanged.
            return mPageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so the page object and its view are the same
            // instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            if (position == 0) {
                page = mDoubleVideoView;
            } else {
                // A fresh surface view is made each time page 1 is built, and the old one is
                // dropped in destroyItem.
                mShareVideoView = new RemoteVideoView(getContext(), null);
                // Registering the new surface as the share view hands it to the engine before it
                // joins the pager.
                mShareVideoView.setVideoType(CallManager.TYPE_SHARE);
                page = mShareVideoView;
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clearing the field stops onScreenShareReset and resetVideoType from re-registering a
            // surface that has left the pager.
            if (object == mShareVideoView) {
                mShareVideoView = null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for any page other than the double video makes the pager destroy it
            // after notifyDataSetChanged, and rebuild it if the count still includes page 1.
            return object == mDoubleVideoView ? POSITION_UNCHANGED : POSITION_NONE;
        }
    }
}
