package com.zk.common.exception;

/**
 * Business failure reported to the user: a result code ("400", "500"...) and a message, which
 * may hold message keys ("${key}") resolved when it is shown.
 */
public class ZKBusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String code = "400";

    public ZKBusinessException(String message) {
        super(message);
    }

    public ZKBusinessException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ZKBusinessException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ZKBusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getCode() {
        return code;
    }
}
