/*
 * Holds one phone call as a plain bean whose Gson names match the server's JSON keys, so a list of
 * calls can be sent as the JSON array the call upload takes; equality and hashing use only the
 * number and the date.
 */
package io.lorravan.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * One phone call, from the call log or the local phone_call table.
 */
public class Call implements Serializable {

    /**
     * Local id; the adapter reports it on a row tap, and the server's upload answer maps each id
     * to its hash.
     */
    @SerializedName("id")
    private int id;

    /**
     * Sent with the call-log form by postCall, and matched against the hash_id of a save URL to
     * mark the stored call registered.
     */
    @SerializedName("hash_id")
    private String hashId;

    @SerializedName("name")
    private String name;

    @SerializedName("number")
    private String number;

    @SerializedName("photo_uri")
    private String photoUri;

    /**
     * Epoch milliseconds, as the adapter passes it to DateUtils.formatDateTime.
     */
    @SerializedName("date")
    private long date;

    /**
     * Seconds, as the adapter passes it to DateUtils.formatElapsedTime.
     */
    @SerializedName("duration")
    private long duration;

    /**
     * Call-log type code; the adapter labels incoming, outgoing and missed, and any other value as
     * other.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("registered")
    private boolean registered;

    /**
     * Named isSynchronized because synchronized is a Java keyword; the JSON key stays
     * "synchronized".
     */
    @SerializedName("synchronized")
    private boolean isSynchronized;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    /**
     * The same phone call: the same number at the same time. The hash is left out, because the
     * server's hash replaces the local one once the call is synchronised.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Call)) return false;
        Call call = (Call) o;
        // Two calls from the same number at the same millisecond are equal even when id, name or
        // hash differ, so a set keeps only one of them.
        return date == call.date && Objects.equals(number, call.number);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps hash-based collections consistent.
        return Objects.hash(number, date);
    }
}
