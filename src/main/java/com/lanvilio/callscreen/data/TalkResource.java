package com.lanvilio.callscreen.data;

/**
 * Resources the host hands to the call screen through LanvilioApi.initTalkResource.
 */
public class TalkResource {
}
