package io.lorravan.rest;

import io.lorravan.model.entities.response.Envelope;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The CRM server's mobile API. Paths are relative: BaseURLSwitcher sends each request to the
 * user's host.
 */
public interface API {

    @FormUrlEncoded
    @POST("Api/mobile/login")
    Single<Envelope> logIn(@Field("email") String email,
                           @Field("password") String password,
                           @Field("firebase_id") String firebaseId,
                           @Field("android_version") String androidVersion);

    @FormUrlEncoded
    @POST("Api/mobile/logout")
    Single<Envelope> logOut(@Field("firebase_id") String firebaseId);

    @FormUrlEncoded
    @POST("Api/mobile/remind-password")
    Single<Envelope> remindPassword(@Field("email") String email);

    /**
     * callsJson is a JSON array of Call; the answer's data[0].calls maps each call id to the
     * server's hash.
     */
    @FormUrlEncoded
    @POST("Api/mobile/calls")
    Single<Envelope> sendCallHistory(@Field("calls") String callsJson, @Field("csrf") String csrf);

    /**
     * Posts a call to the web call-log form and returns the HTML page it answers with.
     */
    @FormUrlEncoded
    @POST("Default/call/log")
    Single<ResponseBody> postCall(@Field("hash_id") String hashId,
                                  @Field("phone_number") String phoneNumber,
                                  @Field("name") String name,
                                  @Field("call_date") long callDate,
                                  @Field("call_length") long callLength,
                                  @Field("call_type") int callType);
}
