/*
 * Deletes one file by path and logs the outcome. It returns true only when the path names an
 * existing regular file, whatever File.delete itself returns.
 */
package com.lanvilio.lib.packagecapture.Pcap;

import com.lanvilio.lib.packagecapture.Main.CaptureController;

import java.io.File;

public class PcapFileDeleter {
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            file.delete();
            CaptureController.getCaptureController().getLogger().d("PcapFileDeleter", "删除单个文件" + fileName + "成功！");
            return true;
        } else {
            CaptureController.getCaptureController().getLogger().d("PcapFileDeleter", "删除单个文件" + fileName + "失败！");
            return false;
        }
    }

}
