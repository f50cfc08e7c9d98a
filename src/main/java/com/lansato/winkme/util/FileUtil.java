/*
 * Static helpers for external storage and small text files: checking that storage is mounted,
 * writing crash reports, reading and writing whole text files, checking or creating paths, and
 * closing streams. writeExceptionsFile builds its report text through formatStackTrace, which
 * takes a timestamp from getSystemDateTime and device details from AppUtil. I/O errors are caught
 * and printed rather than thrown, so callers see failure only as an empty or missing result.
 */
package com.lansato.winkme.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	public static boolean isSdPresent() {

		// True only when the state is exactly MEDIA_MOUNTED, so read-only or absent storage gives
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void writeExceptionsFile(String stackTrace, Context mContext) {

		// Skips null, an empty string and the literal text "null" in any letter case, so nothing
		// is written for those.
		if (stackTrace != null && !stackTrace.equalsIgnoreCase("null") && !stackTrace.isEmpty()) {

			File file = null;
			FileOutputStream fos = null;

			String packageName = AppUtil.getPackageName(mContext);

			String baseSDPath = Environment.getExternalStorageDirectory().toString();
			// The folder sits at the external storage root, named after the package with a
			// ".crashes" suffix; mkdirs also creates any missing parent folders.
			File myNewFolder = new File(baseSDPath + "/" + packageName + ".crashes/");

			if (!myNewFolder.isDirectory()) {
				try {
					myNewFolder.mkdirs();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			Date date = new Date();
			// The name is the current epoch time in milliseconds, so reports sort by time and a
			// later crash gets its own file instead of overwriting an earlier one.
			file = new File(myNewFolder, "" + date.getTime() + ".txt");

			if (!file.isFile()) {
				try {
					file.createNewFile();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			// getBytes encodes with the platform default charset.
			byte[] data = formatStackTrace(stackTrace, mContext).getBytes();

			try {
				fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
				fos.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Runs again after the close in the try block so the stream is still closed when
				// write throws; a second close on an already closed FileOutputStream has no
				// effect.
				close(fos);
			}
		}
	}

	public static String readJsonFile(String directoryPath, String fileName) {

		BufferedReader reader = null;
		StringBuilder contents = new StringBuilder();

		try {
			reader = new BufferedReader(new FileReader(directoryPath + "/" + fileName));
			String line = null;
			String seperator = System.getProperty("line.separator");
			// Every line, including the last, gets the system line separator appended, so
			// non-empty output always ends with a separator.
			while ((line = reader.readLine()) != null) {
				contents.append(line);
				contents.append(seperator);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				reader.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On a read error this returns whatever was read so far, which is empty when the file
		// could not be opened.
		return contents.toString();
	}

	public static void writeJsonFile(String directoryPath, String fileName, String readData) {

		File file = null;
		FileOutputStream fos = null;

		file = new File(directoryPath, fileName);
		byte[] data = readData.getBytes();
		try {
			// Opens without append, so an existing file is replaced; the directory must already
			// exist or a FileNotFoundException is printed and nothing is written.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			fos.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			close(fos);
		}
	}

	public static boolean isFileExist(String directoryPath, String fileName) {

		File f = null;
		boolean bFile = false;
		try {
			f = new File(directoryPath + "/" + fileName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// True only for an existing regular file; a directory at that path gives false.
		bFile = f.isFile();
		return bFile;
	}

	public static boolean isDirectoryExist(String phoneDirectory) {

		File checkDirectory = null;
		boolean bDirectory = false;

		checkDirectory = new File(phoneDirectory);
		// False both for a missing path and for a path that is a regular file.
		bDirectory = checkDirectory.isDirectory();

		return bDirectory;
	}

	public static void createDirectory(String phoneDirectory) {

		File myNewFolder = null;
		myNewFolder = new File(phoneDirectory);
		try {
			// The boolean result of mkdirs is ignored, so a failed creation passes silently.
			myNewFolder.mkdirs();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void close(InputStream input) {

		// Accepts null so it can be called from finally blocks whether or not the stream was
		// opened.
		if (input != null) {
			try {
				input.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void close(OutputStream output) {

		if (output != null) {
			try {
				output.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getFileExtention(String imagePath) {
		// "photo.jpg" splits to ["photo", "jpg"] and returns "jpg"; "a.tar.gz" returns "gz"; a
		// path with no dot returns the whole string.
		String[] paths = imagePath.split("[.]");
		return paths[paths.length - 1];
	}

	public static String getSystemDateTime(String requiredDate) {
		Locale locale = new Locale("en");
		// Sets the default locale of the whole process to English, which affects every later
		// locale-dependent formatting, not just this call.
		Locale.setDefault(locale);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(requiredDate);
		String formattedDate = df.format(c.getTime());

		return formattedDate;
	}

	public static String formatStackTrace(String stackTrace, Context mContext) {

		String deviceModel = AppUtil.getDeviceModel();
		String androidSDK = AppUtil.getAndroidSDKVersion();
		String dateTime = FileUtil.getSystemDateTime("yyyy-MM-dd HH:mm:ss");
		int version = AppUtil.getVersionCode(mContext);

		// The header lines are timestamp, device model, SDK version and version code, then a blank
		// line before the trace.
		return dateTime + "\n" + deviceModel + "\nAndroid Version = " + androidSDK + "\nVersion Code = " + version + "\n\n" + stackTrace;
	}

}
