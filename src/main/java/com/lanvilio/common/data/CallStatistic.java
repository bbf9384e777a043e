/*
 * Holds a flat copy of one call's media statistics and rates link quality from them.
 * convertCallStatistic copies each value from a TalkStatistics object into the public fields, so
 * it must run before getSignalLevel says anything useful. getSignalLevel maps the worse loss
 * percentage to a level from 1 to 4 and drops to 1 when isNetworkUnstable reports trouble. That
 * check keeps a static counter shared by every instance, so bad video samples are tracked across
 * successive statistics objects.
 */
package com.lanvilio.common.data;

import com.lanvilio.common.CallManager;

import nortaDex.TalkStatistics;

public class CallStatistic {

	public String number;
	public String name;
	public String protocol;
	public String userAgent;

	public int totalBandWidthRecv;
	public int totalBandWidthSend;

	// share
	public int shareBandWidthRecv;
	public String shareCodecRecv;
	public int shareFrameRateRecv;
	public String shareResolutionRecv;
	public int shareTotalLostRecv;
	public int shareLostPercentRecv;
	public int shareJitterRecv;

	// audio
	public int audioBandWidthRecv;
	public int audioBandWidthSend;
	public String audioCodecRecv;
	public String audioCodecSend;
	public int audioJitterRecv;
	public int audioJitterSend;
	public int audioLostPercentRecv;
	public int audioLostPercentSend;
	public int audioSampleRateRecv;
	public int audioSampleRateSend;
	public int audioTotalLostRecv;
	public int audioTotalLostSend;

	// video
	public int videoBandWidthRecv;
	public int videoBandWidthSend;
	public String videoCodecRecv;
	public String videoCodecSend;
	public int videoFrameRateRecv;
    public int videoFrameRateSend;
	public int videoJitterRecv;
	public int videoJitterSend;
	public int videoLostPercentRecv;
	public int videoLostPercentSend;
	public String videoResolutionRecv;
	public String videoResolutionSend;
	public int videoTotalLostRecv;
	public int videoTotalLostSend;

	// signal level from 1 (weakest) to 4 (best)
	public int getSignalLevel() {
		// With no cached session the link is reported as best. The session also decides which
		// media's loss figures apply.
		CallSession session = CallManager.getInstance().getCacheSession();
		if (session == null) {
			return 4;
		} else {

			int lostPerCent;
			// The worse direction counts. For example, receive loss 3 and send loss 12 give 12,
			// which is in the over-10 band and yields level 2.
			if (session.isVideoTalking) {
				lostPerCent = Math.max(videoLostPercentRecv, videoLostPercentSend);
			} else {
				lostPerCent = Math.max(audioLostPercentRecv, audioLostPercentSend);
			}

			// Instability overrides the loss bands, so even 0% loss returns 1. The bands are
			// exclusive at their lower bound: exactly 10 gives 3, and exactly 5 gives 4.
			if (lostPerCent > 20 || isNetworkUnstable()) {
				return 1;
			} else if (lostPerCent > 10) {
				return 2;
			} else if (lostPerCent > 5) {
				return 3;
			} else {
				return 4;
			}
		}
	}

	/**
	 * Counts consecutive bad video samples. It is static, so it persists across instances and
	 * resets only on a good video sample.
	 */
	private static int sBadCheckCount = 0;

	private boolean isNetworkUnstable() {
		if (CallManager.getInstance().isVideo()) {
			// A zero frame rate or bandwidth in either direction is unstable at once and does not
			// touch the counter.
			if (videoFrameRateRecv == 0 || videoFrameRateSend == 0 || videoBandWidthRecv == 0 || videoBandWidthSend == 0) {
				return true;
			} else {
				if (videoJitterSend > 150 || videoJitterRecv > 150 || videoLostPercentRecv > 5 || videoLostPercentSend > 5) {
					sBadCheckCount++;
				} else {
					sBadCheckCount = 0;
				}
				// Two bad samples in a row are needed: the first makes the count 1 and is
				// tolerated, and the second makes it 2. A good sample in between resets the count.
				if (sBadCheckCount > 1) {
					return true;
				}
			}
		}
		// Screen share is checked even when the call is not video. Received share bandwidth under
		// 100 or a frame rate under 2 marks the call unstable.
		if (CallManager.getInstance().hasScreenShare()) {
			if (shareBandWidthRecv < 100 || shareFrameRateRecv < 2) {
				return true;
			}
		}
		return false;
	}

	public void convertCallStatistic(TalkStatistics statistics) {
		this.name = statistics.m_strName;
		this.number = statistics.m_strNumber;
		this.protocol = statistics.m_strProtocol;
		this.userAgent = statistics.m_strUserAgent;

		this.totalBandWidthRecv = statistics.m_iTotalBandwidthRecv;
		this.totalBandWidthSend = statistics.m_iTotalBandwidthSend;

		this.shareBandWidthRecv = statistics.m_iShareBandWidthRecv;
		this.shareCodecRecv = statistics.m_strShareCodecRecv;
		this.shareFrameRateRecv = statistics.m_iShareFrameRateRecv;
		this.shareResolutionRecv = statistics.m_strShareResolutionRecv;
		this.shareTotalLostRecv = statistics.m_iShareTotalLostRecv;
		this.shareLostPercentRecv = statistics.m_iShareLostPercentRecv;
		this.shareJitterRecv = statistics.m_iShareJitterRecv;

		this.audioBandWidthRecv = statistics.m_iAudioBandwidthRecv;
		this.audioBandWidthSend = statistics.m_iAudioBandwidthSend;
		this.audioCodecRecv = statistics.m_strAudioCodecRecv;
		this.audioCodecSend = statistics.m_strAudioCodecSend;
		this.audioJitterRecv = statistics.m_iAudioJitterRecv;
		this.audioJitterSend = statistics.m_iAudioJitterSend;
		this.audioLostPercentRecv = statistics.m_iAudioLostPercentRecv;
		this.audioLostPercentSend = statistics.m_iAudioLostPercentSend;
		this.audioSampleRateRecv = statistics.m_iAudioSampleRateRecv;
		this.audioSampleRateSend = statistics.m_iAudioSampleRateSend;
		this.audioTotalLostRecv = statistics.m_iAudioTotalLostRecv;
		this.audioTotalLostSend = statistics.m_iAudioTotalLostSend;

		this.videoBandWidthRecv = statistics.m_iVideoBandwidthRecv;
		this.videoBandWidthSend = statistics.m_iVideoBandwidthSend;
		this.videoCodecRecv = statistics.m_strVideoCodecRecv;
		this.videoCodecSend = statistics.m_strVideoCodecSend;
		this.videoFrameRateRecv = statistics.m_iVideoFrameRateRecv;
        this.videoFrameRateSend = statistics.m_iVideoFrameRateSend;
		this.videoJitterRecv = statistics.m_iVideoJitterRecv;
		this.videoJitterSend = statistics.m_iVideoJitterSend;
		this.videoLostPercentRecv = statistics.m_iVideoLostPercentRecv;
		this.videoLostPercentSend = statistics.m_iVideoLostPercentSend;
		this.videoResolutionRecv = statistics.m_strVideoResolutionRecv;
		this.videoResolutionSend = statistics.m_strVideoResolutionSend;
		this.videoTotalLostRecv = statistics.m_iVideoTotalLostRecv;
		this.videoTotalLostSend = statistics.m_iVideoTotalLostSend;
	}

}
