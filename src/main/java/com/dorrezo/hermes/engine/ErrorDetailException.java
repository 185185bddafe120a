/*
 * Wraps an HttpResponseException, copying its status code and message, and carries an extra detail
 * string that callers read through getDetail.
 */
package com.dorrezo.hermes.engine;

import org.apache.http.client.HttpResponseException;

/**
 * Represents an HTTP error with some extra information.
 */
public class ErrorDetailException extends org.apache.http.client.HttpResponseException {

    private String detail;

    public ErrorDetailException(HttpResponseException e, String detail) {
        super(e.getStatusCode(), e.getMessage());
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
