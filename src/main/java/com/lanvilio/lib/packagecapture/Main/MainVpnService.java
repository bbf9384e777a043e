/*
 * Runs a VpnService whose virtual interface draws all IPv4 traffic to itself. A read loop on its
 * own thread moves packets between that interface and four TCP and UDP worker threads.
 * onStartCommand resets the shared flags, opens the two selectors, builds the queues, creates the
 * workers and starts the loop along with them. Each pass of the loop reads one packet, can copy it
 * to CapturePacket, queues it for TCP or UDP, then writes one buffer the workers produced back to
 * the interface. Shutdown goes through the static mQuit and mFinish flags shared with
 * CaptureController: onDestroy waits for the loop, then close stops the workers and empties the
 * pools. The flags and selectors are static, so they assume a single running loop.
 */
package com.lanvilio.lib.packagecapture.Main;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.lanvilio.lib.packagecapture.Net.IPPacket;
import com.lanvilio.lib.packagecapture.Pcap.CapturePacket;
import com.lanvilio.lib.packagecapture.TCP.TCPCtrlBlockPool;
import com.lanvilio.lib.packagecapture.TCP.TCPNetInput;
import com.lanvilio.lib.packagecapture.TCP.TCPNetOutput;
import com.lanvilio.lib.packagecapture.UDP.UDPCtrlBlockPool;
import com.lanvilio.lib.packagecapture.UDP.UDPNetInput;
import com.lanvilio.lib.packagecapture.UDP.UDPNetOutput;
import com.lanvilio.lib.packagecapture.utils.ByteBufferPool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.Selector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * VPN服务是Android系统API为开发者提供的一个特性接口。想要实现抓包就必须提供VPN服务，这个systemAPI提供的服务, 在MainVpnService中，实现
 * 1. 在系统中注册这个服务
 * 2. 读写虚拟网卡的数据，向UDP,TCP线程分发
 */
public class MainVpnService extends VpnService implements Runnable {

    private static final String TAG = MainVpnService.class.getSimpleName();
    /**
     * Set in onCreate from the local host lookup. If that lookup throws, it keeps its earlier
     * value.
     */
    public static  String REAL_ADDRESS;////真实IP地址
    // VPN服务的名字
    private static final String mServiceName = "MainVpnService";

    // MTU,虚拟设备最大传输
    private final int theMTU = 65500;

    // TCP负责读入读出信息的两个线程
    private TCPNetInput mTCPNetInput;
    private TCPNetOutput mTCPNetOutput;
    // UDP负责读入读出信息的两个线程
    private UDPNetInput mUDPNetInput;
    private UDPNetOutput mUDPNetOutput;

    // 负责线程同步的阻塞队列
    private LinkedBlockingQueue<ByteBuffer> mOutputQueue;
    /**
     * The loop fills the TCP and UDP input queues for the output workers. The workers fill
     * mOutputQueue, which the loop drains into the interface.
     */
    private LinkedBlockingQueue<IPPacket> mTCPInputQueue;
    private LinkedBlockingQueue<IPPacket> mUDPInputQueue;

    // 本机虚拟网卡地址
    private static String VPN_ADDRESS = "203.0.113.66";

    /**
     * Checked at the top of every loop pass, so a stop takes effect on the next pass, after at
     * most one 50 ms idle sleep.
     */
    public static volatile boolean mQuit = false; // 当从VpnService退出的时候，设置
    /**
     * False while a read loop runs: onStartCommand clears it, and the loop sets it to true only
     * after it has closed the interface and its channels, whichever way it ends.
     */
    public static volatile boolean mFinish = true;

    /**
     * Opened anew on each onStartCommand and passed to the worker threads of that run.
     */
    public static Selector mUDPChannelSelector;
    public static Selector mTCPChannelSelector;

    /**
     * Numbers the packets logged by showPacket. It starts at 1 and is never reset, so the
     * numbering carries over across restarts.
     */
    private static int tempNum = 1; // 临时使用的一个计数，当做编号
    /**
     * Stays null when establish fails or the platform is older than API 21, and is set back to
     * null once the loop closes it.
     */
    private ParcelFileDescriptor mInterface;

    public static String getVpnAddress() {
        return VPN_ADDRESS;
    }

    /**
     * @brief 注册VPN服务（建立VPN 虚拟网卡）
     */

    private void setupVpn() {

        Builder builder;

        // 不能在低于21(Lollipop Android 5)的android版本上进行注册VPN服务
        if (Build.VERSION.SDK_INT >= 21) {

            builder = new Builder();
            builder.setSession(mServiceName).setMtu(theMTU).addAddress(VPN_ADDRESS, 32).addRoute("0.0.0.0", 0);
            mInterface = builder.establish(); // 注册VPN服务

            // 不能在低于21(Lollipop Android 5)的android版本上进行注册VPN服务
        } else {
            mInterface = null;
            CaptureController.getCaptureController().getLogger().e(TAG, "当前版本的android 不支持vpnservice");
        }
    }


    public void onCreate() {
        super.onCreate();
        CaptureController.getCaptureController().getLogger().d(TAG, "MainVpnService onCreate");
        try {
            InetAddress addr = InetAddress.getLocalHost();
            REAL_ADDRESS = addr.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int onStartCommand(Intent intent, int flags, int startId) {

        CaptureController.getCaptureController().getLogger().d(TAG, "MainVpnService onStartCommand");

        // Both flags are reset before the loop thread starts, so a waiter in resetCapture or
        // onDestroy waits for this new loop.
        mQuit = false;
        mFinish = false;

        // 建立选择器，以达到同步select()读入多个channel的效果

        try {
            mTCPChannelSelector = Selector.open();
            mUDPChannelSelector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 注册VPN服务
        setupVpn();

        // 队列
        mUDPInputQueue = new LinkedBlockingQueue<IPPacket>();
        mOutputQueue = new LinkedBlockingQueue<ByteBuffer>();
        mTCPInputQueue = new LinkedBlockingQueue<IPPacket>();

        // TCP线程的创建初始化
        mTCPNetInput = new TCPNetInput(mOutputQueue, mTCPChannelSelector);
        mTCPNetOutput = new TCPNetOutput(mTCPInputQueue, mOutputQueue, this, mTCPChannelSelector);
        // UDP 线程的创建初始化
        mUDPNetInput = new UDPNetInput(mOutputQueue, mUDPChannelSelector);
        mUDPNetOutput = new UDPNetOutput(mUDPInputQueue, this, mUDPChannelSelector);

        // 启动读写虚拟网卡的线程
        new Thread(this).start();

        // 启动4个线程
        mTCPNetOutput.start();
        mTCPNetInput.start();

        mUDPNetOutput.start();
        mUDPNetInput.start();


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void run() {

        // Without an interface the loop never runs and only the worker threads are stopped.
        if (mInterface == null) {
            close();
            mFinish = true;
        } else {
            // 虚拟网卡的输入流
            FileInputStream in;
            // 虚拟网卡的输出流
            FileOutputStream out;
            in = new FileInputStream(mInterface.getFileDescriptor());
            out = new FileOutputStream(mInterface.getFileDescriptor());

            // 从网卡读入
            FileChannel InputFc = in.getChannel();
            // 写入网卡
            FileChannel OutputFc = out.getChannel();

            try {

                // IdleFalg means nothing moved on this pass. curDataSend means the last read
                // buffer was handed on, so a fresh one is needed. curDataGet means the write side
                // sent something.
                boolean IdleFalg = true;
                boolean curDataGet = false;
                boolean curDataSend = true;

                // ///关键部分，
                ByteBuffer buffer2Net = null; // 从网卡读出

                while (true) {

                    if (mQuit) // 从服务退出
                    {

                        CaptureController.getCaptureController().getLogger().d(TAG, "MainVpnService quit");
                        if (mInterface != null) {
                            mInterface.close(); // 关闭虚拟网卡，使虚拟网卡的资源得到释放
                            mInterface = null;
                        }

                        // 关闭输入输出文件流
                        InputFc.close();
                        OutputFc.close();

                        this.stopSelf();
                        CaptureController.getCaptureController().getLogger().d(TAG, "stopSelf()");

                        mFinish = true;
                        break;
                    }

                    IdleFalg = true;

                    //////// 由网卡接受的///////

                    // 从虚拟网卡读入数据
                    if (curDataSend) // 上一次的缓冲区已交出，这次申请新的缓冲区
                    {
                        // The previous buffer now belongs to an IPPacket in a queue, so a new
                        // pooled one is taken.
                        buffer2Net = ByteBufferPool.acquire();
                    } else // 上一次没有读到数据，这次复用旧的缓冲区
                    {
                        // After an empty read the same buffer is reused, and clear resets its
                        // position and limit.
                        buffer2Net.clear();
                    }

                    // Each successful read is treated as one whole packet. A result of 0 or less
                    // counts as no data.
                    int inputSize = InputFc.read(buffer2Net);

                    if (inputSize > 0) {
                        IdleFalg = false;
                        curDataGet = true;

                        /////包数据载入完毕//////////////////////////////////////////////////////////////////////
                        buffer2Net.flip();
                        // 将从网卡读出的数据包装成IP包
                        IPPacket packet2net = new IPPacket(buffer2Net);

                        // 如果是TCP，交给TCP,UDP线程处理
                        if (packet2net.isTCP()) // TCP
                        {
                            // A clone rewound to position 0 goes to CapturePacket, while the
                            // original IPPacket still goes to the worker queue.
                            if (CapturePacket.isCapturing) {
                                ByteBuffer bufferToPcap = CapturePacket.clone(buffer2Net);
                                bufferToPcap.position(0); // 游标回复原位
                                CapturePacket.catchPacket(bufferToPcap);

                                // 显示包信息
                                showPacket(packet2net);// /输出包信息
                            }

                            // 写进TCP的队列 //队列头尾操作
                            mTCPInputQueue.put(packet2net);
                        }

                        // 如果是UDP
                        else if (packet2net.isUDP()) // UDP
                        {

                            if (CapturePacket.isCapturing) {
                                // 提交到捕包的线程
                                ByteBuffer bufferToPcap = CapturePacket.clone(buffer2Net);
                                bufferToPcap.position(0); // 游标回复原位
                                CapturePacket.catchPacket(bufferToPcap);

                                // 显示包信息
                                showPacket(packet2net);// /输出包信息
                            }

                            // 写进UDP的队列
                            mUDPInputQueue.put(packet2net);
                        }

                        // Marks the buffer as handed on, so the next pass acquires a new one.
                        curDataSend = true;

                    } else {
                        curDataSend = false; // 没有读到数据
                    }


                    // 向网卡写入数据

                    ByteBuffer buffer4Net = mOutputQueue.poll();
                    // poll does not block, so one outgoing buffer at most is written per pass and
                    // reading is never held up.
                    if (buffer4Net != null) {
                        IdleFalg = false;
                        curDataGet = true;

                        // flip turns the bytes written so far, from 0 to the position, into the
                        // range to send.
                        buffer4Net.flip();

                        // A channel write can send fewer bytes than remain, so the loop repeats
                        // until the buffer is empty.
                        while (buffer4Net.hasRemaining()) {
                            OutputFc.write(buffer4Net);
                        }

                        // The buffer goes back to the pool only after its bytes are fully written.
                        ByteBufferPool.release(buffer4Net);
                    } else {
                        curDataGet = false;
                    }


                    // Sleeps only when this pass read nothing and wrote nothing. Reading 0 bytes
                    // with an empty output queue gives a 50 ms pause, while traffic on either side
                    // loops straight on.
                    if ((IdleFalg) && (!curDataSend) && (!curDataGet)) {
                        Thread.sleep(50);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    InputFc.close();
                    OutputFc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed read or write (e.g. the VPN permission was revoked) ends the loop
                // without the quit path, so the interface is released, the service stopped and a
                // waiter let go here.
                if (mInterface != null) {
                    try {
                        mInterface.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mInterface = null;
                    this.stopSelf();
                    mFinish = true;
                }
            }
        }
    }


    /**
     * Stops each worker by calling quit and then polling isAlive every 10 ms, in the order TCP
     * output, TCP input, UDP output, UDP input, and blocks until each has ended. Only then are the
     * queues cleared, the control block pools closed and the buffer pool emptied. It therefore has
     * to run after the read loop has stopped using those buffers, and onDestroy arranges that.
     */
    public void close() {

        // 销毁TCP线程
        if (mTCPNetOutput != null) {
            mTCPNetOutput.quit();

            while (mTCPNetOutput.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mTCPNetOutput = null;
        }

        if (mTCPNetInput != null) {
            mTCPNetInput.quit();
            while (mTCPNetInput.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mTCPNetInput = null;
        }

        // 销毁UDP 线程
        if (mUDPNetOutput != null) {
            mUDPNetOutput.quit();
            while (mUDPNetOutput.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mUDPNetOutput = null;
        }

        if (mUDPNetInput != null) {
            mUDPNetInput.quit();
            while (mUDPNetInput.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mUDPNetInput = null;
        }

        ////////////////////////////////////////////////////
        // 释放ByteBuffer、xxxQueue等公共资源
        if (mTCPInputQueue != null) {
            mTCPInputQueue.clear();
            mTCPInputQueue = null;
        }
        if (mOutputQueue != null) {
            mOutputQueue.clear();
            mOutputQueue = null;
        }

        CaptureController.getCaptureController().getLogger().d(TAG, "VpnService quit");

        // Done after every worker thread has ended, so no worker is still using the pooled control
        // blocks.
        TCPCtrlBlockPool.closeAll();
        UDPCtrlBlockPool.closeAll();

        ByteBufferPool.clear();

    }

    /*
         * 当VPNService结束时，调用此函数
         */
    @Override
    public void onDestroy() {
        CaptureController.getCaptureController().getLogger().d(TAG, "MainVpnService onDestroy");
        // The read loop is told to quit and waited for, so it has closed the interface and no
        // longer uses the queues that close() drops.
        mQuit = true;
        // Polls every 10 ms. An interrupt is logged and the wait goes on.
        while (!mFinish) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        close();
        super.onDestroy();
    }


    /**
     * Synchronized, so calls from more than one thread can't give two packets the same number.
     */
    public static synchronized void showPacket(IPPacket packet) {
        CaptureController.getCaptureController().getLogger().d("包", "No." + tempNum + " " + packet.toString());
        tempNum++;
    }

}
