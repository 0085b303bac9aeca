/*
 * Fetches a theme-list JSON from the configured server with Retrofit and Gson, and turns each
 * theme into an Item. getItems enqueues the request. Its OGCallback receives either an error
 * String or an ArrayList<Item>. Each call builds a new Retrofit client from
 * Setting.getServerUrl(), so a changed server URL applies to the next request.
 */
package com.rentetro.colorlockscreen.database;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentetro.colorlockscreen.callback.OGCallback;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.models.Json;
import com.rentetro.colorlockscreen.models.Theme;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class RetrofitHelper {
    private static RetrofitHelper instance;

    public static RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    private Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(Setting.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private LoadService getLoadService() {
        return getClient().create(LoadService.class);
    }

    public void getItems(OGCallback ogCallback) {
        // Retrofit on Android delivers these callbacks on the main thread, which is why callers
        // can update views directly.
        getLoadService().getJsonList().enqueue(new Callback<Json>() {
            @Override
            public void onResponse(@NonNull Call<Json> call, @NonNull Response<Json> response) {
                if (response.isSuccessful() && response.body() != null) {
                    getItemsFromThemes(response.body().getThemes(), ogCallback);
                } else {
                    // A non-2xx or empty response becomes text such as "404 Not Found".
                    ogCallback.callback(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Json> call, @NonNull Throwable t) {
                // Appending "" turns a null message into "null", so the failure result is always a
                // String.
                ogCallback.callback(t.getMessage() + "");
            }
        });
    }

    /**
     * Mapping is case-sensitive. Type "Live" gives Live, and anything else gives Still. A null or
     * empty tag gives EMPTY, "hot" gives HOT, "new" gives NEW, and any other value, for example
     * "Hot", gives ALL.
     */
    private static void getItemsFromThemes(List<Theme> themes, OGCallback ogCallback) {
        ArrayList<Item> items = new ArrayList<>();
        for (Theme theme : themes) {
            Item item = new Item();
            item.setId(theme.getTId());
            item.setName(theme.getTName());
            item.setSize(theme.getTSize());
            item.setType(theme.getTType().equals("Live") ? Item.Type.Live : Item.Type.Still);
            if (TextUtils.isEmpty(theme.getTTag())) {
                item.setTag(Item.Tag.EMPTY);
            } else if (theme.getTTag().equals("hot")) {
                item.setTag(Item.Tag.HOT);
            } else if (theme.getTTag().equals("new")) {
                item.setTag(Item.Tag.NEW);
            } else {
                item.setTag(Item.Tag.ALL);
            }
            items.add(item);
        }
        ogCallback.callback(items);
    }

    /**
     * The relative path is resolved against the base URL from Setting.
     */
    private interface LoadService {
        @GET("ColorLS_iOS/theme_ios.json")
        Call<Json> getJsonList();
    }
}
