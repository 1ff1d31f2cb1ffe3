/*
 * Reads and writes whole text files as UTF-8. `readFileData` returns "" for any missing or
 * unreadable file rather than throwing, while `writeFileData` throws its I/O errors. A context can
 * also be parked here statically for other callers.
 */
package com.example.lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件读写
 */
public class FileIO {

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	/** 读取整个文件，文件不存在或读取失败时返回"" */
	public static String readFileData(String fullPath) {
		File file = new File(fullPath);
		if (!file.exists()) {
			return "";
		}
		// The buffer is sized from the file length cast to int, so the whole file is read into
		// memory at once.
		byte[] buffer = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				// A single `read` may return fewer bytes than asked for, so the loop repeats until
				// the buffer is full or the stream ends. If the file shrinks mid-read, the
				// unfilled tail stays zero bytes.
				while (read < buffer.length) {
					int n = in.read(buffer, read, buffer.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				// Closed in `finally` so the stream is released even when a read throws.
				in.close();
			}
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 写入文件，目录不存在时先创建 */
	public static void writeFileData(String dir, String fileName, String content)
			throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			// The result of `mkdirs` is not checked; if the folder still does not exist, the
			// `FileOutputStream` below throws.
			folder.mkdirs();
		}
		// Opens in overwrite mode, so an existing file is replaced, not appended to.
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
