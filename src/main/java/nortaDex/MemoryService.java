/*
 * Serves the shared-memory interface by keeping an in-memory registry of regions keyed by name.
 * createFD asks native getShareMem for a descriptor and records it. getFD and getShareMemorySize
 * look the name up, and destoryShareMemory closes the descriptor through native closefd and drops
 * the entry. All four methods are synchronized on the instance, so concurrent Binder calls see the
 * list consistently.
 */
package nortaDex;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MemoryService extends IMemoryService.Stub {
    static {
        // The static initializer loads the library when the class is initialized, before any
        // instance can call getShareMem or closefd.
        System.loadLibrary("memoryService");
    }
    /**
     * Each entry holds a descriptor, its name and its size. The defaults -1, empty string and 0
     * only apply before createFD fills them in.
     */
    private class ShareMemory {
        public int fd = -1;
        public String name = "";
        public int size = 0;
    }
    List<ShareMemory> mlistFd = null;

    @Override
    public IBinder asBinder() {
        return this;
    }

    public MemoryService() {
        super();
        mlistFd = new ArrayList<ShareMemory>();
    }

    @Override
    public synchronized int getFD(String name, int size) {
        for (int i = 0; i < mlistFd.size(); ++i) {
            ShareMemory objShareMemory = mlistFd.get(i);
            if (objShareMemory.name.equals(name)) {
                return objShareMemory.fd;
            }
        }
        return -1;
    }

    @Override
    public synchronized int createFD(String name, int size) {
        for (int i = 0; i < mlistFd.size(); ++i) {
            ShareMemory objShareMemory = mlistFd.get(i);
            if (objShareMemory.name.equals(name)) {
                return -1;
            }
        }

        ShareMemory objShareMemory = new ShareMemory();
        int iFd = getShareMem(name, size);
        // Only a successful descriptor is recorded. On -1 the list is left unchanged and -1 goes
        // back to the caller.
        if (iFd != -1) {
            objShareMemory.fd = iFd;
            objShareMemory.size = size;
            objShareMemory.name = name;
            mlistFd.add(objShareMemory);
        } else {
            YlLog.e("MemoryService","createFD failed!"  + objShareMemory.name + " " + name);
        }

        return iFd;
    }

    @Override
    public synchronized void destoryShareMemory(String name) {
        // The descriptor is closed before the entry is removed. Because names are unique, breaking
        // after the first match is enough, and an unknown name does nothing.
        for (int i = 0; i < mlistFd.size(); ++i) {
            ShareMemory objShareMemory = mlistFd.get(i);
            if (objShareMemory.name.equals(name)) {
                closefd(objShareMemory.fd);
                mlistFd.remove(i);
                break;
            }
        }
    }

    @Override
    public synchronized int getShareMemorySize(String name) {
        for (int i = 0; i < mlistFd.size(); ++i) {
            ShareMemory objShareMemory = mlistFd.get(i);
            if (objShareMemory.name.equals(name)) {
                return objShareMemory.size;
            }
        }
        return 0;
    }

    public native void closefd(int fd);
    public native int getShareMem(String name, int size);
}
