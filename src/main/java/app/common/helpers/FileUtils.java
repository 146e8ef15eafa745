/*
 * Static file helpers: listing a directory into FileItem records, recursive delete, file-name
 * sanitizing and MIME lookup by extension. It also sums directory sizes and collects file paths
 * recursively, and detects a file's charset with juniversalchardet. computeDirectorySize and
 * collectFilePaths accumulate into the shared static fields totalSize and filePaths instead of
 * local results. Call resetScanState before each new scan, or totals and paths from earlier scans
 * carry over.
 */
package app.common.helpers;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

import app.listeners.FileNameComparator;
import app.model.FileItem;

/**
 * 文件管理
 */
public final class FileUtils {
	
	/**
	 * Accumulator for collectFilePaths; it keeps growing across calls until resetScanState clears
	 * it.
	 */
	public static final ArrayList<String> filePaths = new ArrayList<>();
	
	/**
	 * Running byte total for computeDirectorySize, added to at every recursion level.
	 */
	public static long totalSize = 0;

	public static ArrayList<FileItem> listFileInfos(String path) {
		ArrayList<FileItem> lstFileItems = new ArrayList<>();
		File fileHandler = new File(path);
		// listFiles returns null when the path is not a readable directory, which yields an empty
		// list.
		File[] arrandfiles = fileHandler.listFiles();
		if (arrandfiles != null) {
			// Sorting the Arrays.asList view reorders the backing array in place, so the loop
			// below sees the sorted order.
			Collections.sort(Arrays.asList(arrandfiles), new FileNameComparator(2));
			for (File file : arrandfiles) {
				// 跳过以.开头的文件
				if (!file.getName().startsWith(".")) {
					FileItem fileData = new FileItem();
					fileData.name = file.getName();
					fileData.size = file.length();
					fileData.path = file.getAbsolutePath();
					fileData.isDirectory = file.isDirectory();
					fileData.lastModified = file.lastModified();
					lstFileItems.add(fileData);
				}
			}
		}
		return lstFileItems;
	}

	public static void deleteRecursively(File directory) {
		if (directory.exists() && directory.isDirectory()) {
			// requireNonNull throws if a directory cannot be listed; children go first because
			// File.delete fails on a non-empty directory.
			for (File child : Objects.requireNonNull(directory.listFiles())) {
				if (child.isFile()) {
					child.delete();
				} else if (child.isDirectory()) {
					deleteRecursively(child);
				}
			}
			directory.delete();
		}
	}

	/**
	 * Strips backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe,
	 * hash, at sign, newline and tab, e.g. "a/b:c?.txt" becomes "abc.txt".
	 */
	public static final Pattern invalidFileNameChars
			= Pattern.compile("[\\\\/:*?\"<>|#@\n\t]");

	public static String sanitizeFileName(String nameToSanitize) {
		Matcher matcher = invalidFileNameChars.matcher(nameToSanitize);
		return matcher.replaceAll("");
	}

	/**
	 * Returns null for empty input, for input without a dot, or when MimeTypeMap does not know the
	 * text after the last dot.
	 */
	public static String getMimeType(String url)
	{
		String type = null;
		if (!TextUtils.isEmpty(url)) {
			// 先获取url，比如：http://192.168.6.232:8080/DETQHSGLJNGASLEF/0.0.0.0.root/Media/Audio/test.mp3
			// 再获取url最后的.之前的String的索引，比如：48
			int extSuffixIndex = url.lastIndexOf(".");
			if (extSuffixIndex != -1) {				
				// 在通过substring截，就能得到url中的后缀，比如：mp3
				String extSuffix = url.substring(extSuffixIndex + 1, url.length());
				// 接着，利用MimeTypeMap（webkit下）提供的方法，通过后缀，就可以得到url对应的mime类型了
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extSuffix);
			}
		}
		return type;
	}
	
	/**
	 * The recursive call's return value is not needed, because it has already added its files to
	 * totalSize.
	 */
	public static long computeDirectorySize(String directoryPath) {
		File fileHandler = new File(directoryPath);
		File[] arrandfiles = fileHandler.listFiles();
		if (arrandfiles != null) {
			for (File file : arrandfiles) {
				if (file.isFile()) {
					totalSize += file.length();
				} else {
					computeDirectorySize(file.getAbsolutePath());
				}
			}
		}
		return totalSize;
	}

	public static void resetScanState() {
		totalSize = 0;
		filePaths.clear();
	}

	/**
	 * Works like computeDirectorySize: the recursion appends to the shared list, and the same list
	 * is returned.
	 */
	public static ArrayList<String> collectFilePaths(String directoryPath) {
		File[] arrandfiles = new File(directoryPath).listFiles();
		if (arrandfiles != null) {
			for (File file : arrandfiles) {
				if (file.isFile()) {
					filePaths.add(file.getAbsolutePath());
				} else {
					collectFilePaths(file.getAbsolutePath());
				}
			}
		}
		return filePaths;
	}


	/**
	 * Returns the detected charset name, or null when the file is missing, detection is
	 * inconclusive or reading fails.
	 */
	public static String detectFileEncoding(File file) {

		if (!file.exists()) {
			System.err.println("getFileIncode: file not exists!"); //$NON-NLS-1$
			return null;
		}

		byte[] buf = new byte[4096];

		// 定义返回值
		String fileEncode = null;

		// 创建一个输入流对象
		try (java.io.InputStream is = new java.io.FileInputStream(file)) {

			// 创建一个探测器
			UniversalDetector detecter = new UniversalDetector(null);

			// 本次读取的字节数
			int result;

			// 读到数据且探测器尚未完成时，继续交给探测器
			while ((result = is.read(buf)) > 0 && !detecter.isDone()) {
				// Input is fed in chunks of up to 4096 bytes until end of file or until the
				// detector reports it is done.
				detecter.handleData(buf, 0, result);
			}

			// 数据结束：未得出结果时取置信度最高的探测结果
			detecter.dataEnd();

			// getDetectedCharset is read only after dataEnd, which lets the detector settle on its
			// best guess.
			fileEncode = detecter.getDetectedCharset();

			if (fileEncode != null) {
				System.out.println("Detected encoding = " + fileEncode);
			} else {
				System.out.println("No encoding detected.");
			}

			detecter.reset();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			fileEncode = null;
		}
		return fileEncode;
	}


}
