/*
 * Retrofit interface for the two request shapes the clients use: {controller}.php as a streaming
 * GET with query parameters, and as a POST with a prebuilt body.
 */
package com.dortedex.avhs.communication.clients;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

interface DefaultApiService {

    @Streaming @GET("{controller}.php")
    Call<ResponseBody> controllerApiGetStreamCall(@Path("controller") String controller,
        @QueryMap Map<String, String> formData);

    @POST("{controller}.php")
    Call<ResponseBody> controllerApiPostCall(@Path("controller") String controller,
        @Body RequestBody json);
}
