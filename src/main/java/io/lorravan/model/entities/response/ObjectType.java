/*
 * Abstract base holding the JSON fields shared by remote objects: the numeric id (mapped to
 * remoteId), an api id, name, avatar, url, description and modification date. Gson fills these
 * private fields by their serialized names in any subclass it parses, and they are exposed only
 * through getters.
 */
package io.lorravan.model.entities.response;

import com.google.gson.annotations.SerializedName;

public abstract class ObjectType {

    @SerializedName("id")
    private long remoteId;

    @SerializedName("api_id")
    private String apiId;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("url")
    private String url;

    @SerializedName("description")
    private String description;

    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("modified")
    private String modifiedDate;

    public long getRemoteId() {
        return remoteId;
    }

    public String getApiId() {
        return apiId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }
}
