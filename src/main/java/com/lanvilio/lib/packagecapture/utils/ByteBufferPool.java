/*
 * The pool is static and shared across threads through a lock-free queue. It has no size cap and
 * grows by one direct buffer whenever acquire finds it empty.
 */
package com.lanvilio.lib.packagecapture.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 缓冲区池：虚拟网卡读入、回复设备侧的包都用这里的缓冲区，用完后归还
 */
public class ByteBufferPool {
    // 与虚拟网卡的MTU相同：读网卡时整包放得下，回复包（40+n、28+n字节）也不超过MTU
    private static final int BUFFER_SIZE = 65500;
    private static ConcurrentLinkedQueue<ByteBuffer> mPool = new ConcurrentLinkedQueue<>();

    public static ByteBuffer acquire() {
        ByteBuffer buffer = mPool.poll();
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        }
        // Reset here too because a buffer may have had its order or limits changed after release;
        // big-endian is network byte order, which IPPacket reads.
        buffer.clear();
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer;
    }

    public static void release(ByteBuffer buffer) {
        buffer.clear();
        mPool.offer(buffer);
    }

    public static void clear() {
        mPool.clear();
    }
}
