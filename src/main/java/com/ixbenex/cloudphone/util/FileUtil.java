/*
 * Static file helpers for the file browser and for opening files. getFiles turns a directory
 * listing into FileInfo entries sorted by FileComparator. getMIMEType and isPicture both look up
 * the lowercased extension from getExtension in fixed tables. formetFileSize formats a byte count
 * for display, and the instance method writeDataIntoSDCare copies a stream into a new file.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixbenex.cloudphone.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 扩展名和MIME类型对照表 */
	private static final String[][] MIME_MAP_TABLE = {
			{"apk", "application/vnd.android.package-archive"},
			{"bmp", "image/bmp"},
			{"gif", "image/gif"},
			{"jpeg", "image/jpeg"},
			{"jpg", "image/jpeg"},
			{"png", "image/png"},
			{"txt", "text/plain"},
			{"htm", "text/html"},
			{"html", "text/html"},
			{"xml", "text/xml"},
			{"doc", "application/msword"},
			{"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{"xls", "application/vnd.ms-excel"},
			{"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
			{"ppt", "application/vnd.ms-powerpoint"},
			{"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
			{"pdf", "application/pdf"},
			{"rar", "application/x-rar-compressed"},
			{"zip", "application/zip"},
			{"amr", "audio/amr"},
			{"mp3", "audio/x-mpeg"},
			{"wav", "audio/x-wav"},
			{"3gp", "video/3gpp"},
			{"mp4", "video/mp4"}
	};

	/** 图片扩展名 */
	private static final String[] PICTURE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp"};

	/**
	 * 文件大小转换为 B/K/M/G 显示
	 */
	public static String formetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 1023 gives "1023B" and 1536 gives 1536/1024 = "1.50K"; anything from 1024^3 up
		// is shown in G.
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1024 * 1024) {
			return df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1024 * 1024 * 1024) {
			return df.format((double) fileS / (1024 * 1024)) + "M";
		}
		return df.format((double) fileS / (1024 * 1024 * 1024)) + "G";
	}

	/**
	 * 列出目录下的文件，目录在前，按名称排序。目录无法读取时返回null
	 */
	public static ArrayList<FileInfo> getFiles(Context context, String path) {
		// listFiles returns null when the path is not a directory or cannot be read, and that null
		// is passed on to the caller.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		for (File file : files) {
			FileInfo info = new FileInfo();
			info.Name = file.getName();
			info.Path = file.getPath();
			info.IsDirectory = file.isDirectory();
			info.Size = file.length();
			info.date = file.lastModified();
			fileList.add(info);
		}
		// The order comes wholly from FileComparator.
		Collections.sort(fileList, new FileComparator());
		return fileList;
	}

	/**
	 * 根据扩展名取得MIME类型，未知类型返回通配类型
	 */
	public static String getMIMEType(String path) {
		String end = getExtension(path);
		for (String[] mime : MIME_MAP_TABLE) {
			if (mime[0].equals(end)) {
				return mime[1];
			}
		}
		return "*/*";
	}

	/**
	 * SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 是否图片文件。ext为空时按路径的扩展名判断
	 */
	public static boolean isPicture(String path, String ext) {
		// A given ext is only lowercased, so it must not include the dot: "JPG" matches, ".jpg"
		// does not.
		String end = TextUtils.isEmpty(ext) ? getExtension(path) : ext.toLowerCase();
		for (String picture : PICTURE_EXTS) {
			if (picture.equals(end)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将输入流写入 path + fileName，返回写好的文件，失败返回null
	 */
	public File writeDataIntoSDCare(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			new File(path).mkdirs();
			// path and fileName are joined with no separator, so path must end with one:
			// "/sdcard/x" plus "a.txt" writes "/sdcard/xa.txt", outside the directory made above.
			file = new File(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int count;
			// input is read to its end but never closed here, so the caller still owns it.
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// On a failed read or write the method returns null, but the partly written file is
			// not deleted.
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 小写的扩展名，没有扩展名时返回""
	 */
	private static String getExtension(String path) {
		// The search runs over the whole path, which is why a dot in a directory name can be
		// mistaken for an extension.
		int dot = path.lastIndexOf(".");
		if (dot < 0) {
			return "";
		}
		return path.substring(dot + 1).toLowerCase();
	}
}
