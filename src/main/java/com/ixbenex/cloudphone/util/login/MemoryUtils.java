/*
 * Reports free bytes on the primary external storage as the available block count times the block
 * size, both read as longs.
 */
package com.ixbenex.cloudphone.util.login;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间工具类
 */
public class MemoryUtils {

	/**
	 * 外部存储可用空间(字节)
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
