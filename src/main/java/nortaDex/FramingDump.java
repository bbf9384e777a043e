/*
 * Queues audio frames from callers and writes them from a background thread to a file under the
 * work directory. Each sample is written as a 16-bit value through DataOutputStream, and the file
 * is opened in append mode so data accumulates across runs. start() creates the writer thread only
 * when dumping is enabled, framingDump() enqueues frames while enabled, and stop() clears the run
 * flag the writer checks.
 */
package nortaDex;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class FramingDump {
    /**
     * Resolved once, when the class loads, from JavaInterface's work directory; the writer opens
     * this path as a file in append mode.
     */
    public static final String DSP_DUMP_FILE_DIR = JavaInterface.getInstance().
            getWorkDir()+"/audio_dump";

    /**
     * Unbounded queue between framingDump callers and the writer thread.
     */
    private BlockingQueue<Data> mDataCache = new LinkedBlockingQueue<>();
    private ReentrantLock mRunLock = new ReentrantLock();
    private volatile boolean mRun = false;
    private static FramingDump mInstance = null;
    private Runnable mDumpRunable;
    private boolean mEnableFramingDump = false;

    private FramingDump() {
    }

    public static synchronized FramingDump getInstance() {
        if (mInstance == null) {
            mInstance = new FramingDump();
        }
        return mInstance;
    }

    public void stop() {
        mRunLock.lock();
        mRun = false;
        mRunLock.unlock();
    }

    public void start() {
        mRunLock.lock();
        mEnableFramingDump =
                false;
        if (mEnableFramingDump) {
            // The writer is created at most once per instance, since mDumpRunable is never
            // cleared.
            if (mDumpRunable == null) {
                mRun = true;
                mDumpRunable = new FramingDumpRunnable();
                new Thread(mDumpRunable).start();
            }
        }
        mRunLock.unlock();
    }

    /**
     * Stores the caller's array itself rather than a copy, so the file gets whatever the array
     * holds when the writer reaches it.
     */
    public void framingDump(short[] data, int size) {
        if (mEnableFramingDump) {
            try {
                mDataCache.put(new Data(size, data));
            } catch (InterruptedException e) {
                e.printStackTrace();
                YlLog.e("AudioFraming", e.getLocalizedMessage());
            }
        }

    }

    public static class Data {
        int size;
        short[] data;

        public Data(int size, short[] data) {
            this.size = size;
            this.data = data;
        }
    }

    class FramingDumpRunnable implements Runnable {
        @Override
        public void run() {
            DataOutputStream out = null;
            try {
                out = new DataOutputStream(new FileOutputStream(DSP_DUMP_FILE_DIR, true));
                // mRun is checked before each take(). After stop(), the writer leaves only once
                // the next queued frame has been written, and it blocks while the queue is empty.
                while (true) {
                    if (!mRun) {
                        break;
                    }
                    Data data = mDataCache.take();
                    for (int i = 0; i<data.size;i++) {
                        out.writeShort(data.data[i]);
                    }
                }
            } catch (IOException e) {
                YlLog.i("AudioFraming", e.getLocalizedMessage());
            } catch (InterruptedException e) {
                YlLog.i("AudioFraming", e.getLocalizedMessage());
            } finally {
                // The stream is closed on every exit path, including an interrupted take().
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }
}
