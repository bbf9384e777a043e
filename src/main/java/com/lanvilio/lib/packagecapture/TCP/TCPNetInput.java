/*
 * Runs as a thread that polls the selector shared with TCPNetOutput and turns events on the
 * relayed server channels into TCP packets for the device, offered to the output queue. Each
 * selection key carries its connection key string, which is looked up in TCPCtrlBlockPool; a key
 * with no block left gets its channel closed. Connectable keys finish the server connect and
 * switch to reading; readable keys are read into a pooled buffer after a 40-byte header gap and
 * become PSH|ACK, FIN|ACK or RST segments. Sequence numbers and status live in the shared
 * TCPCtrlBlock, which is locked while they change.
 */
package com.lanvilio.lib.packagecapture.TCP;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.Net.IPPacket;
import com.lanvilio.lib.packagecapture.Pcap.CapturePacket;
import com.lanvilio.lib.packagecapture.utils.ByteBufferPool;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * TCP数据转发到管道
 */
public class TCPNetInput extends Thread {

    private final static String TAG = TCPNetInput.class.getSimpleName();
    private BlockingQueue<ByteBuffer> mOutputQueue;//输出到管道中
    private Selector mChannelSelector;//TCP channel
    public volatile boolean mQuit = false;

    public TCPNetInput(BlockingQueue<ByteBuffer> outputQueue, Selector channelSelector) {
        super();
        this.mOutputQueue = outputQueue;
        this.mChannelSelector = channelSelector;
    }

    /**
     * Setting the flag alone is not enough while the thread sleeps; the interrupt cuts the 20 ms
     * sleep short, the InterruptedException is caught inside the loop, and the next check of mQuit
     * ends it.
     */
    public void quit() {
        mQuit = true;
        this.interrupt();
        CaptureController.getCaptureController().getLogger().d(TAG, "TCPNetInput quit.");
    }

    @Override
    public void run() {
        CaptureController.getCaptureController().getLogger().d(TAG, "TCPNetInput start.");
        while (!mQuit) {
            try {
                // selectNow never blocks, so with nothing ready the thread sleeps 20 ms to avoid
                // spinning; a channel that becomes ready in that time waits up to that long.
                int readyChannels = mChannelSelector.selectNow();//非阻塞模式
                if (readyChannels == 0) {
                    Thread.sleep(20);
                    continue;
                }
                Set<SelectionKey> keys;
                synchronized (mChannelSelector) {
                    keys = mChannelSelector.selectedKeys();
                }
                Iterator<SelectionKey> keyIterator = keys.iterator();
                while (keyIterator.hasNext()) {
                    SelectionKey key = keyIterator.next();
                    // The attachment is the address-and-port string passed to register in
                    // TCPNetOutput, the same key the pool uses.
                    String ipAndPort = (String) key.attachment();
                    TCPCtrlBlock tcpCtrlBlock = TCPCtrlBlockPool.getTCPCtrlBlock(ipAndPort);
                    if (tcpCtrlBlock == null) {//已经被关闭了，直接关闭channel的连接
                        // Closing the channel cancels its key, so the selector drops it.
                        key.channel().close();
                        keyIterator.remove();
                        continue;
                    }

                    if (key.isReadable()) {
                        translateData(tcpCtrlBlock, key, ipAndPort);
                    } else if (key.isConnectable()) {//第一步与服务端完成三次握手
                        buildConnection(tcpCtrlBlock, key);
                    } else if (key.isAcceptable()) {//服务端监听，目前仅客户端

                    } else if (key.isWritable()) {//服务端写

                    }
                    // The selector never clears its selected-key set itself; without this removal
                    // the same key would be handled again after the next select.
                    keyIterator.remove();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (CancelledKeyException e) {
                CaptureController.getCaptureController().getLogger().e(TAG, "CancelledKeyException:对cancelledKey进行操作导致异常，下次调用select()函数后会移除cancelledKey");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CaptureController.getCaptureController().getLogger().d(TAG, "TCPNetInput quit");
    }

    private void translateData(TCPCtrlBlock tcpCtrlBlock, SelectionKey key, String ipAndPort) {
        SocketChannel channel = (SocketChannel) key.channel();
        ByteBuffer receiveBuffer = ByteBufferPool.acquire();
        // 40 bytes is a 20-byte IPv4 header plus a 20-byte TCP header without options, so the
        // payload is read straight in behind them.
        receiveBuffer.position(40);// 前40字节留给IP头和TCP头

        int readBytes;
        IPPacket referencePacket = tcpCtrlBlock.referencePacket;
        // Status 2 is set by TCPNetOutput.transferStatus when the device acknowledges the SYN|ACK,
        // so a server that sends first is not read until then; its data stays unread and the key
        // is selected again later.
        if (tcpCtrlBlock.tcpStatus != 2) {// 仅在连接建立后读取
            return;
        }
        try {
            readBytes = channel.read(receiveBuffer);
        } catch (IOException e) {
            // RST, at the sequence number the device expects next
            referencePacket.updateTCPBuffer(receiveBuffer, (byte) IPPacket.TCPHeader.RST, tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
            // A failed read (e.g. the server reset the connection) is answered with RST to the
            // device. The block leaves the pool, so later packets on this key get RST from
            // TCPNetOutput.
            tcpCtrlBlock.tcpStatus = 0;// 服务端关闭
            TCPCtrlBlockPool.closeTCPCtrlBlock(ipAndPort);
            try {
                channel.close();
            } catch (IOException ignore) {
            }
            if (CapturePacket.isCapturing) {
                ByteBuffer temp = CapturePacket.clone(receiveBuffer);
                temp.flip();
                CapturePacket.catchPacket(temp);
            }
            mOutputQueue.offer(receiveBuffer);
            return;
        } catch (NotYetConnectedException e) {
            // A read on a channel whose connect has not finished only closes the channel; the
            // block stays in the pool and nothing goes to the device.
            try {
                channel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        synchronized (tcpCtrlBlock) {
            // A read of -1 means the server closed its side: the device gets FIN|ACK and the
            // status becomes 6, which TCPNetOutput.finishConnect and transferStatus take through 7
            // or 8 to 0 as the device answers.
            if (readBytes == -1) {
                tcpCtrlBlock.tcpStatus = 6;// 服务端关闭
                tcpCtrlBlock.isPassiveDisConnect = false;
                // FIN | ACK
                referencePacket.updateTCPBuffer(receiveBuffer, (byte) 17,
                        tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
                // The FIN takes one sequence number, so the device's ACK of it will be one past
                // the last data byte.
                tcpCtrlBlock.mySequenceNum++;

                try {
                    channel.close();
                } catch (IOException ignored) {
                }
                if (CapturePacket.isCapturing) {
                    ByteBuffer temp = CapturePacket.clone(receiveBuffer);
                    temp.flip();
                    CapturePacket.catchPacket(temp);
                }
                mOutputQueue.offer(receiveBuffer);
                return;
            } else {
                // PSH | ACK
                referencePacket.updateTCPBuffer(receiveBuffer, (byte) 24,
                        tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, readBytes);
                // The sequence advances by the bytes sent: 1000 with 100 bytes read becomes 1100,
                // and the position 40 + 100 = 140 leaves the buffer at the end of header plus
                // payload.
                tcpCtrlBlock.mySequenceNum += readBytes;
                receiveBuffer.position(readBytes + 40);
            }
        }
        if (CapturePacket.isCapturing) {
            ByteBuffer temp = CapturePacket.clone(receiveBuffer);
            temp.flip();
            CapturePacket.catchPacket(temp);
        }
        mOutputQueue.offer(receiveBuffer);
    }

    private void buildConnection(TCPCtrlBlock tcpCtrlBlock, SelectionKey key) {
        try {
            // A false result means the connect is still pending; the key keeps OP_CONNECT and is
            // tried again on a later select.
            if (!((SocketChannel) key.channel()).finishConnect()) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The server refused or did not answer: the device gets an RST, and the block leaves
            // the pool with its channel closed.
            ByteBuffer resetBuffer = ByteBufferPool.acquire();
            tcpCtrlBlock.referencePacket.updateTCPBuffer(resetBuffer, (byte) IPPacket.TCPHeader.RST, tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
            tcpCtrlBlock.tcpStatus = 0;
            TCPCtrlBlockPool.closeTCPCtrlBlock(tcpCtrlBlock.key);
            try {
                key.channel().close();
            } catch (IOException ignore) {
            }
            if (CapturePacket.isCapturing) {
                ByteBuffer temp = CapturePacket.clone(resetBuffer);
                temp.flip();
                CapturePacket.catchPacket(temp);
            }
            mOutputQueue.offer(resetBuffer);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The block's status is left alone here, so translateData still waits for status 2
            // from TCPNetOutput before reading.
            key.interestOps(SelectionKey.OP_READ);//三次握手完之后，开始监听读
        } catch (CancelledKeyException e) {
            CaptureController.getCaptureController().getLogger().e(TAG, "CancelledKeyException:对cancelledKey进行操作导致异常，下次调用select()函数后会移除cancelledKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
