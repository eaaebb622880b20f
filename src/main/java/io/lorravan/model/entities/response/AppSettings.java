/*
 * Reads the has_spaces flag from a settings JSON object; it stays false when the key is missing.
 */
package io.lorravan.model.entities.response;

import com.google.gson.annotations.SerializedName;

public class AppSettings {

    @SerializedName("has_spaces")
    private boolean hasSpaces;

    public boolean hasSpaces() {
        return hasSpaces;
    }
}
