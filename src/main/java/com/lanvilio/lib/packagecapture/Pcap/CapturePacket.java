/*
 * Records raw packet buffers into timestamped .pcap files and rotates to a new file whenever the
 * writer reports its size limit is reached. startCapturePacket resets the static rotation state
 * and opens the first file. catchPacket appends each buffer, and on a full file it deletes an
 * older file, advances a three-slot index and calls nextPcapFile. The state is static and the
 * mutating methods are synchronized on the class, and stopCapturePacket makes later catchPacket
 * calls return early.
 */
package com.lanvilio.lib.packagecapture.Pcap;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CapturePacket {
    private static String dirName = SDCardUtils.getSDCardPath() + "PacketCapture";
    private static File writePcapFile = null;
    private static PcapFileWriter pcapFileWriter = null;
    private static String fileName = null;
    private static String filePath = null;
    /**
     * Each slot holds the path written in that round, so (iFileToWrite + 2) % 3 names the slot
     * from two rollovers back.
     */
    private static String[] filePathSet = new String[3];//抓包文件路径集合
    private static int iFileToWrite = 0;//当前要写入的包文件
    /**
     * Stays false through the first rollover, so nothing is deleted before a second file exists.
     */
    private static boolean toDeleteOldest = false;
    public static boolean isCapturing = false;
    /**
     * Returns true only when the first file and its writer were created. isCapturing is set before
     * any step can fail.
     */
    public static synchronized boolean startCapturePacket() {
        boolean isGood = false;
        isCapturing = true;
        filePathSet = new String[]{"", "", ""};
        toDeleteOldest = false;
        iFileToWrite = 0;
        filePath = null;
        CaptureController.getCaptureController().getLogger().d("CapturePacket", "dirName is " + dirName);
        try {
            File file = new File(dirName);
            if (file == null) {
                CaptureController.getCaptureController().getLogger().d("startCapturePacket", "创建文件夹失败");
                isGood = false;
            } else {
                if (!file.exists()) {
                    file.mkdirs();
                }
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
                String time = df.format(new Date());
                filePath = dirName + "/" + "PackageCapture" + "_" + time + ".pcap";
                writePcapFile = new File(filePath);
                filePathSet[0] = filePath;
                fileName = "PackageCapture" + "_" + time + ".pcap";

                writePcapFile.createNewFile();
                pcapFileWriter = new PcapFileWriter(writePcapFile);
                // addPacket returning false against this limit is what triggers rotation in
                // catchPacket.
                pcapFileWriter.setLimit(CaptureController.getCaptureController().getMaxPacketSize());
                CaptureController.getCaptureController().getLogger().d("CapturePacket", "maxPacketSize is " + CaptureController.getCaptureController().getMaxPacketSize());
                isGood = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGood;
    }

    public static synchronized void catchPacket(ByteBuffer byteBuffer) {
        if (isCapturing == false) {
            return;
        }

        if (pcapFileWriter == null) {
            CaptureController.getCaptureController().getLogger().d("Capture Packet", "创建文件失败");
            return;
        }

        boolean isGood = true;
        // Copying the remaining bytes advances the caller's buffer position to its limit.
        byte[] byteToPcap = new byte[byteBuffer.remaining()];
        byteBuffer.get(byteToPcap, 0, byteToPcap.length);
        try {
            // If addPacket throws, isGood keeps its initial true, so no rotation happens.
            isGood = pcapFileWriter.addPacket(byteToPcap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isGood == false) {
            CaptureController.getCaptureController().getLogger().d("Capture Packet", "包达到上限");
            CaptureController.getCaptureController().getLogger().d("Capture Packet", "iFileToWrite = " + iFileToWrite);
            // Trace: the first full file (index 0) deletes nothing and moves to 1. The second
            // (index 1) sets the flag, deletes slot (1+2)%3 = 0 and moves to 2. The third deletes
            // slot 1 and moves to 0.
            if (iFileToWrite == 1) {
                toDeleteOldest = true;
            }
            if (toDeleteOldest == true) {
                CaptureController.getCaptureController().getLogger().d("catchPacket:", "toDeleteOldest is true");
                int fileToDelete = (iFileToWrite + 2) % 3;
                CaptureController.getCaptureController().getLogger().d("catchPacket:", "fileToDelete = " + fileToDelete);
                PcapFileDeleter.deleteFile(filePathSet[fileToDelete]);
            } else {
                CaptureController.getCaptureController().getLogger().d("catchPacket:", "toDeleteOldest is false");
            }

            iFileToWrite =  (iFileToWrite + 1) % 3;
            nextPcapFile();
            try {
                // Writes the packet that did not fit into the newly opened file.
                pcapFileWriter.addPacket(byteToPcap);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the path at the current iFileToWrite, so catchPacket advances the index before
     * calling this. The new file is created before the old writer is closed.
     */
    public static synchronized void nextPcapFile() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
            String time = df.format(new Date());
            filePath = dirName + "/" + "PackageCapture" + "_" + time + ".pcap";
            writePcapFile = new File(filePath);
            filePathSet[iFileToWrite] = filePath;
            fileName = "PackageCapture" + "_" + time + ".pcap";

            writePcapFile.createNewFile();
            if (pcapFileWriter != null) {
                pcapFileWriter.close();
            }
            pcapFileWriter = new PcapFileWriter(writePcapFile);
            pcapFileWriter.setLimit(CaptureController.getCaptureController().getMaxPacketSize());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the writer after closing it, so catchPacket's null check also guards until the next
     * start.
     */
    public static synchronized void stopCapturePacket() {
        if (pcapFileWriter != null) {
            pcapFileWriter.close();
            pcapFileWriter = null;
        }

        isCapturing = false;
    }


    /**
     * The duplicate shares content but has its own position and limit, so reading it leaves the
     * original's position unchanged.
     */
    public static ByteBuffer clone(ByteBuffer original) {
        return original.duplicate();
    }

    public static void setDirName(String newDirName) {
        dirName = newDirName;
    }
    public static String getDirName() {
        return dirName;
    }
    public static String getFileName() {
        return fileName;
    }
}
