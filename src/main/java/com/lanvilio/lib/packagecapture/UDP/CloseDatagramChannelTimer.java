/*
 * A TimerTask that schedules itself on a new Timer when constructed and calls
 * UDPCtrlBlockPool.checkUDPCtrlBlock every intervals milliseconds, first after one interval.
 */
package com.lanvilio.lib.packagecapture.UDP;

import java.util.Timer;
import java.util.TimerTask;

public class CloseDatagramChannelTimer extends TimerTask
{
    int intervals;
    public CloseDatagramChannelTimer(int intervals)
    {
        this.intervals = intervals;
        Timer timer = new Timer();
        timer.schedule(this, intervals, intervals);
    }
    @Override
    public void run()
    {
        UDPCtrlBlockPool.checkUDPCtrlBlock();
    }
}
