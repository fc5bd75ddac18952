package com.fenvabex.network.http;

import com.fenvabex.network.callback.CallBack;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * Sends GET and POST requests with Retrofit over OkHttp and answers through a CallBack. Each
 * request runs on RxJava's I/O scheduler, and the callback runs there too (see CallBack). A non-2xx
 * answer reaches onFailure as retrofit2.HttpException, an I/O failure as IOException. Disposing
 * the returned Disposable cancels the request.
 */
public class HttpUtils {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static volatile HttpUtils instance;
    private final Api api;

    interface Api {
        @Streaming
        @GET
        Observable<ResponseBody> get(@Url String url, @Tag String tag,
                                     @HeaderMap Map<String, String> headers,
                                     @QueryMap Map<String, String> query);

        @Streaming
        @POST
        Observable<ResponseBody> post(@Url String url, @Tag String tag,
                                      @HeaderMap Map<String, String> headers,
                                      @QueryMap Map<String, String> query, @Body RequestBody body);
    }

    private HttpUtils(ClientBuilder builder) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeOut, TimeUnit.MILLISECONDS);
        if (builder.protocols != null) {
            client.protocols(builder.protocols);
        }
        api = new Retrofit.Builder()
                // Every call passes a full URL through @Url, so this base is never used.
                .baseUrl("http://localhost/")
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api.class);
    }

    /** Replaces the shared client with one built from builder. */
    public static void initClient(ClientBuilder builder) {
        instance = new HttpUtils(builder);
    }

    /** The shared client; OkHttp's defaults until initClient is called. */
    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils(new ClientBuilder());
                }
            }
        }
        return instance;
    }

    /** request may be null: no headers and no query parameters. */
    public <T> Disposable get(String tag, String url, HttpRequest request, CallBack<T> callback) {
        return subscribe(api.get(url, tag, headers(request), query(request)), callback);
    }

    /** Posts the request's body as application/json. */
    public <T> Disposable post(String tag, String url, HttpRequest request, CallBack<T> callback) {
        String json = request == null || request.bodyParams == null ? "" : request.bodyParams;
        return subscribe(api.post(url, tag, headers(request), query(request),
                RequestBody.create(json, JSON)), callback);
    }

    private static Map<String, String> headers(HttpRequest request) {
        return request == null ? Collections.<String, String>emptyMap() : request.headerParams;
    }

    private static Map<String, String> query(HttpRequest request) {
        return request == null ? Collections.<String, String>emptyMap() : request.getRequestParams().urlParams;
    }

    private static <T> Disposable subscribe(Observable<ResponseBody> call, final CallBack<T> callback) {
        return call.subscribeWith(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                // Errors are handled here rather than thrown into RxJava, so a read that fails
                // after dispose() is dropped instead of reaching RxJava's global error handler.
                try {
                    T result = callback.parseResponse(body);
                    if (!isDisposed()) {
                        callback.onSuccess(result);
                    }
                } catch (Throwable t) {
                    onError(t);
                } finally {
                    body.close();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDisposed()) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public static class ClientBuilder {
        private long connectTimeOut = 10_000;
        private long readTimeOut = 10_000;
        private List<Protocol> protocols;

        public ClientBuilder connectTimeOut(long millis) {
            this.connectTimeOut = millis;
            return this;
        }

        public ClientBuilder readTimeOut(long millis) {
            this.readTimeOut = millis;
            return this;
        }

        public ClientBuilder protocols(List<Protocol> protocols) {
            this.protocols = protocols;
            return this;
        }
    }
}
