package com.dortaro.moca.segments.evaluation;

/**
 * Thrown when could not parse symbol.
 *
 */
public class LexerException extends RuntimeException {

	/**
	 * Ctor.
	 *
	 * @param message
	 * 			Exception message.
	 */
	public LexerException(String message) {
		// Unchecked, so parse errors unwind through the recursive descent without throws clauses.
		super(message);
	}

}
