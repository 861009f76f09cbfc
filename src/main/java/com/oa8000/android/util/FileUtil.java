package com.oa8000.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	/**
	 * 使用给定的目录及目录数组，拼接成在系统中的存储路径
	 * 
	 * @param baseDir
	 * @param subDir
	 * @return
	 */
	public static String combine(String baseDir, String... subDir) {
		return combine(new File(baseDir), subDir);
	}

	/**
	 * 使用给定的目录及目录数组，拼接成在系统中的存储路径
	 * 
	 * @param baseDir
	 * @param subDir
	 * @return
	 */
	public static String combine(File baseDir, String... subDir) {
		File temp = combineAsFile(baseDir, subDir);
		return temp.getAbsolutePath();
	}

	/**
	 * 使用给定的目录及目录数组，拼接成在系统中的存储路径
	 * 
	 * @param baseDir
	 * @param subDir
	 * @return
	 */
	public static File combineAsFile(File baseDir, String... subDir) {
		// With no subDir the base is returned as is; base "/sdcard" with "a", "b" gives
		// "/sdcard/a/b".
		File result = baseDir;
		for (String temp : subDir) {
			result = new File(result, temp);
		}
		return result;
	}

	/**
	 * 把给定的指定保存到给定的文件名中
	 * 
	 * @param fileName
	 * @param content
	 * @throws IOException
	 */
	public static void saveToFile(String fileName, String content) throws IOException {
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			// The file is overwritten, not appended, and the text is encoded with the platform
			// default charset.
			fos.write(content.getBytes());
		} finally {
			fos.close();
		}
	}

	/**
	 * 读取给定的文件名下内容
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String readFileContentAsString(String fileName) throws IOException {
		FileReader fr = new FileReader(fileName);
		try {
			@SuppressWarnings("resource")
			BufferedReader br = new BufferedReader(fr);
			try {
				String temp = null;
				String result = null;
				// Lines are rejoined with "\n", so "\r\n" endings and a final newline are not
				// kept. An empty file returns null.
				while ((temp = br.readLine()) != null) {
					if (result == null) {
						result = temp;
					} else {
						result += "\n" + temp;
					}
				}
				return result;
			} finally {
				// Closing br also closes fr; the second close of fr has no further effect.
				br.close();
			}
		} finally {
			fr.close();
		}
	}

	/**
	 * copy文件
	 * 
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws IOException {

		FileInputStream fis = new FileInputStream(src);
		try {
			copyFile(fis, dst);
		} finally {
			fis.close();
		}
	}

	/**
	 * copy文件
	 * 
	 * @param fis
	 * @param dst
	 * @throws IOException
	 */
	public static void copyFile(InputStream fis, File dst) throws IOException {
		FileOutputStream fos = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[1024];
			int i = 0;
			// The loop ends only at end of stream. The input stream is not closed here; the caller
			// owns it.
			while ((i = fis.read(buf)) > -1) {
				fos.write(buf, 0, i);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 列出指定路径下的所有某类型的文件
	 * 
	 * @param path
	 * @param ext
	 *            扩展名
	 * @return
	 */
	public static List<File> listFile(String path, final String ext) {
		return listFile(path, ext, 1);
	}

	/**
	 * 列出指定路径下的所有某类型的文件
	 * 
	 * @param path
	 * @param ext
	 *            扩展名
	 * @return
	 */
	public static List<File> listFile(String path, final String ext, int depth) {
		List<File> files = new ArrayList<File>();
		File pathFile = new File(path);
		// Directories pass the filter only when depth > 1. Depth 1 lists matching files directly
		// in path; depth 2 also takes files from its immediate subdirectories.
		FileFilter fileFilter = getFileFilter(ext, depth > 1);
		listFile(pathFile, fileFilter, files, depth, 0);
		return files;
	}

	/**
	 * 列出指定路径下的所有某类型的文件
	 * 
	 * @param path
	 * @param fileFilter
	 * @param files
	 * @param depth
	 * @param current
	 */
	private static void listFile(File path, FileFilter fileFilter, List<File> files, int depth, int current) {
		int currentTemp = current;
		currentTemp++;
		// current counts the levels already entered; anything deeper than depth is not listed.
		if (currentTemp <= depth) {
			File[] fs = path.listFiles(fileFilter);
			if (fs == null) {
				return;
			}
			for (File f : fs) {
				if (f.isDirectory()) {
					listFile(f, fileFilter, files, depth, currentTemp);
				} else {
					files.add(f);
				}
			}
		}
	}

	/**
	 * 获取文件过滤器
	 * 
	 * @param ext
	 * @return
	 */
	public static FileFilter getFileFilter(final String ext) {
		return getFileFilter(ext, false);
	}

	/**
	 * 获取文件过滤器
	 * 
	 * @param ext
	 * @param containsDir
	 *            是否包含文件夹
	 * @return
	 */
	public static FileFilter getFileFilter(final String ext, final boolean containsDir) {
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return containsDir;
				}
				boolean result = false;
				String name = pathname.getName();
				int index = name.lastIndexOf(".");
				// A dot is required and may not be the last character. "a.TXT" matches "txt",
				// ".txt" also matches, and "a." or "txt" never do.
				if (index > -1 && index < name.length() - 1) {
					result = name.substring(index + 1).equalsIgnoreCase(ext);
				}
				return result;
			}
		};
		return fileFilter;
	}

	/**
	 * 列出给定目录下的根目录文件
	 * 
	 * @param dir
	 * @param ext
	 * 
	 * @return
	 */
	public static File[] listRootFiles(String dir, String ext) {
		return listRootFiles(new File(dir), ext);
	}

	/**
	 * 列出给定目录下的根目录文件
	 * 
	 * @param dir
	 * @param ext
	 * @return
	 */
	public static File[] listRootFiles(File dir, String ext) {
		FileFilter fileFilter = getFileFilter(ext);
		return listRootFiles(dir, fileFilter);
	}

	/**
	 * 列出给定目录下的根目录文件
	 * 
	 * @param dir
	 * @param fileFilter
	 * @return
	 */
	public static File[] listRootFiles(File dir, FileFilter fileFilter) {
		return dir.listFiles(fileFilter);
	}

	/**
	 * 判断sdcard是否可读
	 * 
	 * @return
	 */
	public static boolean isSdCardReadable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断sdcard是否可写
	 * 
	 * @return
	 */
	public static boolean isSdCardWritable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断sdcard是否可读并告知用户
	 * 
	 * @param context
	 * @param failedMsgId
	 * @return
	 */
	public static boolean isSdCardReadable(Context context, int failedMsgId) {
		boolean avaiable = isSdCardReadable();
		if (!avaiable) {
			// Shows failedMsgId to the user only when the card is unavailable.
			CommToast.show(context, failedMsgId);
		}
		return avaiable;
	}

	/**
	 * 判断sdcard是否可写并告知用户
	 * 
	 * @param context
	 * @param failedMsgId
	 * @return
	 */
	public static boolean isSdCardWritable(Context context, int failedMsgId) {
		boolean avaiable = isSdCardWritable();
		if (!avaiable) {
			CommToast.show(context, failedMsgId);
		}
		return avaiable;
	}

}
