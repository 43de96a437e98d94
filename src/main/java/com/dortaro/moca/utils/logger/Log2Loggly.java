/*
 * Forwards every logging call unchanged to a LogStackTrace delegate, so it writes exactly what
 * that class writes. The only output that can result is the platform log at WTF priority from the
 * wtf pair. The Context argument is not stored. No case in MLog.setLogLevel creates this class.
 */
package com.dortaro.moca.utils.logger;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log2Loggly implements MOCALogger {

	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS", Locale.US);
	
	private String now(){
		return df.format(new Date());
	}
	
	private MOCALogger defaultLogger = new LogStackTrace();

	public Log2Loggly(Context context) {
	}

	
	@Override
	public void d(String msg) {
		defaultLogger.d(msg);
		
	}

	@Override
	public void d(String msg, Object... args) {
		defaultLogger.d(msg, args);
		
	}

	@Override
	public void e(String msg) {
		defaultLogger.e(msg);
		
	}

	@Override
	public void e(String msg, Object... args) {
		defaultLogger.e(msg, args);
		
	}

	@Override
	public void ex(String msg, Exception ex) {
		defaultLogger.ex(msg, ex);
		
	}

	@Override
	public void i(String msg) {
		defaultLogger.i(msg);
		
	}

	@Override
	public void i(String msg, Object... args) {
		defaultLogger.i(msg, args);
		
	}

	@Override
	public void st() {
		// Depth 4 assumes the call arrived through MLog.st. The class-> method text has the same
		// form as in LogStackTrace.st but is passed to the delegate's e instead of the platform
		// log.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		final StackTraceElement st = stack[4];

		StringBuilder sb = new StringBuilder();
		sb.append(st.getClassName());
		sb.append("-> ");
		sb.append(st.getMethodName());
		String s = sb.toString();

		defaultLogger.e(s);
	}

	@Override
	public void v(String msg) {
		defaultLogger.v(msg);
		
	}

	@Override
	public void v(String msg, Object... args) {
		defaultLogger.v(msg, args);
		
	}

	@Override
	public void w(String msg) {
		defaultLogger.w(msg);
		
	}

	@Override
	public void w(String msg, Object... args) {
		defaultLogger.w(msg, args);
		
	}

	@Override
	public void wtf(String msg) {
		defaultLogger.wtf(msg);
		
	}

	@Override
	public void wtf(String msg, Throwable tr) {
		// The delegate passes both the message and the Throwable to Log.wtf.
		defaultLogger.wtf(msg, tr);
		
	}

}
