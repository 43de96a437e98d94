/*
 * Silent logger: every method body is empty, including both wtf variants, which the level-based
 * loggers still send to the platform log. MLog installs it for Off and for any level its switch
 * does not name.
 */
package com.dortaro.moca.utils.logger;

import com.dortaro.moca.MOCA;

public class LogDisabled implements MOCALogger {

	private static final String TAG = MOCA.class.getSimpleName();

	public LogDisabled() {
	}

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
	}

	@Override
	public void ex(String msg, Exception ex) {
	}

	@Override
	public void i(String msg) {
	}

	@Override
	public void i(String msg, Object... args) {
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

	}

	/**
	 * Dropping wtf as well means that at Off, no call through MLog reaches the platform log.
	 */
	@Override
	public void wtf(String msg) {

	}

	@Override
	public void wtf(String msg, Throwable tr) {

	}

}
