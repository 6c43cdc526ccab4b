package com.wc.lxc.duoshanutils.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <p>
 * 打印日志和写日志工具类
 * </p>
 */
public class LogUtils {

	/**
	 * Priority codes accepted by log(). Any other value is ignored.
	 */
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOSE = 5;
	private static final String INFORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String LOGNAME = "ds_log.log";
	private static final String DIRPATH = "/logcat";
	public static final long P_KB = 1 * 1024;

	/**
	 * IS_LOG_OPEN controls logcat output and IS_LOG_WRITE controls the file copy. Each is checked
	 * on its own.
	 */
	public static boolean IS_LOG_OPEN = true;
	public static boolean IS_LOG_WRITE = true;
	public static String curFileName = "";

	public static void log(String tag, Throwable tr, int priority) {
		log(tag, exToString(tr), priority);
	}

	public static void log(String TAG, String msg, int priority) {
		switch (priority) {
		case ERROR:
			e(TAG, msg);
			break;
		case WARN:
			w(TAG, msg);
			break;
		case INFO:
			i(TAG, msg);
			break;
		case DEBUG:
			d(TAG, msg);
			break;
		case VERBOSE:
			v(TAG, msg);
			break;
		}
	}

	public static void v(String TAG, String msg) {
		if (IS_LOG_OPEN)
			Log.v(TAG, msg);
		if (IS_LOG_WRITE)
			LogUtils.write(TAG, msg);
	}

	public static void d(String TAG, String msg) {
		if (msg == null) {
			// A null message is replaced so both logcat and the file show a visible marker.
			msg = "'is NULL'";
		}
		if (IS_LOG_OPEN)
			Log.d(TAG, msg);
		if (IS_LOG_WRITE) {
			// A pid-tid prefix such as "[1234-1240] ". It stays empty if the lookup throws, and
			// only debug lines carry it.
			String ids = "";
			try {
				ids = "[" + android.os.Process.myPid() + "-"
						+ android.os.Process.myTid() + "] ";
			} catch (Exception err) {
			}
			LogUtils.write(ids + TAG, msg);
		}
	}

	public static void i(String TAG, String msg) {
		if (IS_LOG_OPEN)
			Log.i(TAG, msg);
		if (IS_LOG_WRITE)
			LogUtils.write(TAG, msg);
	}

	public static void w(String TAG, String msg) {
		if (IS_LOG_OPEN)
			Log.w(TAG, msg);
		if (IS_LOG_WRITE)
			LogUtils.write(TAG, msg);
	}

	public static void e(String TAG, String msg) {
		if (IS_LOG_OPEN)
			Log.e(TAG, msg);
		if (IS_LOG_WRITE)
			LogUtils.write(TAG, msg);
	}

	public static void write(String TAG, String msg) {
		write(LOGNAME, TAG, msg);
	}

	/**
	 * 写log到文件
	 * 
	 * @param fileName
	 *            文件名称
	 * @param TAG
	 *            TAG
	 * @param message
	 *            内容
	 */
	public static void write(String fileName, String TAG, String message) {
		// An empty path means nothing is written.
		String filePath = FileUtils.createMkdirsAndFilesWithLimit(DIRPATH,
				fileName, 2048000);
		if (!TextUtils.isEmpty(filePath)) {
			// Each line reads "<yyyy-MM-dd HH:mm:ss> TAG-->>message" and is appended to the file.
			String s = DateFormat.format(INFORMAT, System.currentTimeMillis())
					+ " " + TAG + "-->>" + message;
			FileUtils.write2File(filePath, s, true);
		}
	}

	/**
	 * 写异常日志
	 * 
	 * @param ec
	 */
	public static void write(Throwable ec) {
		// Exception entries are written with an empty tag.
		write("", exToString(ec));
	}
	
	/**
	 * Renders the full printed stack trace, including causes, as one string.
	 */
	private static String exToString(Throwable tr) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		tr.printStackTrace(printWriter);
		printWriter.close();
		return info.toString();
	}
	
}
