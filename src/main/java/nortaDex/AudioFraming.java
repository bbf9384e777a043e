/*
 * Runs a full-duplex 16-bit mono audio loop on one background thread. Each frame is read from an
 * AudioRecord, passed with a speaker buffer to the native framingDSP, and written to an
 * AudioTrack. create() sizes the shared sample buffers from the sample rate and frames per second.
 * start() opens both devices and launches the thread, and stop() ends the loop, joins the thread
 * and releases the devices. In init mode the thread feeds silence to framingDSP and opens no
 * devices. Per-stage timings are kept in two maps and logged about every half second.
 */
package nortaDex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single shared instance comes from getInstance(), and create() must succeed first, since
 * start() and stop() both check mCreateResult before doing any work.
 */
@SuppressLint("NewApi")
public class AudioFraming {
    public static final String TAG = "AudioFraming";
    /**
     * Gates Logd only; Loge always logs, and both write at info level.
     */
    private static final boolean AUDIO_DEBUG = true;
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_XIAOMI4 = 1;
    private AcousticEchoCanceler m_audio_aec = null;
    private AutomaticGainControl m_audio_agc = null;
    private NoiseSuppressor m_audio_ans = null;
    /**
     * Loop flag for the framing thread. It is volatile because stop() clears it on the caller's
     * thread and framingDEV clears it on a read failure, while the thread polls it each frame.
     */
    private volatile boolean m_audio_run = false;
    private Thread m_audio_task = null;
    private AudioRecord m_audio_capture = null;
    private AudioTrack m_audio_playout = null;
    /**
     * Per-frame sample buffers allocated by create(); m_SIZ_buffer is their length in samples, and
     * the framing thread reuses the same arrays for every frame.
     */
    public short[] m_MIC_buffer = null;
    public short[] m_SPK_buffer = null;
    public int m_SIZ_buffer = 0;
    private AudioManager mAudioManager = null;
    private ReentrantLock mFramingLock = new ReentrantLock();
    private AudioFramingListner mLsnr;
    /**
     * Set by create(); start() and stop() return early while it is false.
     */
    private boolean mCreateResult = false;

    private int mSampleRate;
    private int mSaveAudioMode;
    private int mMinMICBSize;
    private int mMinSPKBSize;
    private int mBufInBytes;

    /**
     * Start times of in-progress stages and running averages of their durations in ms, both keyed
     * by stage name and touched only by framingDEV on the framing thread.
     */
    private HashMap<String, Long> mDelayMap = new HashMap<String, Long>();
    private HashMap<String, Long> mAvgDelayMap = new HashMap<String, Long>();

    /**
     * Handshake flag: the new thread sets it under this object's monitor so that start() can wait
     * until the thread is running.
     */
    protected boolean mThreadStarted;

    private static final int AUDIO_CHANNELS = 1;
    private static final int AUDIO_BITSPS = 16;
    /**
     * Bytes per 16-bit sample, 2; create() uses it to convert between bytes and samples.
     */
    private static final int AUDIO_BYTEPS = AUDIO_BITSPS / 8;
    private static final int AUDIO_FRAMINGMS = 8;
    /**
     * 8 ms frames give 1000 / 8 = 125 frames per second.
     */
    private static final int AUDIO_FRAMINGHZ = (1000 / AUDIO_FRAMINGMS);
    private static final int AUDIO_SAMPLERATE = (16000);

    private static AudioFraming instanceAudioFraming = null;

    /**
     * Lazily builds the shared instance; synchronized so that two first callers cannot each create
     * one.
     */
    public static synchronized AudioFraming getInstance() {
        if (instanceAudioFraming == null) {
            instanceAudioFraming = new AudioFraming();
        }
        return instanceAudioFraming;
    }

    /**
     * Releases the devices if the object is collected without an explicit destroy().
     */
    protected void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }

    /**
     * The audio effect classes exist from API 16, so older releases report false without touching
     * them.
     */
    public boolean hasAEC() {
        return Build.VERSION.SDK_INT >= 16 ? AcousticEchoCanceler.isAvailable() : false;
    }

    public boolean hasAGC() {
        return Build.VERSION.SDK_INT >= 16 ? AutomaticGainControl.isAvailable() : false;
    }

    public boolean hasANS() {
        return Build.VERSION.SDK_INT >= 16 ? NoiseSuppressor.isAvailable() : false;
    }

    private String getDeviceType() {
        return Build.BRAND +
                "/" + Build.MODEL;
    }

    private String getDeviceBuildVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Sizes one frame from samplerate and hz, and rejects the setup when either device's minimum
     * buffer is smaller than a frame. Example: create(16000, 125) gives 16000 / 125 * 2 = 256
     * bytes, so each buffer holds 128 samples. Integer division drops any remainder when the rate
     * does not divide evenly.
     */
    public boolean create( int samplerate, int hz) {
        // Releases any devices from an earlier setup before the buffers are replaced.
        destroy();
        Logd("create "+ "samplerate "+ samplerate+", hz "+hz);
        mSampleRate = samplerate;
        mMinMICBSize = AudioRecord.getMinBufferSize(samplerate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mMinSPKBSize = AudioTrack.getMinBufferSize(samplerate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        mBufInBytes = samplerate / hz * AUDIO_BYTEPS;
        if (mMinMICBSize < mBufInBytes) {
            Loge("minMICBSize(" + mMinMICBSize + ") < bufInBytes(" + mBufInBytes + ")");
            mCreateResult = false;
            return mCreateResult;
        } else if (mMinSPKBSize < mBufInBytes) {
            Loge("minSPKBSize(" + mMinSPKBSize + ") < bufInBytes(" + mBufInBytes + ")");
            mCreateResult = false;
            return mCreateResult;
        } else {
            m_SIZ_buffer = mBufInBytes / AUDIO_BYTEPS;
            m_MIC_buffer = new short[m_SIZ_buffer];
            m_SPK_buffer = new short[m_SIZ_buffer];
            mCreateResult = true;
            return mCreateResult;
        }
    }

    /**
     * Releases both devices and drops the AudioManager reference. It leaves m_audio_task and
     * m_audio_run as they are, so a running loop is ended through stop().
     */
    public boolean destroy() {
        Logd("destroy...");
        if (m_audio_capture != null) {
            m_audio_capture.release();
        }
        m_audio_capture = null;

        if (m_audio_playout != null) {
            m_audio_playout.release();
        }
        m_audio_playout = null;
        mAudioManager = null;
        return true;
    }

    /**
     * Opens the devices when isInit is false, then starts the framing thread and returns only
     * after that thread has begun running. Returns false when create() failed, when either device
     * fails to open, or when a framing thread already exists. The AudioManager is fetched once
     * from JavaInterface's context and kept until destroy().
     */
    public synchronized boolean start( final boolean isInit) {
        if (!mCreateResult) {
            Logd( "start failed : Audio Create failed !");
            return false;
        }
        boolean create = true;
        if (mAudioManager == null)
            mAudioManager = (AudioManager) JavaInterface.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE) ;

        // Devices are opened only in device mode, and not while a framing thread runs; isInit runs
        // framingDSP on silence alone.
        if(!isInit && m_audio_task == null) {
            String strBuildinAEC = LogicInterface.getTuneDeviceInfo("buildin_aec");
            Loge("ini getBuildinAEC value : " + strBuildinAEC);
            // The tune setting is parsed with Integer.valueOf, and a nonzero value switches to
            // communication mode. The previous mode is saved first so the framing thread can
            // restore it when it ends.
            int valBuildinAEC = Integer.valueOf(strBuildinAEC);

            mSaveAudioMode = mAudioManager.getMode();
            if (valBuildinAEC != 0 ) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Logd("Audio Mode:" + mAudioManager.getMode());
            }

            // Capture is opened before playout; if capture fails, playout is never opened.
            create = create && startCapture();
            if (!create)
                return create;
            create = create && startPlayout();
            if (!create)
                return create;
        }
        // Held only while start() or stop() runs, so the engine may call them from different
        // threads.
        boolean locked = mFramingLock.tryLock();
        if(m_audio_task == null)
        {
            m_audio_run = true;//标记音频采集线程开始运行
            mThreadStarted = false;
            // The thread owns the frame loop. It signals start() first, then runs either the
            // silence loop or framingDEV.
            m_audio_task = new Thread("AudioFraming"){
                public void run() {
                    // start() is waiting on this same monitor, and its wait() releases the lock
                    // held by the synchronized start(); that release is what lets this block
                    // enter.
                    synchronized (AudioFraming.this) {
                        mThreadStarted = true;
                        AudioFraming.this.notifyAll();
                    }
                    if (isInit ) {
                        Logd("init");
                        while (m_audio_run) {
                            Logd("framingDSP");
                            // Buffers are cleared on each pass because framingDSP may have written
                            // into them on the previous call.
                            for(int i=0; i<m_MIC_buffer.length; i++)
                                m_MIC_buffer[i] = 0;
                            for(int i=0; i<m_SPK_buffer.length; i++)
                                m_SPK_buffer[i] = 0;
                            framingDSP(m_MIC_buffer, m_SPK_buffer, m_SIZ_buffer);
                            try {
                                // Paces the silence loop to one call per 10 ms plus processing
                                // time.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        // With no capture device open, the thread exits without calling the
                        // listener hooks or restoring the audio mode.
                        if( m_audio_capture == null )
                        {
                            Loge( "m_audio_capture is null, stop audioFraming");
                            return;
                        }
                        if( mLsnr != null )
                            mLsnr.onBeforeFramingDev();
                        framingDEV();
                        // The audio mode saved in start() is restored here on the framing thread
                        // after framingDEV returns, not in stop().
                        mAudioManager.setMode(mSaveAudioMode);
                        Logd("Audio Mode:" + mAudioManager.getMode());
                        if( mLsnr != null )
                            mLsnr.onEndFramingDev();
                    }
                }
            };

            m_audio_task.start();
            // Blocks until the thread sets mThreadStarted; the loop re-checks the flag after
            // spurious wakeups and interrupts.
            synchronized (this) {
                while (!mThreadStarted) {
                    try {
                        Loge( "wait for audio framing thread start");
                        wait();
                        Loge( "audio framing thread started");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // A framing thread already exists, so no second one is started and false is returned.
            create = false;
        }
        // tryLock may fail while another thread holds the lock, so only a lock that was actually
        // acquired is released.
        if (locked)
            mFramingLock.unlock();
        return create;
    }

    /**
     * Picks the capture source from the tune settings. A negative audio_source selects
     * VOICE_COMMUNICATION when buildin_aec is nonzero and MIC otherwise, while a non-negative
     * value is used directly as the source id. Any exception, such as a value Integer.valueOf
     * cannot parse, leaves DEFAULT.
     */
    private int getAudioSource() {
        int audioSrc = MediaRecorder.AudioSource.DEFAULT;
        try {
            String strAudioSRC = LogicInterface.getTuneDeviceInfo("audio_source");
            Loge("ini getAudioSource value : " + strAudioSRC);
            int valAudioSRC = Integer.valueOf(strAudioSRC);

            String strBuildinAEC = LogicInterface.getTuneDeviceInfo("buildin_aec");
            Loge("ini getBuildinAEC value : " + strBuildinAEC);
            int valBuildinAEC = Integer.valueOf(strBuildinAEC);
            if( valAudioSRC < 0 ) {
                if ( valBuildinAEC != 0 )
                    audioSrc = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                else
                    audioSrc = MediaRecorder.AudioSource.MIC;
            }
            else
                audioSrc = valAudioSRC;
        } catch (Exception e) {
            Loge("getAudioSource failed!");
        }
        Loge("use audio source is : " + audioSrc);
        return audioSrc;
    }

    private boolean startCapture() {
        int audioSrc = getAudioSource();
        try {
            Logd("create m_audio_capture: inBytes="+mBufInBytes +",inSamples="+m_SIZ_buffer + " type:"+audioSrc);
            // create() already ensured that mMinMICBSize is at least one frame, so Math.max yields
            // the device minimum.
            m_audio_capture = new AudioRecord(
                    audioSrc,
                    mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(mMinMICBSize, mBufInBytes));
        } catch (IllegalArgumentException e) {
            Loge("start failed new AudioRecord() exception:" + e.getMessage());
            return false;
        }
        Logd("AudioRecord session ID: " +m_audio_capture.getAudioSessionId() + ", format: "+ m_audio_capture.getAudioFormat() + ", channels: "+m_audio_capture.getChannelCount() + ", sample rate: "+ m_audio_capture.getSampleRate() + ", audioSrc: "+ m_audio_capture.getAudioSource() + ", state: "+m_audio_capture.getState());
        boolean ret = false;

        try {
            m_audio_capture.startRecording();
        }
        catch (IllegalStateException e) {
            Loge("start failed AudioRecord.startRecording failed: " +e.getMessage());
            return false;
        }

        // Success needs both an initialized recorder and an active recording state; if either is
        // missing, false is returned.
        boolean state = (m_audio_capture.getState() == AudioRecord.STATE_INITIALIZED);
        boolean playing = (m_audio_capture.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        if (state && playing) {
            ret = true;
        } else {
            Loge("startRecording failed");
        }
        return ret;
    }

    private boolean startPlayout() {
        Logd("create m_audio_playout: inBytes=" + mBufInBytes + ",inSamples="+ m_SIZ_buffer);
        try {
            Logd("new AudioTrack without AudioSessionId");
            // The track plays on the voice-call stream using the device's minimum buffer size.
            m_audio_playout = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL, mSampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mMinSPKBSize,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            Loge("new AudioTrack()=" + e.getMessage());
            return false;
        }

        Logd("AudioTrack session ID: " +m_audio_playout.getAudioSessionId() + ", format: "+ m_audio_playout.getAudioFormat() + ", channels: "+m_audio_playout.getChannelCount() + ", samplerate: "+ m_audio_playout.getSampleRate());

        try {
            m_audio_playout.play();
        }
        catch (IllegalStateException e) {
            Loge("AudioTrack.play failed: "+ e.getMessage());
            return false;
        }

        // A state mismatch after play() is only logged; the method returns true as long as play()
        // did not throw.
        if (m_audio_playout.getState() != AudioTrack.STATE_INITIALIZED ||
                m_audio_playout.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            Loge("play falied");
        }
        return true;
    }

    /**
     * Clears the loop flag, joins the framing thread until it is no longer alive, then releases
     * both devices. Interrupts during join are swallowed and the join is retried, so the call
     * always waits for the thread to end. Returns true in every case, including when create() had
     * failed.
     */
    public synchronized boolean stop() {
        if( !mCreateResult ) {
            Logd("start failed : Audio Create failed !");
            return true;
        }
        Logd("wait for thread stop");
        boolean locked = mFramingLock.tryLock();
        if(m_audio_task != null) {
            m_audio_run = false;//标记音频采集线程停止运行
            // The thread checks m_audio_run once per frame or silence pass, so the join waits for
            // the current pass to finish.
            while (m_audio_task.isAlive()) {
                try {
                    m_audio_task.join();
                } catch (InterruptedException e) {
                }
            }
            m_audio_task = null;
        }
        if(m_audio_capture != null) {
            m_audio_capture.release();
            m_audio_capture = null;
        }
        if(m_audio_playout != null) {
            m_audio_playout.release();
            m_audio_playout = null;
        }

        Logd("thread already stopped");
        if (locked)
            mFramingLock.unlock();
        return true;
    }
    /**
     * The framing thread calls the listener just before and just after framingDEV in device mode.
     */
    public void setLsnr( AudioFramingListner lsnr )
    {
        mLsnr = lsnr;
    }
    /**
     * Native processing of one frame. It takes the mic frame and the speaker buffer that
     * framingDEV then writes to the track; the boolean result is not used by the callers here.
     */
    public native static boolean framingDSP(short[] __mic, short[] __spk, int __siz);

    /**
     * Plain loopback: copies the first __siz mic samples into the speaker buffer.
     */
    public void framingDSP2(short[] __mic, short[] __spk, int __siz)
    {
        for(int i=0; i<__siz; i++)
            __spk[i] = __mic[i];
    }

    /**
     * Hook called in framingDEV with each processed speaker frame; it has no body here.
     */
    public void framingDump(short[] SPK, int SIZ ) {}
    /**
     * Stops playout without releasing the track, so that work() can resume it.
     */
    public synchronized void rest() {
        if (m_audio_playout != null)
            m_audio_playout.stop();
    }

    /**
     * Discards queued playout data with flush() before play(), so resumed audio starts from fresh
     * frames; failures are logged and not rethrown.
     */
    public synchronized void work() {
        if (m_audio_playout != null) {
            m_audio_playout.flush();
            try{
                m_audio_playout.play();
            }catch (Exception e){
                YlLog.e(TAG, "work error :" + e.getLocalizedMessage());
            }

        }
    }


    /**
     * Blocking frame loop run on the framing thread. Each pass reads one frame from the recorder,
     * runs framingDSP, hands the result to framingDump and writes it to the track. Only reads
     * returning exactly m_SIZ_buffer samples are processed. Other counts are logged and the read
     * is retried, except 0 and -3, which end the loop.
     */
    public void framingDEV() {
        Logd( "start audio framing thread" );
        int framing_num = 0;
        long framing_time = System.currentTimeMillis();
        while (m_audio_run) {
            startTrack("read mic");
            int pkg_read = m_audio_capture.read(m_MIC_buffer, 0, m_SIZ_buffer);
            endTrack("read mic");
            if (pkg_read == m_SIZ_buffer) {
                startTrack("framingDSP");
                framingDSP(m_MIC_buffer, m_SPK_buffer, m_SIZ_buffer);
                endTrack("framingDSP");
                framingDump(m_SPK_buffer, m_SIZ_buffer);

                startTrack("write audio");
                int pkg_write = m_audio_playout.write(m_SPK_buffer, 0, m_SIZ_buffer);
                endTrack("write audio");
                framing_num++;
                // About every 500 ms the frame rate is logged and the counters are reset. Example:
                // 62 frames in 500 ms gives 62 * 1000 / 500 = 124 frames per second.
                long detailTime = System.currentTimeMillis() - framing_time;
                if (detailTime >= 500) {
                    long rate = (framing_num * 1000) / detailTime;
                    Logd("framingDEV rate " + rate + " read mic:" + String.valueOf(mAvgDelayMap.get("read mic")) + " framingDSP:" +
                            String.valueOf(mAvgDelayMap.get("framingDSP")) + " write audio:" + String.valueOf(mAvgDelayMap.get("write audio")));
                    framing_num = 0;
                    framing_time = System.currentTimeMillis();
                    // Clearing the averages makes each log report cover only the last window.
                    mAvgDelayMap.clear();
                }
                // A short write is logged, but the frame is not written again.
                if( pkg_write != m_SIZ_buffer )
                {
                    Loge("AudioTrack.write failed: "+pkg_write+",getState="+m_audio_playout.getState()+",getPlayState="+m_audio_playout.getPlayState());
                }
            }
            else {
                Loge("AudioRecord.read failed: "+pkg_read+",getState="+m_audio_capture.getState()+",getRecordingState="+m_audio_capture.getRecordingState());
                // no data or invalid operation: stop framing
                if( pkg_read == 0 || pkg_read == -3 ) {
                    m_audio_run = false;
                }
            }
        }
        Logd( "audio framing thread exit" );

    }
    /**
     * Records the stage start time; endTrack on the same tag consumes it.
     */
    private void startTrack(String tag) {
        mDelayMap.put(tag, System.currentTimeMillis());
    }

    /**
     * Turns a startTrack/endTrack pair into a duration and folds it into the average as (old +
     * new) / 2, so recent frames weigh most. Example: an average of 4 ms and a new 2 ms give 3 ms.
     * An endTrack without a matching startTrack is ignored.
     */
    private void endTrack(String tag) {
        if (mDelayMap.containsKey(tag)) {
            Long delay = System.currentTimeMillis() - mDelayMap.get(tag).longValue();

            mDelayMap.remove(tag);

            if (mAvgDelayMap.containsKey(tag)) {
                mAvgDelayMap.put(tag, (mAvgDelayMap.get(tag) + delay) / 2);
            } else {
                mAvgDelayMap.put(tag, delay);
            }
        }
    }

    private static void Loge( String msg )
    {
        YlLog.i("AudioFraming", msg);
    }
    private static void Logd( String msg )
    {
        if(AUDIO_DEBUG)
            YlLog.i("AudioFraming", msg);
    }
}
