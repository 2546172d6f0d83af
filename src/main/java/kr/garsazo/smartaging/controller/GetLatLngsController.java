/*
 * Describes a form-encoded POST that fetches a user's stored coordinates, decoded by Gson into
 * LatidueLongitude. The interface's own Retrofit field supplies the base URL and converter. Each
 * call sends fixed service and key headers plus a caller-supplied req_time header.
 */
package kr.garsazo.smartaging.controller;

import kr.garsazo.smartaging.domain.LatidueLongitude;
import kr.garsazo.smartaging.utils.Constants;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GetLatLngsController {

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constants.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @FormUrlEncoded
    @Headers({"svc_id: LATLONG_LIST",
              "access_key:YOUR_ACCESS_KEY"})
    @POST("/data/latlongList")
    Call<LatidueLongitude> getLatLngs(@Field("userId") String userId, @Header("req_time") String req_time);
}
