/*
 * Keeps ad body files with an .ad suffix in the app's files directory, located through
 * FreshAdThread.appContext, so that context must be set by AdView.init before use. find() looks up
 * a key, and reserve() trims old files before a write.
 */
package com.selrafen;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 广告体文件缓存，位于应用私有目录，按最后修改时间淘汰最久未用的文件。
 */
public final class FileCache {
	/** 最多保留的广告体文件数 */
	static final int LIMIT = 20;
	private static final String SUFFIX = ".ad";

	/** 键对应的缓存文件，没有时为null */
	public static File find(String key) {
		File file = new File(FreshAdThread.appContext.getFilesDir(), key + SUFFIX);
		return file.exists() ? file : null;
	}

	/** 为将写入的name腾出位置：其它文件达到上限时删除最久未用的 */
	public static void reserve(final String name) {
		File[] files = FreshAdThread.appContext.getFilesDir().listFiles(new FileFilter() {
			public boolean accept(File file) {
				// The name about to be written is left out, so rewriting an existing file never
				// deletes it.
				return file.getName().endsWith(SUFFIX) && !file.getName().equals(name);
			}
		});
		if (files == null || files.length < LIMIT)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes the length - LIMIT + 1 oldest files: with 20 other files present it deletes 1,
		// leaving 19 plus the new file, 20 in all.
		for (int i = 0; i <= files.length - LIMIT; i++)
			files[i].delete();
	}
}
