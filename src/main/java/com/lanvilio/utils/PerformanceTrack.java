/*
 * Measures wall-clock time between paired start and end calls keyed by a tag, logs it, and keeps
 * the largest delay seen per tag for a later sorted dump; a separate counter reports frames per
 * second per tag. endTrack or endTrackWithWarning does nothing unless startTrack was called for
 * the same tag first. All state lives in static maps that are touched only inside methods
 * synchronized on the class.
 */
package com.lanvilio.utils;

import com.lanvilio.common.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PerformanceTrack {
    private static final String TAG = "PerformanceTrack";
    private static final boolean DEBUG = true;
    /**
     * Tag to start time in milliseconds; a second startTrack with the same tag overwrites the
     * first, so nested use of one tag measures only the inner span.
     */
    private static HashMap<String, Long> mMap = new HashMap<>();
    private static HashMap<String, FrameRate> mFrameRates = new HashMap<>();
    private static HashMap<String, MaxDelay> mMaxDelayMap = new HashMap<>();

    public synchronized static void startTrack(String tag){
        mMap.put(tag, System.currentTimeMillis());
    }

    public synchronized static void endTrack(String tag){
        if(mMap.containsKey(tag)) {
            long timeInterval = System.currentTimeMillis() - mMap.get(tag);
            if(DEBUG) DebugLog.i(TAG, tag + " " + timeInterval);
            // Removing the tag means a repeated end call without a new start is ignored.
            mMap.remove(tag);
            trackMaxDelay(tag, timeInterval);
        }
    }

    /**
     * Uses a 500 ms threshold; it needs no lock of its own because the overload it calls is
     * synchronized.
     */
    public static void endTrackWithWarning(String tag){
        endTrackWithWarning(tag, 500);
    }

    public synchronized static void endTrackWithWarning(String tag,int warningInterval){
        if(mMap.containsKey(tag)) {
            long timeInterval = System.currentTimeMillis() - mMap.get(tag);
            // With a 500 ms threshold, 620 ms is logged as an error, while exactly 500 ms is
            // logged at info level.
            if(timeInterval > warningInterval){
                DebugLog.e(TAG, "detect performance bug:" + tag + " " + timeInterval);
            }else {
                if(DEBUG) DebugLog.i(TAG, tag + " " + timeInterval);
            }
            mMap.remove(tag);
            trackMaxDelay(tag, timeInterval);
        }
    }

    /**
     * Not synchronized itself; it is called only from the synchronized end methods, which already
     * hold the class lock.
     */
    private static void trackMaxDelay(String tag,long delay){
        // Once the map holds 51 tags, every call returns here, so even existing tags stop updating
        // their maximum.
        if(mMaxDelayMap.size()>50){
            return;
        }

        MaxDelay maxDelay = mMaxDelayMap.get(tag);
        // The first delay recorded for a tag becomes its starting maximum.
        if(maxDelay == null){
            maxDelay = new MaxDelay();
            maxDelay.tag = tag;
            maxDelay.delay = delay;
            mMaxDelayMap.put(tag, maxDelay);
        }
        if(delay>maxDelay.delay){
            maxDelay.delay = delay;
        }
    }

    public synchronized static void dumpMaxDelayList(){
        DebugLog.i(TAG,"dumpMaxDelayList:");
        ArrayList<MaxDelay> list = new ArrayList<>(mMaxDelayMap.values());
        Collections.sort(list, new Comparator<MaxDelay>() {
            @Override
            public int compare(MaxDelay lhs, MaxDelay rhs) {
                // Sorts largest delay first, comparing the longs directly rather than subtracting
                // them.
                return rhs.delay > lhs.delay ? 1 : (rhs.delay < lhs.delay ? -1 : 0);
            }
        });
        for(MaxDelay maxDelay:list){
            DebugLog.i(TAG,"maxDelay " + maxDelay.tag + ": " + maxDelay.delay);
        }
    }

    /**
     * Call once per frame; the first call opens a two-second window and counts as a frame. For
     * example, 130 calls over 2100 ms log 130*1000/2100 ≈ 61.9 frames per second, then the entry
     * is dropped so the next call opens a new window.
     */
    public synchronized static void tractFrameRate(String tag){
        FrameRate fr;
        if(mFrameRates.containsKey(tag)){
            fr = mFrameRates.get(tag);
        }else{
            fr = new FrameRate();
            fr.reset();
            mFrameRates.put(tag, fr);
        }
        fr.frames++;
        long interval = System.currentTimeMillis() - fr.startTime;
        if(interval > 2000){
            float frameRate = fr.frames*1000f/interval;
            if(DEBUG) DebugLog.i(TAG, tag + " frames per second:" + frameRate);
            mFrameRates.remove(tag);
        }
    }

    private static class FrameRate{
        public long startTime;
        public int frames;

        public void reset(){
            startTime = System.currentTimeMillis();
            frames = 0;
        }
    }

    private static class MaxDelay{
        public String tag;
        public long delay;
    }
}
