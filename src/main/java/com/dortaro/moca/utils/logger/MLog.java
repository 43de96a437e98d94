package com.dortaro.moca.utils.logger;

import android.content.Context;

import com.dortaro.moca.MOCALogLevel;

/**
 * Replacement for android logging functionality. Do not use android.util.Log
 * directly. Instead:
 * <ul>
 * <li>use {@code MLog.d} as a replacement for {@code Log.d}</li>
 * <li>use {@code MLog.e} as a replacement for {@code Log.e}</li>
 * <li>use {@code MLog.ex} as a replacement for {@code Log.e}(tag,msg,ex)</li>
 * <li>use {@code MLog.i} as a replacement for {@code Log.i}</li>
 * <li>use {@code MLog.st} as a replacement for {@code Log.d} - stack trace</li>
 * <li>use {@code MLog.v} as a replacement for {@code Log.v}</li>
 * <li>use {@code MLog.w} as a replacement for {@code Log.w}</li>
 * <li>use {@code MLog.wtf} as a replacement for {@code Log.wtf}</li>
 * </ul>
 * 
 * This approach allows far granular control of application logging in terms of
 * level and destination. <br>
 * 
 * Set logging level at the very beginning of your application. Otherwise
 * {@code MOCALogLevel.Debug} will be used for logging.
 * 
 */
public class MLog {

	/**
	 * Logging stays at Debug until setLogLevel runs, matching the default stated above.
	 */
	private static MOCALogger logger = new LogDebug();

	private static MOCALogLevel _level = MOCALogLevel.Debug;

	public static void d(String msg) {
		logger.d(msg);
	}

	public static void e(String msg) {
		logger.e(msg);
	}

	public static void ex(String msg, Exception ex) {
		logger.ex(msg, ex);
	}

	public static MOCALogLevel getLogLevel() {
		return _level;
	}

	public static void i(String msg) {
		logger.i(msg);
	}

	public static boolean isDebugEnabled() {
		return _level.isDebugEnabled();
	}

	public static boolean isEnabled() {
		return _level.isEnabled();
	}

	public static boolean isErrorEnabled() {
		return _level.isErrorEnabled();
	}

	public static boolean isInfoEnabled() {
		return _level.isInfoEnabled();
	}

	public static boolean isOff() {
		return _level.isOff();
	}

	public static boolean isVerboseEnabled() {
		return _level.isVerboseEnabled();
	}

	public static boolean isWarningEnabled() {
		return _level.isWarningEnabled();
	}

	public static void locPush(Integer id, String msg, Object... args) {
		// Requires an exact class match, so only the LocalPush level posts notifications; every
		// other logger ignores the call.
		if (logger.getClass().equals(LocalPushLogger.class)) {
			((LocalPushLogger) logger).locPush(id, msg, args);
		}
	}

	/**
	 * The level is stored before the logger is swapped. Context is only read for Debug2File and
	 * LocalPush; the other levels ignore it.
	 */
	public static void setLogLevel(MOCALogLevel level, Context context) {
		_level = level;
		switch (level) {
		case Error:
			logger = new LogError();
			break;
		case Warning:
			logger = new LogWarning();
			break;
		case Info:
			logger = new LogInfo();
			break;
		case Debug:
			logger = new LogDebug();
			break;
		case Verbose:
			logger = new LogVerbose();
			break;
		case StackTrace:
			logger = new LogStackTrace();
			break;
		case Debug2File:
			logger = new Log2File(context);
			break;
		case LocalPush:
			logger = new LocalPushLogger(context);
			break;

		// Off and any level not listed fall through to LogDisabled.
		case Off:
		default:
			logger = new LogDisabled();
		}
	}

	/**
	 * Loggers that report their caller expect this frame directly below them, so no wrapper may be
	 * added in between.
	 */
	public static void st() {
		logger.st();
	}

	public static void v(String msg) {
		logger.v(msg);
	}

	public static void w(String msg) {
		logger.w(msg);
	}

	public static void wtf(String msg, Throwable tr) {
		logger.wtf(msg, tr);
	}

	public static void d(String msg, Object... args) {
		logger.d(msg, args);
	}

	public static void e(String msg, Object... args) {
		logger.e(msg, args);
	}

	public static void i(String msg, Object... args) {
		logger.i(msg, args);
	}

	public static void v(String msg, Object... args) {
		logger.v(msg, args);
	}

	public static void w(String msg, Object... args) {
		logger.w(msg, args);
	}

	public static void wtf(String msg) {
		logger.wtf(msg);
	}

	/**
	 * This dispatches to e(String, Object...), not ex(). ex is only a format argument, shown only
	 * if msg has a matching specifier.
	 */
	public static void e(String msg, Exception ex) {
		logger.e(msg, ex);
		
	}

}
