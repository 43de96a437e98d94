/*
 * Logger for the StackTrace level, and also the delegate that Log2File and Log2Loggly forward to.
 * It writes in two cases: st reports the caller's class and method, and wtf passes messages to the
 * platform log at WTF priority. Every other method produces no output.
 */
package com.dortaro.moca.utils.logger;

import android.util.Log;

import com.dortaro.moca.MOCA;

public class LogStackTrace implements MOCALogger {

	private static final String TAG = MOCA.class.getSimpleName();

	@Override
	public void d(String msg) {
	}

	@Override
	public void d(String msg, Object... args) {
		String.format(msg, args);
	}

	@Override
	public void e(String msg) {
	}

	@Override
	public void e(String msg, Object... args) {
		String.format(msg, args);

	}

	@Override
	public void ex(String msg, Exception ex) {
	}

	@Override
	public void i(String msg) {
	}

	@Override
	public void i(String msg, Object... args) {
		String.format(msg, args);
	}

	@Override
	public void st() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		// The depth is fixed, so it points at the intended caller only when st is reached directly
		// through MLog.st. One more layer of calls would report that layer instead.
		final StackTraceElement st = stack[4];

		StringBuilder sb = new StringBuilder();
		sb.append(st.getClassName());
		sb.append("-> ");
		// The result looks like a.b.Worker-> run: class name, arrow, method name, with no line
		// number.
		sb.append(st.getMethodName());

		// Writes straight to the platform log, so it prints regardless of the logger MLog holds.
		Log.e(TAG, sb.toString());
	}

	@Override
	public void v(String msg) {
	}

	@Override
	public void v(String msg, Object... args) {
		String.format(msg, args);
	}

	@Override
	public void w(String msg) {
	}

	@Override
	public void w(String msg, Object... args) {
		String.format(msg, args);
	}

	@Override
	public void wtf(String msg) {
		Log.wtf(TAG, msg);
	}

	@Override
	public void wtf(String msg, Throwable tr) {
		Log.wtf(TAG, msg, tr);
	}

}
