/*
 * Checked exception raised when segment JSON or its query expression cannot be turned into a
 * Segment, optionally carrying the underlying cause.
 */
package com.dortaro.moca.segments;

public class SegmentParseException extends Exception {

	private static final long serialVersionUID = 5764415627912475175L;

	public SegmentParseException(String message) {
		super(message);
	}

	public SegmentParseException(String message, Exception cause) {
		super(message, cause);
	}
}
