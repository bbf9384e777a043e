/*
 * Builds a zip archive from a list of file and directory paths, recursing into directories so
 * entry names keep their relative paths, and offers ZipTask to run that work in the background and
 * report the outcome through ZipEvent. zip opens and closes the single ZipOutputStream, and
 * zipFileOrDirectory writes one file as an entry or walks one directory into that shared stream.
 * zip is synchronized on the class, so two archives are never built at once.
 */
package com.lanvilio.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    public static final String ZIP_NAME_SUFFIX = ".zip";
    private static final String TAG = ZipUtil.class.getSimpleName();

    /**
     * 压缩指定的文件
     *
     * @throws IOException
     */
    private static void zipFileOrDirectory(ZipOutputStream zipOutputSteam,
                                           File fileOrDirectory, String curPath) throws IOException {
        // curPath is the entry-name prefix built from parent directory names; zipping directory
        // sub holding x.txt with prefix "" recurses with "sub/" and writes the entry sub/x.txt.
        FileInputStream in = null;
        try {
            // 如果是文件夹，则使用递归,进行文件遍历
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                int length = files == null ? 0 : files.length;
                // Empty or unreadable directories add no entry, so they do not appear in the
                // archive.
                if (length == 0) {
                    return;
                } else
                    for (int i = 0; i < files.length; i++) {
                        zipFileOrDirectory(zipOutputSteam, files[i], curPath
                                + fileOrDirectory.getName() + "/");
                    }
            } else {
                int size = 4 * 1024;
                byte[] buffer = new byte[size];// 缓冲区
                in = new FileInputStream(fileOrDirectory);
                ZipEntry zipEntry = new ZipEntry(curPath
                        + fileOrDirectory.getName());
                zipOutputSteam.putNextEntry(zipEntry);
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            }
        } catch (IOException e) {
            // The error is logged and not rethrown, so zip moves on to the next path and can still
            // return true.
            DebugLog.e(TAG, "zip :" + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, "zip :" + e);
                }
            }
        }
    }

    public static synchronized boolean zip(List<String> srcPaths, String destPath) {
        boolean success = false;
        // An empty destination or a null or empty source list returns false without touching the
        // disk.
        if (TextUtils.isEmpty(destPath) || srcPaths == null || srcPaths.isEmpty()) {
            return success;
        }
        ZipOutputStream zipOutputSteam = null;
        File zipFile = null;
        try {
            zipFile = new File(destPath);
            // The archive is marked for deletion when the VM exits normally, so it lasts only for
            // the current run.
            zipFile.deleteOnExit();
            // createNewFile leaves an existing file in place, and the FileOutputStream below
            // truncates it.
            zipFile.createNewFile();
            zipOutputSteam = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String srcPath : srcPaths) {
                // 压缩的文件或文件夹,如果是单个文件则直接压缩
                File toZip = new File(srcPath);
                // Missing sources are skipped without making the result false.
                if (!toZip.exists()) {
                    continue;
                }
                // A single file becomes a top-level entry under its own name; a directory's
                // children go to the archive root, without the directory's own name as a prefix.
                if (toZip.isFile()) {
                    zipFileOrDirectory(zipOutputSteam, toZip, "");
                } else {
                    File[] list = toZip.listFiles();
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            zipFileOrDirectory(zipOutputSteam, list[i], "");
                        }
                    }
                }
            }
            // Reached once every path has been processed, including skipped or partly failed ones.
            success = true;
        } catch (Exception e) {
            DebugLog.e(TAG, "zip :" + e);
        } finally {
            if (zipOutputSteam != null) {
                try {
                    // Closing writes the archive's central directory; without it the zip file
                    // cannot be read back.
                    zipOutputSteam.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, "zip :" + e);
                }
            }
        }
        return success;
    }

    public interface ZipEvent {
        public void onZipOver();

        public void onZipFail();
    }

    /**
     * Every parameter but the last is a source path and the last is the destination;
     * execute("/a.txt", "/dir", "/out.zip") zips two sources into /out.zip, and fewer than two
     * parameters give false.
     */
    public static class ZipTask extends AsyncTask<String, Integer, Boolean> {
        private ZipEvent zipEvent;

        public ZipTask(ZipEvent zipEvent) {
            super();
            this.zipEvent = zipEvent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            List<String> srcPaths = new ArrayList<String>();
            if (params != null && params.length >= 2) {
                for (int i = 0; i < params.length - 1; i++) {
                    srcPaths.add(params[i]);
                }

                result = ZipUtil.zip(srcPaths, params[params.length - 1]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (zipEvent != null) {
                // Runs on the main thread, so the callbacks may touch UI; a null zipEvent drops
                // the result silently.
                if (result) {
                    zipEvent.onZipOver();
                } else {
                    zipEvent.onZipFail();
                }
            }
        }

    }
}
