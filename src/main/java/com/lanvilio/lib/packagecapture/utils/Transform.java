/*
 * Wraps a byte buffer and turns its remaining bytes into text by strict UTF-8 decoding.
 */
package com.lanvilio.lib.packagecapture.utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class Transform {
    ByteBuffer buffer;

    public Transform(ByteBuffer buffer) {
        this.buffer = buffer;
    }
    //将ByteBuffer转换成String类型
    public String ByteBuffer2String() {
        String data = "";
        try{
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            // Decoding a read-only view leaves the held buffer's position unchanged, so repeated
            // calls return the same text; malformed bytes throw, giving "".
            data = decoder.decode(buffer.asReadOnlyBuffer()).toString();

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return data;
    }
}
