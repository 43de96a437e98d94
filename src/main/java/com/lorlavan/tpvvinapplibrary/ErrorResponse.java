package com.lorlavan.tpvvinapplibrary;

/**
 * A failed or cancelled payment: the gateway's or the library's error code and its description.
 */
public class ErrorResponse {

    private final String code;
    private final String desc;

    public ErrorResponse(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
