package com.dalvonex.appmovil.utils;

/**
 * Validates a Spanish phone number of nine digits: type 0 is a landline (starting with 8 or 9),
 * type 1 a mobile (starting with 6 or 7).
 */
public class PhoneValidator implements Validator {

    private static final String LANDLINE_PATTERN = "^[89][0-9]{8}$";
    private static final String MOBILE_PATTERN = "^[67][0-9]{8}$";

    private final int type;

    public PhoneValidator(int type) {
        this.type = type;
    }

    @Override
    public boolean validate(String inputTxt) {
        return inputTxt != null && inputTxt.matches(type == 1 ? MOBILE_PATTERN : LANDLINE_PATTERN);
    }
}
