/*
 * Static file-system helpers: deleting a file or a directory tree, summing the bytes of the files
 * under a directory, creating a path's missing directories, and checking that external storage is
 * mounted. deleteDir and getDirSize recurse into each subdirectory.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	public static boolean deleteFile(String path) {
		return !StringUtils.isEmpty(path) && deleteFile(new File(path));
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file);
				} else {
					file.delete();
				}
			}
		}
		// This runs only after the children are handled, because File.delete fails on a non-empty
		// directory; if any child could not be deleted, this directory stays as well.
		dir.delete();
	}

	/**
	 * 目录下所有文件的字节数, 0 when it does not exist
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	public static boolean makeDirs(String path) {
		File dir = new File(path);
		return dir.exists() || dir.mkdirs();
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
