/*
 * Holds an API error's code string and message, filled by Jackson from an error body or used as-is
 * for a generic failure. The constructor presets status 500, code "error" and the localized
 * server-error message, so fields absent from the JSON keep these defaults. Status is ignored by
 * Jackson and set by the caller, and building one needs the application context.
 */
package com.dranodex.gifboom.model;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;

import java.net.HttpURLConnection;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {
    private String error;

    public String getError() {
        return error;
    }

    @JsonIgnore private int status;
    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ErrorResponse() {
        setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
        setError("error");
        setMessage(App.getAppContext().getResources().getString(R.string.error_generic_server_error));
    }

    private String message;
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
