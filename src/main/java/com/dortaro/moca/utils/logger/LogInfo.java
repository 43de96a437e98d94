/*
 * MLog installs this logger for the Info level. The two wtf methods are the only ones that write,
 * sending the message and any Throwable to the platform log at WTF priority under the MOCA tag.
 * Info, warning, error, debug and verbose calls produce no output.
 */
package com.dortaro.moca.utils.logger;

import android.util.Log;

import com.dortaro.moca.MOCA;

public class LogInfo implements MOCALogger {

	private static final String TAG = MOCA.class.getSimpleName();
	

	@Override
	public void d(String msg) {
	}

	@Override
	public void d(String msg, Object... args) {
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
	}

	@Override
	public void v(String msg) {
		
	}

	@Override
	public void v(String msg, Object... args) {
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
		// This is the only path out of this logger, so messages that must be seen at Info level
		// have to go through wtf.
		Log.wtf(TAG, msg);		
	}

	@Override
	public void wtf(String msg, Throwable tr) {
		Log.wtf(TAG, msg, tr);
	}

}
