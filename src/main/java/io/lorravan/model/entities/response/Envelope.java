/*
 * Top-level API response: a result code, a success flag read from the status key and a data array,
 * plus the error object inherited from ErrorResponse.
 */
package io.lorravan.model.entities.response;

import com.google.gson.annotations.SerializedName;

import io.lorravan.model.entities.ErrorResponse;

import java.util.List;

public class Envelope extends ErrorResponse {

    @SerializedName("data")
    private List<Data> data;

    @SerializedName("result")
    private int result;

    @SerializedName("status")
    private boolean success;

    public int getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Only the first element is exposed; the result is null when the array is missing or empty.
     */
    public Data getData() {
        return (data != null && !data.isEmpty()) ? data.get(0) : null;
    }
}
