/*
 * A worker thread that polls a Selector shared with UDPNetOutput for datagram channels that have
 * incoming data, and turns each datagram into a buffer offered to the output queue. Each selected
 * key carries its flow key string as the attachment, which is looked up in UDPCtrlBlockPool; a key
 * with no block has its channel closed. For a readable key the datagram is read into a pooled
 * buffer after a 28-byte gap, the block's reference packet fills in the buffer, the block is
 * marked as used, and the buffer is optionally copied to the capture before being queued.
 */
package com.lanvilio.lib.packagecapture.UDP;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.Net.IPPacket;
import com.lanvilio.lib.packagecapture.Pcap.CapturePacket;
import com.lanvilio.lib.packagecapture.utils.ByteBufferPool;

import java.io.IOException;
import java.net.PortUnreachableException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

public class UDPNetInput extends Thread
{
    private BlockingQueue<ByteBuffer> mOutputQueue;
    private Selector mChannelSelector;
    /**
     * Set by quit from another thread; volatile so the loop sees the change on its next pass.
     */
    public volatile boolean mQuit = false;
    private static final String TAG = UDPNetInput.class.getSimpleName();

    public UDPNetInput(BlockingQueue<ByteBuffer> outputQueue, Selector channelSelector)
    {
        mOutputQueue = outputQueue;
        mChannelSelector = channelSelector;
    }

    /**
     * Setting the flag and interrupting together end the loop even while the thread is sleeping,
     * since the InterruptedException is caught inside the loop and the flag is checked next.
     */
    public void quit()
    {
        mQuit = true;
        interrupt();
        CaptureController.getCaptureController().getLogger().d(TAG, "UDPNetInput quit.");
    }
    public void run()
    {
        CaptureController.getCaptureController().getLogger().d(TAG, "UDPNetInput start.");
        while (!mQuit)
        {
            try
            {
                // selectNow returns at once, so the loop polls and sleeps 20 ms whenever no
                // channel is ready, which adds up to about 20 ms of delay for incoming data.
                int readyChannels = mChannelSelector.selectNow();

                if (readyChannels == 0)
                {
                    Thread.sleep(20);
                    continue;
                }
                else
                {
                    Set<SelectionKey> keys;
                    // Locks the same monitor UDPNetOutput holds while registering new channels.
                    synchronized (mChannelSelector)
                    {
                        keys = mChannelSelector.selectedKeys();

                    }
                    Iterator<SelectionKey> keyIterator = keys.iterator();
                    while (keyIterator.hasNext())
                    {
                        SelectionKey key = keyIterator.next();
                        // The attachment is the destination-address:source-port:destination-port
                        // string given at registration in UDPNetOutput.
                        String ipAndPort = (String) key.attachment();
                        UDPCtrlBlock udpCtrlBlock = UDPCtrlBlockPool.getUDPCtrlBlock(ipAndPort);
                        // The block has been removed from the pool, so the leftover channel is
                        // closed and its key discarded.
                        if (udpCtrlBlock == null)
                        {
                            key.channel().close();
                            keyIterator.remove();
                            continue;
                        }
                        // A key registered for OP_CONNECT is moved to OP_READ once its channel is
                        // connected; accept and write readiness are ignored.
                        if (key.isConnectable())
                        {
                            buildConnection(udpCtrlBlock, key);
                        }
                        else if (key.isAcceptable())
                        {
                        }
                        else if (key.isReadable())
                        {
                            transData(udpCtrlBlock, key);
                        }
                        else if (key.isWritable())
                        {
                        }
                        // The selector never removes keys from its selected set by itself, so
                        // without this the same key would be handled again on the next pass.
                        keyIterator.remove();
                    }
                }
            } catch (InterruptedException e)
            {
                CaptureController.getCaptureController().getLogger().d("UDPNetInput run()", "InterruptedException");
            } catch (CancelledKeyException e)
            {
                CaptureController.getCaptureController().getLogger().d("UDPNetInput run()", "Selection key is cancelled");
            } catch (IOException e)
            {
                CaptureController.getCaptureController().getLogger().d("UDPNetInput run()", "IOException");
            } catch (Exception e)
            {
                CaptureController.getCaptureController().getLogger().d("UDPNetInput run()", "Other Exception");
            }

        }
        CaptureController.getCaptureController().getLogger().d(TAG, "UDPNetInput quit");
    }

    /**
     * Reads one datagram from the key's channel into a pooled buffer, fills it in from the block's
     * reference packet and offers it to the output queue.
     */
    private void transData(UDPCtrlBlock udpCtrlBlock, SelectionKey key)
    {
        DatagramChannel channel;
        try
        {
            channel = (DatagramChannel) key.channel();

        } catch (CancelledKeyException e)
        {
            CaptureController.getCaptureController().getLogger().d("UDPNetInput transData", "Selection key is cancelled");
            return;
        } catch (Exception e)
        {
            CaptureController.getCaptureController().getLogger().d("UDPNetInput transData", "Other Exception");
            return;
        }
        // The read starts at offset 28, so the bytes before the payload stay free for
        // updateUDPBuffer to fill in within the same buffer.
        ByteBuffer receiveBuffer = ByteBufferPool.acquire();
        receiveBuffer.position(28);
        int readBytes = 0;
        try
        {

            readBytes = channel.read(receiveBuffer);
            // Marks the block as used so the next sweep keeps it open.
            udpCtrlBlock.isCalled = true;
        } catch (PortUnreachableException e)
        {
            try
            {
                channel.close();
            } catch (IOException e1)
            {
                CaptureController.getCaptureController().getLogger().d("UDPNetInput transData", "IOException");
            }
            return;
        } catch (IOException e)
        {
            ByteBufferPool.release(receiveBuffer);
            return;
        } catch (Exception e)
        {
            CaptureController.getCaptureController().getLogger().d("UDPNetInput transData", "Other Exception");
            return;
        }
        // Locked on the block because UDPNetOutput holds the same lock while writing. The position
        // is then set to the end of the data, for example 28 + 100 = 128 for a 100-byte datagram,
        // so the buffer's position marks the end of the whole packet.
        synchronized (udpCtrlBlock)
        {
            IPPacket referencePacket = udpCtrlBlock.referencePacket;
            referencePacket.updateUDPBuffer(receiveBuffer, readBytes);
            receiveBuffer.position(28 + readBytes);
        }

        // 捕获udp数据包
        if (CapturePacket.isCapturing)
        {
            ByteBuffer toPackBuffer = CapturePacket.clone(receiveBuffer);// 复制buffer，之后pcap操作这个buffer，对原buffer不产生影响。
            toPackBuffer.flip();// 回归position
            CapturePacket.catchPacket(toPackBuffer);
        }

        // offer does not block; if the queue has no room the buffer is simply not queued.
        synchronized (mOutputQueue)
        {
            mOutputQueue.offer(receiveBuffer);
        }
    }

    /**
     * Switches the key to read interest once its channel reports being connected; otherwise it
     * only logs and leaves the interest set unchanged.
     */
    private void buildConnection(UDPCtrlBlock udpCtrlBlock, SelectionKey key)
    {
        try
        {
            final DatagramChannel inputChannel = (DatagramChannel) key.channel();
            if (!inputChannel.isConnected())
            {
                CaptureController.getCaptureController().getLogger().d("buildConnection", "Channel is not connected");
            }
            else
            {
                key.interestOps(SelectionKey.OP_READ);

            }
        } catch (CancelledKeyException e)
        {
            CaptureController.getCaptureController().getLogger().d("buildConnection", "Key is cancelled");
        } catch (Exception e)
        {
            CaptureController.getCaptureController().getLogger().d("buildConnection", "Other Exception");
        }
    }

}
