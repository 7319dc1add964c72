/*
 * Writes one file into a new zip at zipFileName as a single entry named after the file's base
 * name, replacing whatever was at that path.
 */
package com.meldenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把一个文件压缩进 zip 文件.
 */
public class ZipCompressor {
	private final String zipFileName;

	public ZipCompressor(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public void compress(String srcPath) {
		File src = new File(srcPath);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
				InputStream in = new FileInputStream(src)) {
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB blocks until read returns -1 at end of file.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.closeEntry();
		} catch (IOException e) {
			// IO errors, such as a missing source, become an unchecked RuntimeException after both
			// streams are closed.
			throw new RuntimeException(e);
		}
	}
}
