/*
 * Runs as a thread that takes the device's TCP packets from the input queue and answers them as
 * the far end of each connection, relaying payload over a real socket. A SYN creates a block in
 * TCPCtrlBlockPool, opens a protected non-blocking SocketChannel registered on the selector shared
 * with TCPNetInput, and answers SYN|ACK; other packets with no block get RST|ACK. RST, FIN and ACK
 * segments then move the block's numeric tcpStatus, data is written to the server and
 * acknowledged, and replies are offered to the control queue. Blocks leave the pool when a
 * connection ends or is reset.
 */
package com.lanvilio.lib.packagecapture.TCP;

import android.net.VpnService;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.Main.MainVpnService;
import com.lanvilio.lib.packagecapture.Net.IPPacket;
import com.lanvilio.lib.packagecapture.Pcap.CapturePacket;
import com.lanvilio.lib.packagecapture.utils.ByteBufferPool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.concurrent.BlockingQueue;

/**
 * 功能：TCP数据输出网络层
 */
public class TCPNetOutput extends Thread {

    private final static String TAG = TCPNetOutput.class.getSimpleName();
    private BlockingQueue<IPPacket> mInputQueue;//设备侧写入的数据
    private BlockingQueue<ByteBuffer> mTCPCtrlQueue;//发回设备侧的数据
    public volatile boolean mQuit = false;
    private Selector mChannelSelector;
    private VpnService mVpnService;

    public TCPNetOutput(BlockingQueue<IPPacket> inputQueue, BlockingQueue<ByteBuffer> tcpCtrlQueue, VpnService vpnService, Selector channelSelector) {
        super();
        this.mInputQueue = inputQueue;
        this.mTCPCtrlQueue = tcpCtrlQueue;
        this.mVpnService = vpnService;
        this.mChannelSelector = channelSelector;
    }

    /**
     * The interrupt wakes take() with an InterruptedException, which is caught outside the loop
     * and ends the thread.
     */
    public void quit() {
        mQuit = true;
        this.interrupt();
        CaptureController.getCaptureController().getLogger().d(TAG, "TCPNetOutput quit.");
    }

    @Override
    public void run() {
        // The try encloses the whole loop, so any exception that escapes a handler ends the
        // thread, not just the current packet.
        try {
            CaptureController.getCaptureController().getLogger().d(TAG, "TCPNetOutput start.");
            while (!mQuit) {
                IPPacket currentPacket = mInputQueue.take();
                ByteBuffer payloadBuffer = currentPacket.backingBuffer;
                // Computed before any handler runs, since writing the payload to the server
                // advances the position; limit minus position is the payload length.
                int prevPayloadSize = payloadBuffer.limit() - payloadBuffer.position();
                ByteBuffer responseBuffer = ByteBufferPool.acquire();

                InetAddress destinationAddress = currentPacket.ip4Header.destinationAddress;
                int sourcePort = currentPacket.tcpHeader.sourcePort;
                int destinationPort = currentPacket.tcpHeader.destinationPort;
                //目的地址:源端口:目的端口，作为控制块的键
                String addressAndPort = destinationAddress.getHostAddress() + ":" + sourcePort + ":" + destinationPort;
                TCPCtrlBlock tcpCtrlBlock = TCPCtrlBlockPool.getTCPCtrlBlock(addressAndPort);//通过之前的address，找到对应的channel
                // The SYN test comes before the null check, so a SYN for a key already in the pool
                // replaces the old block.
                if (currentPacket.tcpHeader.isSYN()) {//1：收到SYN，客户端知道有向服务器发送数据意图，生成一个控制块
                    initTCPCtrlBlock(addressAndPort, currentPacket, destinationAddress, destinationPort, responseBuffer);
                } else if (tcpCtrlBlock == null) {//没有对应的控制块，直接发送RST重置
                    sendRST(currentPacket, addressAndPort, prevPayloadSize, responseBuffer);
                } else {
                    if (currentPacket.tcpHeader.isRST()) {// 收到RST，直接关闭对应Channel
                        if (tcpCtrlBlock.selectionKey.channel() != null) {
                            // The block leaves the pool only when its channel is non-null; no
                            // reply goes to the device.
                            tcpCtrlBlock.selectionKey.channel().close();
                            TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
                        }
                    } else if (currentPacket.tcpHeader.isFIN()) {// 收到FIN，进行挥手
                        finishConnect(tcpCtrlBlock, addressAndPort, currentPacket, responseBuffer);
                    } else if (currentPacket.tcpHeader.isACK()) {//ACK的处理；可以携带数据
                        if (payloadBuffer.limit() == payloadBuffer.position()) {// payload的长度为0，即ACK的响应，0长度ACK
                            // In status 2 a bare ACK needs no answer and changes nothing; in other
                            // statuses it drives the handshake and close steps in transferStatus.
                            if (tcpCtrlBlock.tcpStatus == 2) {
                                continue;
                            } else {
                                transferStatus(addressAndPort, tcpCtrlBlock, currentPacket, responseBuffer);//状态转移
                            }
                        } else {// 有数据，处理数据
                            translateData(addressAndPort, tcpCtrlBlock, currentPacket, payloadBuffer, responseBuffer);
                        }
                    }
                }
                // The device packet's buffer goes back to the pool once its handler has finished
                // with it, including any payload write.
                ByteBufferPool.release(payloadBuffer);
            }
            CaptureController.getCaptureController().getLogger().d(TAG, "TCPNetOutput quit");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：TCP实体控制类初始化
     */
    private void initTCPCtrlBlock(String addressAndPort, IPPacket referencePacket, InetAddress destinationAddress, int destinationPort, ByteBuffer responseBuffer) {

        // The block is seeded with a random number below 32767 and with the SYN's sequence number
        // and that number plus one, as a SYN takes one sequence number; it goes into the pool
        // before the connect so that the selection key's attachment finds it.
        TCPCtrlBlock tcpCtrlBlock = new TCPCtrlBlock(addressAndPort, new Random().nextInt(32767),
                referencePacket.tcpHeader.sequenceNumber,
                referencePacket.tcpHeader.sequenceNumber + 1,
                referencePacket.tcpHeader.acknowledgementNumber,
                referencePacket);
        TCPCtrlBlockPool.putTCPCtrlBlock(addressAndPort, tcpCtrlBlock);

        SocketChannel outSocketChannel = null;
        try {
            //不会产生阻塞，创建的是非阻塞Channel
            outSocketChannel = SocketChannel.open();
            outSocketChannel.configureBlocking(false);
            // protect keeps this socket's traffic outside the VPN, so the relayed connection does
            // not loop back into the capture.
            mVpnService.protect(outSocketChannel.socket());
            // On a non-blocking channel connect returns at once and the server handshake finishes
            // later, here or in TCPNetInput.buildConnection.
            outSocketChannel.connect(new InetSocketAddress(destinationAddress, destinationPort));
            tcpCtrlBlock.tcpStatus = 1;

            // 二次握手，向设备侧回复SYN | ACK
            referencePacket.swapSourceAndDestination();
            // The SYN|ACK goes out before the server has answered; mySequenceNum is then advanced
            // by one because the SYN|ACK takes one sequence number.
            referencePacket.updateTCPBuffer(responseBuffer, (byte) 18, tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
            tcpCtrlBlock.mySequenceNum++;
            if (CapturePacket.isCapturing) {
                ByteBuffer temp = CapturePacket.clone(responseBuffer);
                temp.flip();
                CapturePacket.catchPacket(temp);
            }
            mTCPCtrlQueue.offer(responseBuffer);

            if (outSocketChannel.finishConnect()) {
                // wakeup makes a select in progress on the other thread return, so register does
                // not wait on it.
                mChannelSelector.wakeup();
                //channel已连接到服务端，监听可读
                tcpCtrlBlock.selectionKey = outSocketChannel.register(mChannelSelector, SelectionKey.OP_READ, addressAndPort);
            } else {
                //非阻塞状态调用finishConnect()，有可能出现connected为false情况
                mChannelSelector.wakeup();
                tcpCtrlBlock.selectionKey = outSocketChannel.register(mChannelSelector, SelectionKey.OP_CONNECT, addressAndPort);
            }
        } catch (IOException e) {
            // Status 1 means the SYN|ACK already went to the queue in responseBuffer, with the
            // packet's addresses swapped: the RST gets its own buffer and the original direction.
            if (tcpCtrlBlock.tcpStatus == 1) {
                referencePacket.swapSourceAndDestination();
                responseBuffer = ByteBufferPool.acquire();
            }
            // A prevPayloadSize of 1 acknowledges the SYN itself: SYN sequence 7000 gives an
            // acknowledgement of 7001. The block is still in the pool here, so the RST carries its
            // mySequenceNum.
            sendRST(referencePacket, addressAndPort, 1, responseBuffer);
            TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
            try {
                if (outSocketChannel != null) {
                    outSocketChannel.close();
                }
            } catch (IOException ignore) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：发送RST，重置连接
     */
    private void sendRST(IPPacket currentPacket, String addressAndPort, int prevPayloadSize, ByteBuffer buffer) {
        currentPacket.swapSourceAndDestination();
        // 20 is RST|ACK. The RST acknowledges everything the device sent: its sequence number plus
        // the payload length. For example, 5000 with 100 bytes gives 5100. The device takes it only
        // at the sequence number it expects next: ours once a block answered it, else the one its
        // segment acknowledges (a reset of a SYN is judged by its ACK alone).
        TCPCtrlBlock tcpCtrlBlock = TCPCtrlBlockPool.getTCPCtrlBlock(addressAndPort);
        long sequenceNum = tcpCtrlBlock != null ? tcpCtrlBlock.mySequenceNum : currentPacket.tcpHeader.acknowledgementNumber;
        currentPacket.updateTCPBuffer(buffer, (byte) 20, sequenceNum, currentPacket.tcpHeader.sequenceNumber + prevPayloadSize, 0);

        if (CapturePacket.isCapturing) {
            ByteBuffer temp = CapturePacket.clone(buffer);
            temp.flip();
            CapturePacket.catchPacket(temp);
        }
        IPPacket response;
        try {
            // The reply is parsed back into a packet only to show it; if that fails nothing is
            // queued and the block stays in the pool.
            response = new IPPacket(buffer);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }
        MainVpnService.showPacket(response);
        mTCPCtrlQueue.offer(buffer);

        // Removing the block makes any later non-SYN packet on this key take the RST branch in
        // run.
        TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
    }

    /**
     * 功能：1、结束channel连接，回收分配的内存；2、二次或四次挥手，半关闭
     */

    private void finishConnect(TCPCtrlBlock tcpCtrlBlock, String addressAndPort, IPPacket currentPacket, ByteBuffer responseBuffer) {
        // The server channel is closed first in every status, which also cancels its selection
        // key.
        try {
            if (tcpCtrlBlock.selectionKey.channel() != null) {
                tcpCtrlBlock.selectionKey.channel().close();
            }
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (tcpCtrlBlock) {
            // The device's FIN takes one sequence number: FIN sequence 9000 makes the
            // acknowledgement 9001.
            tcpCtrlBlock.myAcknowledgementNum = currentPacket.tcpHeader.sequenceNumber + 1;
            if (tcpCtrlBlock.tcpStatus == 2) {// 进入close_wait状态
                tcpCtrlBlock.isPassiveDisConnect = true;
                // Status 4 waits for the device's ACK of our FIN, which transferStatus turns into
                // 0 and removal.
                tcpCtrlBlock.tcpStatus = 4;

                currentPacket.swapSourceAndDestination();
                //ACK与FIN统一发送
                currentPacket.updateTCPBuffer(responseBuffer, (byte) 17, tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
                // Our FIN takes one sequence number, the same as in TCPNetInput's FIN|ACK.
                tcpCtrlBlock.mySequenceNum++;
                if (CapturePacket.isCapturing) {
                    ByteBuffer temp = CapturePacket.clone(responseBuffer);
                    temp.flip();
                    CapturePacket.catchPacket(temp);
                }
                mTCPCtrlQueue.offer(responseBuffer);
                return;
            } else {
                tcpCtrlBlock.isPassiveDisConnect = false;// 本端主动断开连接

                currentPacket.swapSourceAndDestination();
                // A plain ACK of the device's FIN. It takes no sequence number.
                currentPacket.updateTCPBuffer(responseBuffer, (byte) IPPacket.TCPHeader.ACK, tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
                // Status 6 means TCPNetInput already sent FIN|ACK. An ACK flag on the device's FIN
                // is taken as acknowledging that FIN, ending the connection; without it status 8
                // waits for that ACK in transferStatus.
                if (tcpCtrlBlock.tcpStatus == 6) {
                    if (currentPacket.tcpHeader.isACK()) {
                        tcpCtrlBlock.tcpStatus = 0;
                        TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
                    } else {
                        tcpCtrlBlock.tcpStatus = 8;
                    }
                } else if (tcpCtrlBlock.tcpStatus == 7) {
                    tcpCtrlBlock.tcpStatus = 0;
                    TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
                }
            }
        }
        ByteBuffer temp = responseBuffer.duplicate();
        temp.flip();
        CapturePacket.catchPacket(temp);
        mTCPCtrlQueue.offer(responseBuffer);
    }

    /**
     * 功能：用于连接建立时，向服务端传递数据，维护数据同步
     */
    private void translateData(String addressAndPort, TCPCtrlBlock tcpCtrlBlock, IPPacket currentPacket, ByteBuffer payloadBuffer, ByteBuffer responseBuffer) {
        // Measured before the write loop moves the position to the limit.
        int prevPayloadSize = payloadBuffer.limit() - payloadBuffer.position();
        synchronized (tcpCtrlBlock) {
            if (tcpCtrlBlock.tcpStatus == 4) {
                return;
            } else if (tcpCtrlBlock.tcpStatus != 2) {
                return;
            }

            SelectionKey outputChannelKey = tcpCtrlBlock.selectionKey;
            // A key is set only once register succeeds in initTCPCtrlBlock; without it there is
            // nowhere to write.
            if (outputChannelKey == null) {
                return;
            }
            SocketChannel outputChannel = (SocketChannel) outputChannelKey.channel();
            if (outputChannel.isConnected() && outputChannel.isOpen()) {
                try {
                    // A non-blocking write may take only part of the buffer, so it loops until
                    // every byte is written.
                    while (payloadBuffer.hasRemaining()) {
                        outputChannel.write(payloadBuffer);
                    }
                } catch (IOException e) {
                    // The RST also removes the block from the pool.
                    sendRST(currentPacket, addressAndPort, prevPayloadSize, responseBuffer);
                    try {
                        outputChannel.close();
                    } catch (IOException ignore) {
                    }
                    // The RST is queued in responseBuffer and answers this segment.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The connect to the server is still pending: nothing was written, so nothing is
                // acknowledged, and the device sends the data again.
                return;
            }
            currentPacket.swapSourceAndDestination();//发送一个ACK
            // The ACK covers the whole segment: sequence 5000 with 100 bytes gives 5100. It is
            // sent only after every byte was written to the server channel.
            tcpCtrlBlock.myAcknowledgementNum = currentPacket.tcpHeader.sequenceNumber + prevPayloadSize;
            currentPacket.updateTCPBuffer(responseBuffer, (byte) IPPacket.TCPHeader.ACK, tcpCtrlBlock.mySequenceNum, tcpCtrlBlock.myAcknowledgementNum, 0);
        }
        if (CapturePacket.isCapturing) {
            ByteBuffer temp = CapturePacket.clone(responseBuffer);
            temp.flip();
            CapturePacket.catchPacket(temp);
        }
        mTCPCtrlQueue.offer(responseBuffer);
    }

    /**
     * 功能：收到0长度ACK时的状态转移
     */
    private void transferStatus(String addressAndPort, TCPCtrlBlock tcpCtrlBlock, IPPacket currentPacket, ByteBuffer responseBuffer) {
        // Status 1 becomes 2 when the device acknowledges the SYN|ACK; from then on TCPNetInput
        // reads from the server.
        if (tcpCtrlBlock.tcpStatus == 1) {
            tcpCtrlBlock.tcpStatus = 2;
        } else if (tcpCtrlBlock.tcpStatus == 4) {// 被动断开连接，即服务端主动断开连接，本端被动接收到
            // The ACK of our FIN, sent after the device's own FIN, ends the connection.
            tcpCtrlBlock.tcpStatus = 0;
            TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
        } else if (tcpCtrlBlock.tcpStatus == 6) {
            tcpCtrlBlock.tcpStatus = 7;
        } else if (tcpCtrlBlock.tcpStatus == 8) {
            tcpCtrlBlock.tcpStatus = 0;
            TCPCtrlBlockPool.closeTCPCtrlBlock(addressAndPort);
        } else {
            // A bare ACK in any status not listed gets RST|ACK, acknowledging the device's
            // sequence number plus one.
            sendRST(currentPacket, addressAndPort, 1, responseBuffer);
        }
    }

}
