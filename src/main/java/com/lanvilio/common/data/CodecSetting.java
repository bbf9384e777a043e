/*
 * Plain public fields describing one codec's settings, with no logic or checks.
 */
package com.lanvilio.common.data;

public class CodecSetting {
    public boolean enable;
    public int priority;
    public int payloadType;
    public String para;
    public int sampleRate;
    public String name;
}
