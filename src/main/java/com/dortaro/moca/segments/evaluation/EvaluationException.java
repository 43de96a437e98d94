package com.dortaro.moca.segments.evaluation;

/**
 * Checked exception for evaluation errors.
 *
 */
public class EvaluationException extends Exception {
	/**
	 * Checked, unlike LexerException, so any method throwing it must declare it.
	 */
	private static final long serialVersionUID = 8080373866516831492L;

	/**
	 * Ctor with message
	 * @param message
	 */
	public EvaluationException(String message) {
		super(message);
	}

}
