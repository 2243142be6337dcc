/*
 * Unchecked exception that carries an ErrorResponse. The error is either parsed from the server,
 * or, when built from another exception, the default generic server error with that exception kept
 * as the cause.
 */
package com.dranodex.gifboom.model;

public class ApiException extends RuntimeException {

    private ErrorResponse error;
    public ErrorResponse getError() {
        return error;
    }

    public ApiException(ErrorResponse error) {
        this.error = error;
    }

    public ApiException(Exception error) {
        initCause(error);
        this.error = new ErrorResponse();
    }

    @Override
    public String toString() {
        if (error != null) {
            return String.format("status: %s, message: %s", error.getError(), error.getMessage());
        } else {
            return super.toString();
        }
    }
}
