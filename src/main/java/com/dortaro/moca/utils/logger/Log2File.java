/*
 * Passes every log call to a LogStackTrace delegate first, then appends a line to MOCALog.log in
 * app-private storage and flushes it. If the constructor cannot open the file, out stays null and
 * each method returns after the delegate call, so output falls back to the delegate alone. MLog
 * installs it for the Debug2File level. Most lines are the Date text, then a level tag such as "
 * MOCA/d : ", then the message; st and wtf lines have no date.
 */
package com.dortaro.moca.utils.logger;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Date;

public class Log2File implements MOCALogger {

	private OutputStreamWriter out;
	
	/**
	 * Gets each call before the file write, whether or not the file opened.
	 */
	private MOCALogger defaultLogger = new LogStackTrace();

	public Log2File(Context context) {
		try {
			// MODE_APPEND keeps lines from earlier runs instead of truncating the file.
			out = new OutputStreamWriter(context.openFileOutput("MOCALog.log",
					Context.MODE_APPEND));
			context.getCacheDir().getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line gets a newline and is flushed at once, so it is on disk before the method returns.
	 * On an IOException the trace is printed and that line is lost.
	 */
	private void write(String s) {
		try {
			out.write(s + "\n");
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes two lines, the message and then the exception's message. A null exception message
	 * becomes the text null. The stack trace is not written here, unlike in wtf with a Throwable.
	 */
	private void write(String s, Exception ex) {
		write(s);
		write(ex.getMessage());
	}

	@Override
	public void d(String msg) {
		defaultLogger.d(msg);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/d : " + msg);
	}

	@Override
	public void d(String msg, Object... args) {
		defaultLogger.d(msg, args);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/d : " + String.format(msg, args));
	}

	@Override
	public void e(String msg) {
		defaultLogger.e(msg);

		if (out == null) {
			return;
		}

		write(new Date().toString() + " MOCA/e : " + msg);
	}

	@Override
	public void e(String msg, Object... args) {
		defaultLogger.e(msg, args);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/e : " + String.format(msg, args));
	}

	@Override
	public void ex(String msg, Exception ex) {
		defaultLogger.ex(msg, ex);
		if (out == null) {
			return;
		}
		// Exceptions use the e tag, so in the file an ex entry differs from an e entry only by the
		// extra line after it.
		write(new Date().toString() + " MOCA/e : " + msg, ex);
	}

	@Override
	public void i(String msg) {
		defaultLogger.i(msg);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/i : " + msg);
	}

	@Override
	public void i(String msg, Object... args) {
		defaultLogger.i(msg, args);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/i : " + String.format(msg, args));
	}

	@Override
	public void st() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		// The fixed depth assumes the call came straight through MLog.st. Any added wrapper makes
		// it report that wrapper instead of the real caller.
		final StackTraceElement st = stack[4];

		StringBuilder sb = new StringBuilder();
		sb.append(st.getClassName());
		sb.append("-> ");
		sb.append(st.getMethodName());
		String s = sb.toString();

		if (out != null) {
			// Written with no timestamp, and the same class-> method text then goes to the
			// delegate's e.
			write("MOCA/st" + s);
		}
		defaultLogger.e(s);
	}

	@Override
	public void v(String msg) {
		defaultLogger.v(msg);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/v : " + msg);
	}

	@Override
	public void v(String msg, Object... args) {
		defaultLogger.v(msg, args);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/v : " + String.format(msg, args));
	}

	@Override
	public void w(String msg) {
		defaultLogger.w(msg);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/w : " + msg);
	}

	@Override
	public void w(String msg, Object... args) {
		defaultLogger.w(msg, args);
		if (out == null) {
			return;
		}
		write(new Date().toString() + " MOCA/w : " + String.format(msg, args));
	}

	@Override
	public void wtf(String msg) {
		defaultLogger.wtf(msg);
		if (out == null) {
			return;
		}
		// wtf lines have no timestamp, unlike the level-tagged lines above.
		write("MOCA/wtf" + msg);
	}

	@Override
	public void wtf(String msg, Throwable tr) {
		defaultLogger.wtf(msg, tr);
		if (out == null) {
			return;
		}
		write("MOCA/wtf" + msg);
		write(tr.getMessage());
		// Arrays.toString puts the whole trace on one line, as bracketed frames separated by
		// commas.
		write(Arrays.toString(tr.getStackTrace()));
	}

}
