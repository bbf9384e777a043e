/*
 * Keeps a static, thread-shared map from a flow key string to its UDPCtrlBlock, and keeps
 * UDPNetOutput's channel count in step with it, so adding the first entry starts the sweep timer
 * and removing the last stops it. Each periodic sweep closes blocks whose isCalled flag was not
 * set since the previous sweep and clears the flag on the rest, so a block left idle through one
 * whole interval is dropped at the next sweep.
 */
package com.lanvilio.lib.packagecapture.UDP;

import android.text.TextUtils;

import com.lanvilio.lib.packagecapture.Main.CaptureController;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UDPCtrlBlockPool
{
    private static ConcurrentHashMap<String, UDPCtrlBlock> mPool = new ConcurrentHashMap<String, UDPCtrlBlock>();
    public static int udpCtrlBlockCount = 0;

    public static void putUDPCtrlBlock(String ipAndPort, UDPCtrlBlock udpCtrlBlock)
    {
        // Empty keys and null blocks are ignored without touching the count; putting an existing
        // key again replaces the block yet still increments the count.
        if (!TextUtils.isEmpty(ipAndPort) && udpCtrlBlock != null)
        {
            mPool.put(ipAndPort, udpCtrlBlock);
            UDPNetOutput.increaseDatagramChannelCount();
        }
    }

    public static UDPCtrlBlock getUDPCtrlBlock(String ipAndPort)
    {
        return mPool.get(ipAndPort);
    }

    /**
     * Returns how many blocks were closed. A block survives only if a read or write set isCalled
     * since the last sweep; with a 30000 ms interval, a block last used just after a sweep can
     * stay open for about 60000 ms.
     */
    public static synchronized int checkUDPCtrlBlock()
    {
        int closeCount = 0;
        Iterator<Map.Entry<String, UDPCtrlBlock>> iter = mPool.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, UDPCtrlBlock> entry = iter.next();
            UDPCtrlBlock udpCtrlBlock = entry.getValue();
            if (!udpCtrlBlock.isCalled)
            {
                try
                {
                    udpCtrlBlock.datagramChannel.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Removing entries while iterating is allowed because ConcurrentHashMap iterators
                // do not throw on concurrent change; the removal also decrements the count, which
                // cancels the timer when it reaches zero.
                closeUDPCtrlBlock(udpCtrlBlock.ipAndPort);
                closeCount++;

            }
            else
            {
                // The flag is cleared so the block must be used again before the next sweep to
                // stay open.
                udpCtrlBlock.isCalled = false;
            }

        }
        return closeCount;
    }

    public static void closeUDPCtrlBlock(String ipAndPort)
    {
        mPool.remove(ipAndPort);
        UDPNetOutput.decreaseDatagramChannelCount();
    }

    /**
     * Closes every channel, then empties the map and resets the count to zero in one step, which
     * also cancels the timer, instead of decrementing once per entry.
     */
    public static synchronized void closeAll()
    {
        Iterator<Map.Entry<String, UDPCtrlBlock>> iter = mPool.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, UDPCtrlBlock> entry = iter.next();
            UDPCtrlBlock udpCtrlBlock = entry.getValue();
            try
            {
                udpCtrlBlock.datagramChannel.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        mPool.clear();
        UDPNetOutput.clearDatagramChannelCount();
        CaptureController.getCaptureController().getLogger()
                .d("UDPCtrlBlockPool", "全部清理完毕");
    }

}
