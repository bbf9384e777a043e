/*
 * Loads an image file, decodes it into an ARGB_8888 bitmap and passes the raw pixel bytes, width
 * and height to native code through OnFileImgDataUpdate, together with the native capturer handle
 * given to the constructor. LoadFile returns false when any step throws, including when a file
 * does not decode.
 */
package org.webrtc.videoengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import nortaDex.YlLog;

public class FileContentCapturer {
	private static final String TAG = "WEBRTC-FILE_CAP";
	private static final int MAX_IMG_LEN = 640*480*3;
	private final long    native_capturer;
	private final byte[]    n_buf = new byte[MAX_IMG_LEN];
	private ByteBuffer byte_buffer;
	private String _file_name;
	public native void OnFileImgDataUpdate(byte[] data, int byte_count, int width, int height,
			long native_capturer);
	
	public boolean LoadFile(String file_name) {
	    YlLog.d(TAG, "open file:" + file_name);
	    //打开选项设置对象
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    opt.inDither=true;        //抖动  
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;//显示格式  
		try {
			File fl = new File(file_name);
			InputStream in = new FileInputStream(fl);
			BufferedInputStream in_buf = new BufferedInputStream(in);
			// The whole file is read into one array sized by the file's length before it is
			// decoded.
			long length = fl.length(); 
			byte[] buf = new byte[(int)length];
			in_buf.read(buf);
			Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
			in_buf.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// ARGB_8888 uses four bytes per pixel, so a 640x480 image with rowBytes 2560 gives
			// 2560 * 480 = 1,228,800 bytes.
			int byte_count = bitmap.getRowBytes() * height;
			YlLog.w(TAG, "width:"+width+", byte count:" + byte_count);
			byte_buffer = ByteBuffer.allocate(byte_count);
			bitmap.copyPixelsToBuffer(byte_buffer);
			byte_buffer.rewind();
			OnFileImgDataUpdate(byte_buffer.array(),byte_count, width, height,native_capturer);
			bitmap.recycle();
			} catch (Exception e) {
				YlLog.e(TAG, "load file failed!");
				return false;
			}
	    return true;
	}
	public FileContentCapturer(long native_obj) {
		YlLog.d(TAG, "create FileContentCapturer");
	    native_capturer=native_obj;
	}

}
