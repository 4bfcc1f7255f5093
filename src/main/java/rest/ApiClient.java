package rest;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for ApiInterface.BASE_URL, with Gson for the JSON bodies. On
 * Android, Retrofit delivers the callbacks on the main thread.
 */
public class ApiClient {

    private final Retrofit retrofit;

    public ApiClient(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiInterface.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public ApiInterface getApiService() {
        return retrofit.create(ApiInterface.class);
    }
}
