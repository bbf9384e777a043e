/*
 * Keeps one lazily created, process-wide instance holding the Application given to init, a list of
 * OnAppListener callbacks, and a Handler on the main looper so any thread can queue work for the
 * UI thread. getInstance must run before getApp, because getApp reads the static instance
 * directly.
 */
package com.lanvilio.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AppWrapper {

    private static AppWrapper mInstance = null;

    private Application mApp;

    private ReentrantLock mAppLsnrLock = new ReentrantLock();
    private List<OnAppListener> mLsnrs = new CopyOnWriteArrayList<>();

    private Handler mMainHandler;

    /**
     * The Handler is bound to Looper.getMainLooper(), so posted runnables run on the main thread
     * whichever thread built the instance.
     */
    private AppWrapper() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized static AppWrapper getInstance() {
        if (null == mInstance) {
            mInstance = new AppWrapper();
        }

        return mInstance;
    }

    public synchronized void init(Application app) {
        this.mApp = app;
    }

    public static Application getApp() {
        return mInstance.mApp;
    }

    public interface OnAppListener {
        void onAppCreate();
    }

    public void registerAppListener(OnAppListener lsnr) {
        // tryLock returns at once when another thread holds the lock; the add still happens, and
        // unlock is called only when the lock was taken.
        boolean locked = mAppLsnrLock.tryLock();//不会造成线程阻塞

        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }

        if (locked) {
            mAppLsnrLock.unlock();
        }
    }

    public void unregisterAppListener(OnAppListener lsnr) {
        boolean locked = mAppLsnrLock.tryLock();//不会造成线程阻塞

        mLsnrs.remove(lsnr);

        if (locked) {
            mAppLsnrLock.unlock();
        }
    }

    public void postUiRun(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void postUiDelayRun(Runnable runnable, long time) {
        mMainHandler.postDelayed(runnable, time);
    }

}
