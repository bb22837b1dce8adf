/*
 * Hands out Retrofit ApiService proxies, one per remote endpoint, each kept in a static field and
 * mostly built on first use. Every adapter parses responses with StringConverter, so callers
 * receive raw response text. Each adapter also gets its own OkHttpClient from getOkHttpClient,
 * with 180-second timeouts. The main and location services depend on the mutable Data.SERVER_URL
 * and Data.PREVIOUS_URL and are rebuilt when the server URL changes; the Maps and Coord services
 * have fixed endpoints.
 */
package com.valneto.partner.api;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.Prefs;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClient {

    private static ApiService apiService;
    private static String apiServiceUrl;
    private static ApiService apiLocation;
    private static ApiService distanceMatrixApiService;
    private static ApiService autoCompleteSearchResult;
    private static ApiService searchResultsFromPalceIdService;
    private static ApiService directionApiService;
    private static ApiService coordTollApiService;


    public static ApiService getApiService() {
        // Rebuilt when SERVER_URL is no longer the URL this adapter was built for.
        if (apiService == null || !Data.SERVER_URL.equalsIgnoreCase(apiServiceUrl)) {
            apiServiceUrl = Data.SERVER_URL;
            apiService = new RestAdapter.Builder()
                    .setEndpoint(Data.SERVER_URL)
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build().create(ApiService.class);
        }
        return apiService;
    }

    public static ApiService getLocationApiService(Context context) {
        // Read on every call but used only when the adapter is rebuilt, so a newly stored URL
        // takes effect only on first build or after SERVER_URL changes; the literal is the
        // fallback when nothing is stored.
        String previousUrl = Prefs.with(context).getString("previous_url", "http://api.example:3005");


        if (apiLocation == null || !Data.SERVER_URL.equalsIgnoreCase(Data.PREVIOUS_URL)) {

            // Recording SERVER_URL here makes later calls reuse apiLocation until SERVER_URL
            // changes again; the check compares against this shared Data field, not against the
            // endpoint actually used.
            Data.PREVIOUS_URL = Data.SERVER_URL;

            // The location service uses the stored previous URL rather than the current server URL
            apiLocation = new RestAdapter.Builder()
                    .setEndpoint(previousUrl)
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build().create(ApiService.class);
        }
        return apiLocation;
    }

    public static ApiService getDistanceMatrixApiService() {
        // There is no null check here, so each call builds a new adapter and client and overwrites
        // the field.
        distanceMatrixApiService = new RestAdapter.Builder()
                .setEndpoint("https://maps.googleapis.com/maps/api/distancematrix")
                .setConverter(new StringConverter())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new OkClient(getOkHttpClient()))
                .build().create(ApiService.class);
        return distanceMatrixApiService;
    }


    public static ApiService getAutoCompleteSearchResult() {
        if (autoCompleteSearchResult == null) {
            autoCompleteSearchResult = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/place/autocomplete")
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build().create(ApiService.class);
        }
        return autoCompleteSearchResult;
    }


    public static ApiService getSearchResultsFromPlaceId() {
        if (searchResultsFromPalceIdService == null) {
            searchResultsFromPalceIdService = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/place/details")
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build().create(ApiService.class);
        }
        return searchResultsFromPalceIdService;
    }

    public static ApiService getDirectionsUrl() {
        if (directionApiService == null) {
            // The Directions and Coord adapters set no log level, so they do not log traffic the
            // way the FULL-level adapters do.
            directionApiService = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/directions")
                    .setConverter(new StringConverter())
                    .setClient(new OkClient(getOkHttpClient()))
                    .build().create(ApiService.class);
        }
        return directionApiService;
    }

    public static ApiService getCoordTollApi() {
        if (coordTollApiService == null) {
            coordTollApiService = new RestAdapter.Builder()
                    .setEndpoint("https://api.coord.co/v1")
                    .setConverter(new StringConverter())
                    .setClient(new OkClient(getOkHttpClient()))
                    .build().create(ApiService.class);
        }
        return coordTollApiService;
    }


    public static OkHttpClient getOkHttpClient() {
        // A new client is made per call, so no two adapters share a client instance; only read and
        // connect timeouts are set, each 180 seconds.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(180, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS);
        return okHttpClient;
    }

}
