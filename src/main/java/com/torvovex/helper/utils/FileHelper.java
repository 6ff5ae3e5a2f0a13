/*
 * Reads, writes and deletes files under the external storage root, taking every path argument
 * relative to sdPath, which the constructor fixes with a trailing slash. writeStreamToFile builds
 * on createDirectory and createFile, and deletePath builds on deleteRecursively. computeMd5 works
 * on any File, independent of sdPath.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileHelper {
	private String sdPath;
	private int bufferSize = 1024;

	public FileHelper() {
		sdPath = Environment.getExternalStorageDirectory() + "/";
		System.out.println("SDPATH: " + sdPath);
	}

	public String getSdPath() {
		return sdPath;
	}

	/**
	 * createNewFile leaves an existing file as it is, and that file is returned. A missing parent
	 * directory makes it throw IOException.
	 */
	public File createFile(String filePath) throws IOException {
		File file = new File(sdPath + filePath);
		file.createNewFile();
		return file;
	}

	public File createDirectory(String dirPath) {
		File directory = new File(sdPath + dirPath);
		directory.mkdirs();
		return directory;
	}

	public boolean fileExists(String path) {
		File file = new File(sdPath + path);

		return file.exists();
	}

	public File writeStreamToFile(String path, String fileName,
			InputStream in) {
		OutputStream out = null;
		File file = null;
		try {
			// Parent directories are created first so createFile can succeed. Any failure yields
			// null, and the input stream is left open for the caller to close.
			createDirectory(path);
			file = createFile(path + File.separator + fileName);
			out = new FileOutputStream(file);
			byte[] buf = new byte[bufferSize];
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static String computeMd5(File file) {
		if (!file.isFile()) {
			return null;
		}
		byte buffer[] = new byte[1024];
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			int len = 0;
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 keeps the value non-negative, and %032x left-pads with zeros, so a digest
		// starting with byte 0x0a still gives 32 hex characters starting with 0a.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	// 删除文件或文件夹
	public void deleteRecursively(File fileOrDirectory) {
		// Children are deleted before their directory because File.delete fails on a non-empty
		// directory. listFiles gives null when the directory can't be read.
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
				File[] files = fileOrDirectory.listFiles();
				if (files == null || files.length == 0) {
					fileOrDirectory.delete();
				} else {
					for (File child : files)
						deleteRecursively(child);
					fileOrDirectory.delete();
				}
			}
		}
	}

	public void deletePath(String path) {
		String filepath = sdPath + path;
		File file = new File(filepath);
		deleteRecursively(file);
	}

	public void appendTextFile(Context context, String message, String fileName)
			throws Exception {
		fileName = sdPath + fileName;
		// A name without .txt gets it appended, so "log" and "log.txt" name the same file. The
		// bytes use the platform default charset.
		if (!fileName.endsWith(".txt")) {
			fileName = fileName + ".txt";
		}
		File file = new File(fileName);
		FileOutputStream out = new FileOutputStream(file, true);
		out.write(message.getBytes());
		out.close();
	}

	public String readTextFile(Context context, String fileName) throws Exception {
		fileName = sdPath + fileName;
		if (!fileName.endsWith(".txt")) {
			fileName = fileName + ".txt";
		}
		File file = new File(fileName);
		if (file != null) {
			// Throws FileNotFoundException when the file is absent.
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			fis.close();
			bos.close();
			return bos.toString();
		}
		return null;
	}

}
