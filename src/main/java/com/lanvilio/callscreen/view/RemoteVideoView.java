/*
 * Wraps a SurfaceView that fills this frame and hands it to the call engine. setVideoType stores
 * the type and registers the surface with CallManager, either as the screen-share view or as the
 * remote video view. Nothing is registered until setVideoType is called.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.lanvilio.common.CallManager;

/**
 * A far end's video: a SurfaceView handed to the engine as the remote video view
 * (CallManager.TYPE_REMOTE) or the shared screen (CallManager.TYPE_SHARE).
 */
public class RemoteVideoView extends FrameLayout {
    private SurfaceView mSurface;
    /**
     * Holds the last value given to setVideoType; it is 0 until the first call.
     */
    private int mVideoType;

    public RemoteVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = new SurfaceView(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurface() {
        return mSurface;
    }

    /**
     * Each call registers the surface again. TYPE_SHARE goes to setScreenShareView, and any other
     * value goes to setRemoteVideoView, TYPE_REMOTE included.
     */
    public void setVideoType(int videoType) {
        mVideoType = videoType;
        if (videoType == CallManager.TYPE_SHARE) {
            CallManager.getInstance().setScreenShareView(mSurface);
        } else {
            CallManager.getInstance().setRemoteVideoView(mSurface);
        }
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setMinimize(boolean minimize) {
        // INVISIBLE, not GONE, so the surface keeps its place in the layout while it is hidden.
        mSurface.setVisibility(minimize ? INVISIBLE : VISIBLE);
    }
}
