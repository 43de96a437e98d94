package com.dalvonex.appmovil.utils;

/**
 * Validation class to create custom validations
 */
public interface Validator {
    /**
     * Returns true when inputTxt passes this rule.
     */
    boolean validate(String inputTxt);
}
