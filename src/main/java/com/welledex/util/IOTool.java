package com.welledex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IOTool {

	/**
	 * Copies until the end of the input. Both streams are left open for the caller to close.
	 */
	public static void copyData(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Creates or overwrites dest with the bytes of src; src is kept. The parent directory of dest
	 * must exist.
	 */
	public static void copyFile(final File src, final File dest) throws IOException {
		final InputStream in = new FileInputStream(src);
		try {
			final OutputStream out = new FileOutputStream(dest);
			try {
				copyData(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Removes every directory below dir that is empty, or holds only empty directories. dir itself
	 * is kept. A directory that cannot be removed is left in place.
	 */
	public static void removeEmptyDirectoriesFromDirectory(final File dir) {
		final File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory()) {
				removeEmptyDirectoriesFromDirectory(child);
				final String[] left = child.list();
				if (left != null && left.length == 0)
					child.delete();
			}
		}
	}

	/**
	 * Deletes a file, or a directory with everything in it. A path that does not exist is not an
	 * error.
	 * @throws IOException If anything could not be deleted.
	 */
	public static void deleteRecursively(final File f) throws IOException {
		if (f.isDirectory()) {
			final File[] children = f.listFiles();
			if (children != null) {
				for (File child : children)
					deleteRecursively(child);
			}
		}
		if (!f.delete() && f.exists())
			throw new IOException("Unable to delete " + f.getAbsolutePath());
	}

	/**
	 * Extracts every entry under destDir, creating directories as needed. Entries whose path would
	 * resolve outside destDir are refused, as DataStoreManager.getAssetFile refuses such asset
	 * paths. The stream is left open for the caller to close.
	 */
	public static void unzip(final ZipInputStream zin, final File destDir) throws IOException {
		final String basePath = destDir.getCanonicalPath() + File.separator;
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			final File file = new File(destDir, entry.getName());
			if (!(file.getCanonicalPath() + File.separator).startsWith(basePath))
				throw new IOException("Zip entry is outside the destination directory: " + entry.getName());
			final File dir = entry.isDirectory() ? file : file.getParentFile();
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("Unable to create directory " + dir.getAbsolutePath());
			if (!entry.isDirectory()) {
				final OutputStream out = new FileOutputStream(file);
				try {
					copyData(zin, out);
				} finally {
					out.close();
				}
			}
			zin.closeEntry();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, then closes it.
	 */
	public static String readString(final InputStream in) throws IOException {
		try {
			final StringWriter writer = new StringWriter();
			final char[] buffer = new char[1024];
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			return writer.toString();
		} finally {
			in.close();
		}
	}

}
