/*
 * Small file and stream helpers: reading a whole stream into a string, length and emptiness checks
 * that treat a null or missing path as length 0, creating a file along with its parent folders,
 * and deleting a file.
 */
package util.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
	/**
	 * 读取输入流的全部内容并按字符集转换成字符串
	 */
	public static String getStringByInputStream(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		// Reads 1024-byte chunks until end of stream; the stream is not closed here, so it stays
		// with the caller.
		while ((len = is.read(b)) != -1) {
			bos.write(b, 0, len);
		}
		return new String(bos.toByteArray(), charset);
	}

	/**
	 * 文件长度，文件不存在时为0
	 */
	public static long getFileLength(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		// A directory or missing path counts as length 0.
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * 文件是否不存在或为空
	 */
	public static boolean isEmptyFile(String path) {
		return getFileLength(path) <= 0;
	}

	/**
	 * 创建文件，需要时创建上级目录
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// A failed mkdirs becomes an IOException, so callers handle one error type.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("mkdirs " + parent);
		}
		// An existing file is returned as it is; this method does not truncate it.
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("create " + path);
		}
		return file;
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
