/*
 * Keeps every relayed TCP connection in one static thread-safe map keyed by its address-and-port
 * string, so the TCPNetOutput thread can create and drop blocks while the TCPNetInput thread looks
 * them up by the key attached to each selection key. closeAll tries to close each block's server
 * channel and then empties the map.
 */
package com.lanvilio.lib.packagecapture.TCP;

import android.text.TextUtils;

import com.lanvilio.lib.packagecapture.Main.CaptureController;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：TCP控制块池对象
 * 功能：管理系统中所有TCP通信，可以获取，释放现有通信
 */
public class TCPCtrlBlockPool {
    private static ConcurrentHashMap<String, TCPCtrlBlock> mPool = new ConcurrentHashMap<>();

    /**
     * 功能：put进一个新的TCP控制块
     */
    public static void putTCPCtrlBlock(String ipAndPort, TCPCtrlBlock tcpCtrlBlock) {
        // Empty keys and null blocks are dropped silently; an existing key is overwritten, so a
        // repeated SYN replaces the old block.
        if (!TextUtils.isEmpty(ipAndPort) && tcpCtrlBlock != null) {
            mPool.put(ipAndPort, tcpCtrlBlock);
        }
    }

    /**
     * 功能：获取TCP控制块
     */
    public static TCPCtrlBlock getTCPCtrlBlock(String ipAndPort) {
        return mPool.get(ipAndPort);
    }

    /**
     * 功能：关闭TCP通道
     */
    public static void closeTCPCtrlBlock(String ipAndPort) {
        mPool.remove(ipAndPort);
    }

    /**
     * 功能：程序退出，全部清理
     */
    public static void closeAll() {
        Iterator<Map.Entry<String, TCPCtrlBlock>> iter = mPool.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, TCPCtrlBlock> entry = iter.next();
            TCPCtrlBlock val = entry.getValue();
            try {
                // Failures are only printed, so one channel's error does not stop the others from
                // closing.
                val.selectionKey.channel().close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPool.clear();
        CaptureController.getCaptureController().getLogger().d("TCPCtrlBlockPool", "全部清理完毕");
    }

}
