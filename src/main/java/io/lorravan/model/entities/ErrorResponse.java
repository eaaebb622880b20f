/*
 * Maps a JSON error body of the form {"error": {"msg": ...}} and exposes only the message, which
 * is null when the error object is absent.
 */
package io.lorravan.model.entities;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("error")
    private Error error;

    public String getErrorMsg() {
        return error != null ? error.getErrorMsg() : null;
    }

    public class Error {

        @SerializedName("msg")
        private String errorMsg;

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
