/*
 * The constructor opens the file, replacing any old content, and writes the 24-byte global header
 * at once, so fileSize starts at 24 and the limit counts it. Each addPacket either writes one
 * whole record or nothing, and timestamps come from the wall clock when the record is written.
 */
package com.lanvilio.lib.packagecapture.Pcap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 写pcap文件：文件头之后每个包一条记录。包从IPv4头开始，没有链路层，所以链路类型是RAW(101)。
 * 文件大小（含文件头）不超过limit，放不下的包不写入，由调用者换下一个文件。
 */
public class PcapFileWriter {
    private static final int PCAP_MAGIC = 0xa1b2c3d4;
    private static final int LINKTYPE_RAW = 101;
    private static final int SNAP_LEN = 65535;
    private static final int GLOBAL_HEADER_SIZE = 24;
    private static final int RECORD_HEADER_SIZE = 16;

    private FileOutputStream out;
    private long limit = Long.MAX_VALUE;
    private long fileSize = 0;

    public PcapFileWriter(File file) throws IOException {
        out = new FileOutputStream(file);
        // Everything is little-endian; readers detect the byte order from how the magic number
        // reads.
        ByteBuffer header = ByteBuffer.allocate(GLOBAL_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(PCAP_MAGIC).putShort((short) 2).putShort((short) 4) // 版本 2.4
                .putInt(0).putInt(0) // 时区、时间精度
                .putInt(SNAP_LEN).putInt(LINKTYPE_RAW);
        out.write(header.array());
        fileSize = GLOBAL_HEADER_SIZE;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    /**
     * @return false 表示加上这个包会超过上限，包没有写入
     */
    public boolean addPacket(byte[] packet) throws IOException {
        // A 100-byte packet needs 116 bytes. With 24 already written and a limit of 128, the total
        // of 140 would pass the limit, so the packet is refused.
        long recordSize = RECORD_HEADER_SIZE + packet.length;
        if (fileSize + recordSize > limit) {
            return false;
        }
        long now = System.currentTimeMillis();
        // 记录头和包一次写入，文件里不会留下半条记录
        ByteBuffer record = ByteBuffer.allocate((int) recordSize).order(ByteOrder.LITTLE_ENDIAN);
        // Milliseconds are split into seconds and microseconds: 1234567 ms gives 1234 s and 567000
        // µs. The captured and original lengths are both the full packet length.
        record.putInt((int) (now / 1000)).putInt((int) (now % 1000) * 1000)
                .putInt(packet.length).putInt(packet.length).put(packet);
        out.write(record.array());
        fileSize += recordSize;
        return true;
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
