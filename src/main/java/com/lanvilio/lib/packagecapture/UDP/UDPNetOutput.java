/*
 * A worker thread that takes parsed outgoing UDP packets from a blocking queue and sends each
 * payload to its real destination through a per-flow DatagramChannel. A flow is keyed by
 * destination address, source port and destination port; its first packet creates a UDPCtrlBlock
 * holding a connected, VPN-protected channel registered on the Selector that UDPNetInput polls,
 * and later packets reuse it. Static methods count the existing blocks, starting
 * CloseDatagramChannelTimer at the first and cancelling it at the last, so idle flows are swept
 * only while there are any.
 */
package com.lanvilio.lib.packagecapture.UDP;

import android.net.VpnService;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.Net.IPPacket;
import com.lanvilio.lib.packagecapture.utils.ByteBufferPool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.BlockingQueue;

public class UDPNetOutput extends Thread
{
    private BlockingQueue<IPPacket> mUDPInputQueue;
    /**
     * Number of blocks in UDPCtrlBlockPool; in this code it is changed only through the
     * synchronized static methods below.
     */
    public static int createdDatagramChannelCount =0;
    public volatile boolean mQuit = false;
    private static final String TAG = UDPNetOutput.class.getSimpleName();
    /**
     * Sweep period in milliseconds, passed to CloseDatagramChannelTimer as both first delay and
     * repeat period; Timer.schedule rejects a period that is not positive.
     */
    public static int intervals = 30000;
    public static CloseDatagramChannelTimer closeDatagramChannelTimer;

    private VpnService mVpnService;
    private Selector mChannelSelector;

    public UDPNetOutput(BlockingQueue<IPPacket> inputQueue, VpnService vpnService, Selector channelSelector)
    {
        mUDPInputQueue = inputQueue;
        mVpnService = vpnService;
        mChannelSelector = channelSelector;
    }

    /**
     * The interrupt wakes a take that is blocked on an empty queue; the resulting
     * InterruptedException restarts the loop, which then sees mQuit and ends.
     */
    public void quit()
    {
        mQuit = true;
        interrupt();
        CaptureController.getCaptureController().getLogger().d(TAG, "UDPNetOutput quit.");
    }


    public void run()
    {
        CaptureController.getCaptureController().getLogger().d(TAG, "UDPNetOutput start.");
        while (!mQuit)
        {
            IPPacket currentPacket;
            try
            {
                currentPacket = mUDPInputQueue.take();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                continue;
            } catch (Exception e)
            {
                e.printStackTrace();
                continue;
            }

            ByteBuffer payloadBuffer = currentPacket.backingBuffer;
            InetAddress desAddress = currentPacket.ip4Header.destinationAddress;
            int sourcePort = currentPacket.udpHeader.sourcePort;
            int desPort = currentPacket.udpHeader.destinationPort;

            // For example, a packet from local port 50000 to port 53 on host H gets the key
            // H:50000:53; the source address is not part of the key.
            String ipAndPort = desAddress.getHostAddress() + ":" + sourcePort + ":" + desPort;
            UDPCtrlBlock udpCtrlBlock = UDPCtrlBlockPool.getUDPCtrlBlock(ipAndPort);
            if (udpCtrlBlock == null)
            {
                // If channel setup fails nothing is stored, the lookup returns null and
                // translateData drops the packet.
                initUDPCtrlBlock(ipAndPort, currentPacket, desAddress, desPort);
                udpCtrlBlock = UDPCtrlBlockPool.getUDPCtrlBlock(ipAndPort);
            }
            translateData(ipAndPort, udpCtrlBlock, currentPacket, payloadBuffer);

            // The payload buffer goes back to the pool whether or not it was sent.
            ByteBufferPool.release(payloadBuffer);
        }

        CaptureController.getCaptureController().getLogger().d(TAG, "UDPNetOutput quit");
    }


    /**
     * Turns the flow's first packet into the block's reference packet: updateUDPBuffer is called
     * with length 0 on a temporary pooled buffer, which is released straight away, and then source
     * and destination are swapped so the packet is addressed from the remote host back to the
     * local sender.
     */
    private void initUDPCtrlBlock(String ipAndPort, IPPacket referencePacket, InetAddress desAddress, int desPort)
    {
        ByteBuffer updateBuffer = ByteBufferPool.acquire();
        referencePacket.updateUDPBuffer(updateBuffer, 0);
        ByteBufferPool.release(updateBuffer);
        referencePacket.swapSourceAndDestination();
        UDPCtrlBlock udpCtrlBlock = new UDPCtrlBlock(ipAndPort, referencePacket);
        DatagramChannel datagramChannel = null;
        try
        {
            // Non-blocking mode is needed to register with the selector, protect keeps the
            // socket's traffic out of the VPN so it is not routed back in, and connect fixes the
            // peer so read and write need no address.
            datagramChannel = DatagramChannel.open();
            datagramChannel.configureBlocking(false);
            mVpnService.protect(datagramChannel.socket());
            datagramChannel.connect(new InetSocketAddress(desAddress, desPort));
            // Holding the selector's monitor keeps registration from overlapping UDPNetInput's
            // fetch of the selected keys, which locks the same object.
            synchronized (mChannelSelector)
            {
                if (datagramChannel.isConnected())
                {
                    mChannelSelector.wakeup();
                    udpCtrlBlock.selectionKey = datagramChannel.register(mChannelSelector, SelectionKey.OP_READ, ipAndPort);
                }
                else
                {

                    mChannelSelector.wakeup();
                    udpCtrlBlock.selectionKey = datagramChannel.register(mChannelSelector, SelectionKey.OP_CONNECT, ipAndPort);
                }
            }
            // The channel is stored on the block only after registration succeeded, so the finally
            // block can tell a kept channel from a failed one; putUDPCtrlBlock then raises the
            // count and may start the timer.
            udpCtrlBlock.datagramChannel = datagramChannel;
            udpCtrlBlock.isCalled = false;
            UDPCtrlBlockPool.putUDPCtrlBlock(ipAndPort, udpCtrlBlock);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // A channel that could not be connected or registered is not stored, so it is closed.
            if (datagramChannel != null && udpCtrlBlock.datagramChannel != datagramChannel)
            {
                try
                {
                    datagramChannel.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Writes the remaining bytes of dataBuffer to the block's channel while holding the block's
     * lock, which UDPNetInput also takes. Empty payloads and closed or unconnected channels are
     * skipped without notice, and isCalled is set only after a write completes.
     */
    private void translateData(String ipAndPort, UDPCtrlBlock udpCtrlBlock, IPPacket currentPacket, ByteBuffer dataBuffer)
    {
        if (udpCtrlBlock == null)
        {
            CaptureController.getCaptureController().getLogger().d(TAG, "UDPCtrlBlock is null when translateData!");
            return;
        }
        else
        {
            // Bytes from position to limit; for example, position 28 and limit 128 give 100.
            int payloadSize = dataBuffer.limit() - dataBuffer.position();
            synchronized (udpCtrlBlock)
            {
                if (payloadSize == 0)
                {
                    // Empty UDP packets are not passed on.
                }
                else
                {
                    DatagramChannel outChannel = udpCtrlBlock.datagramChannel;
                    if (!outChannel.isOpen() || !outChannel.isConnected())
                    {

                    }
                    else
                    {
                        try
                        {
                            // A connected DatagramChannel sends a datagram whole or not at all,
                            // and in non-blocking mode may send nothing, so the write is repeated
                            // until no bytes remain.
                            while (dataBuffer.hasRemaining())
                                outChannel.write(dataBuffer);
                            udpCtrlBlock.isCalled = true;
                        } catch (IOException e)
                        {
                            e.printStackTrace();

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Called from putUDPCtrlBlock; only the step from 0 to 1 starts a timer, and synchronized
     * keeps two concurrent callers from starting two timers.
     */
    public static synchronized void increaseDatagramChannelCount()
    {
        createdDatagramChannelCount++;

        if (createdDatagramChannelCount == 1)
            closeDatagramChannelTimer = new CloseDatagramChannelTimer(intervals);
    }

    /**
     * Called on each removal; reaching 0 cancels and drops the timer, so the next first block
     * starts a new one.
     */
    public static synchronized void decreaseDatagramChannelCount()
    {
        createdDatagramChannelCount--;
        if (createdDatagramChannelCount == 0)
        {
            if (closeDatagramChannelTimer != null)
            {
                closeDatagramChannelTimer.cancel();
                closeDatagramChannelTimer = null;
            }
        }
    }
    /**
     * Used by closeAll to reset the count after the pool is emptied in one step.
     */
    public static synchronized void clearDatagramChannelCount()
    {
        createdDatagramChannelCount = 0;
            if (closeDatagramChannelTimer != null)
            {
                closeDatagramChannelTimer.cancel();
                closeDatagramChannelTimer = null;
            }
    }
}
