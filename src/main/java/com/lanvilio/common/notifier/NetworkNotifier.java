/*
 * Holds one shared record of network availability, connection type, IP address and NAT type and
 * address, and hands each change to its own list of listeners. Callers push fresh readings through
 * updateState, updateIp and updateNatState, which compare them with the cached values and call
 * every listener of that kind when they differ. Every public method locks the single instance, so
 * listeners run on the updating thread while that lock is held. Registering the same listener
 * twice adds it once.
 */
package com.lanvilio.common.notifier;

import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.DebugLog;
import com.lanvilio.utils.NetworkUtils;

import java.util.ArrayList;

public class NetworkNotifier {
    private final static String TAG = NetworkNotifier.class.getSimpleName();

    // network state
    private ArrayList<NetworkStateListener> mLsnrs = new ArrayList<NetworkNotifier.NetworkStateListener>();
    private boolean mAvailable;
    /**
     * Makes the first updateState notify even when availability matches the default false, so
     * listeners always get an initial state.
     */
    private boolean mFirstTime = true;
    // network connection type
    private boolean mUsingMobileNetwork;
    private static NetworkNotifier sInstance;

    // ip changed
    private ArrayList<IpAddressChangeListener> mIpLsnrs = new ArrayList<>();
    private String mIp;

    // nat
    private int mNatType = -1;
    /**
     * mNatType starts at -1, so the first updateNatState with any real type notifies even if the
     * address is unchanged.
     */
    private String mNatAddress;
    private ArrayList<NatStateChangedListener> mNatStateChangeLsnrs = new ArrayList<>();

    /**
     * The class lock makes concurrent first calls create one instance, not two.
     */
    public synchronized static NetworkNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkNotifier();
        }
        return sInstance;
    }

    /**
     * The duplicate check uses contains, so it goes by the listener's equals.
     */
    public synchronized void registerNetworkStateListener(NetworkStateListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
        DebugLog.i(TAG, "register network listener size " + mLsnrs.size());
    }

    public synchronized void registerIpListener(IpAddressChangeListener lsnr) {
        if (!mIpLsnrs.contains(lsnr)) {
            mIpLsnrs.add(lsnr);
        }
        DebugLog.i(TAG, "register ip listener size " + mIpLsnrs.size());
    }

    public synchronized void unregisterNetworkStateListener(NetworkStateListener lsnr) {
        mLsnrs.remove(lsnr);
        DebugLog.i(TAG, "unregisterListener size " + mLsnrs.size());
    }

    public synchronized void unregisterIpListener(IpAddressChangeListener lsnr) {
        mIpLsnrs.remove(lsnr);
        DebugLog.i(TAG, "unregister ip listener size " + mIpLsnrs.size());
    }

    public synchronized void registerNatStateChangeListener(NatStateChangedListener lsnr) {
        if (!mNatStateChangeLsnrs.contains(lsnr)) {
            mNatStateChangeLsnrs.add(lsnr);
        }
    }

    public synchronized void unregisterNatStateChangeListener(NatStateChangedListener lsnr) {
        mNatStateChangeLsnrs.remove(lsnr);
    }

    /**
     * Both values are read fresh on each call. On the first call on mobile data with the network
     * up, listeners get true from the first-time branch. The cached mobile flag is still false, so
     * the second check also fires and they get true a second time.
     */
    public synchronized void updateState() {
        boolean available = NetworkUtils.isNetworkAvailable(AppWrapper.getApp());
        boolean isUsingMobileNetwork = NetworkUtils.isUsingMobileNetwork(AppWrapper.getApp());
        if (mFirstTime) {
            mFirstTime = false;
            mAvailable = available;
            // first time must callback, app need handle this
            notifyState(mAvailable);
        }
        // Listeners receive only availability, so a switch between wifi and mobile with the
        // network still up calls them with an unchanged true.
        if (mAvailable != available || mUsingMobileNetwork != isUsingMobileNetwork) {
            mAvailable = available;
            mUsingMobileNetwork = isUsingMobileNetwork;
            notifyState(mAvailable);
            DebugLog.i(TAG, "network available:" + mAvailable + ",isUsingMobileNetwork:" + mUsingMobileNetwork);
        }
    }

    /**
     * The list is iterated while callbacks run, so a listener must not register or unregister
     * itself from inside its callback.
     */
    private void notifyState(boolean available) {
        for (NetworkStateListener lsnr : mLsnrs) {
            lsnr.onNetworkStateChanged(available);
        }
    }

    /**
     * An update is skipped only when both the old and new IP are non-null and equal. A null IP
     * always notifies, even when it repeats.
     */
    public synchronized void updateIp(String ip) {
        if (ip != null && mIp != null && mIp.equals(ip)) {
        } else {
            DebugLog.i(TAG, "updateIp " + ip);
            mIp = ip;
            for (IpAddressChangeListener lsnr : mIpLsnrs) {
                lsnr.onIpAddressChanged(mIp);
            }
        }
    }

    /**
     * The skip needs the same type and an equal non-null address, so a null address notifies on
     * every call.
     */
    public synchronized void updateNatState(int type, String address) {
        if (mNatType == type && mNatAddress != null && mNatAddress.equals(address)) {
            return;
        }
        mNatType = type;
        mNatAddress = address;
        for (NatStateChangedListener lsnr : mNatStateChangeLsnrs) {
            lsnr.onNatStateChanged(mNatType, mNatAddress);
        }
    }

    /**
     * 网络状态变化,如可用->不可用、wifi->移动网络
     */
    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isAvailable);
    }

    /**
     * ip地址变化
     */
    public interface IpAddressChangeListener {
        void onIpAddressChanged(String newIp);
    }

    /**
     * nat类型变化
     */
    public interface NatStateChangedListener {
        void onNatStateChanged(int natType, String natAddress);
    }

}
