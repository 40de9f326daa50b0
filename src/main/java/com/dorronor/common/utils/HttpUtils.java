package com.dorronor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs to Api.BASE_URL + path. Every body carries token, lng, lat and language beside the
 * caller's fields.
 */
public class HttpUtils {
    public static OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String NOT_LOGGED_IN = "101";

    static JSONObject withCommonFields(String json) throws JSONException {
        JSONObject body = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        body.put("token", Auth.getToken());
        body.put("lng", Api.LON);
        body.put("lat", Api.LAT);
        body.put("language", Api.language);
        return body;
    }

    private static Request request(String path, RequestBody body) {
        return new Request.Builder().url(Api.BASE_URL + path).post(body).build();
    }

    private static String bodyOf(Response response) throws IOException {
        try (Response r = response) {
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
            String body = r.body().string();
            // A "not logged in" answer means the stored token is no longer valid.
            if (body.contains("\"error\":\"" + NOT_LOGGED_IN + "\"")) Auth.logout();
            return body;
        }
    }

    public static Observable<String> postWithObserver(String path, String json) {
        return Observable.fromCallable(() -> bodyOf(client.newCall(
                request(path, RequestBody.create(JSON, withCommonFields(json).toString()))).execute()));
    }

    public static Observable<String> uploadWithObserver(String path, String json, String fileKey, File file) {
        return Observable.fromCallable(() -> {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            JSONObject fields = withCommonFields(json);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.addFormDataPart(key, fields.getString(key));
            }
            builder.addFormDataPart(fileKey, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return bodyOf(client.newCall(request(path, builder.build())).execute());
        });
    }

    /**
     * Parses the answer into the callback's type argument and calls it on the main thread:
     * onSuccess when error is "0", else onFailure then onErrorAnimate. showDialog is not used.
     */
    public static <T> void postUrlWithBaseResponse(Context context, String path, String json,
                                                   Boolean showDialog, OnRequestSuccess<T> callback) {
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Handler main = new Handler(Looper.getMainLooper());
        RequestBody body;
        try {
            body = RequestBody.create(JSON, withCommonFields(json).toString());
        } catch (JSONException e) {
            fail(callback, e);
            return;
        }
        client.newCall(request(path, body)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> fail(callback, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T data;
                try {
                    data = new Gson().fromJson(bodyOf(response), type);
                } catch (Exception e) {
                    main.post(() -> fail(callback, e));
                    return;
                }
                BaseResponse<?> answer = (BaseResponse<?>) data;
                if (answer != null && "0".equals(answer.error)) {
                    main.post(() -> callback.onSuccess(path, data));
                } else {
                    main.post(() -> fail(callback, new Exception(answer == null ? "empty answer" : answer.message)));
                }
            }
        });
    }

    private static void fail(OnRequestSuccess<?> callback, Exception e) {
        callback.onFailure(e);
        callback.onErrorAnimate();
    }
}
