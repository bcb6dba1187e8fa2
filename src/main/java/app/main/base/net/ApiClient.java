/*
 * Each create() builds a fresh OkHttpClient and Retrofit from the client's current settings: the
 * timeouts, the SERVER rewrite ahead of the added interceptors, a converter chain, a main-thread
 * callback executor and the LiveData adapter. Settings are plain mutable fields read at create()
 * time, so changing them affects only services made later. The shared instance collects settings
 * for all its users, while builder() and forBaseUrl() give clients of their own.
 */
package app.main.base.net;

import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.client.common.net.request.RequestConverter;
import app.common.json.JsonParser;
import app.core.lib.net.ApiResponse;
import app.net.ApiUrls;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's Retrofit services. A service method may return a Call, or a LiveData of
 * {@link ApiResponse} that starts its request when first observed. Answers are read by the
 * converter set here, as text for String, else as JSON. Every request goes through
 * {@link ApiUrls#forServer}, so the server setting covers the services too. A Call's answer
 * reaches its callback on the main thread, as Retrofit hands it on Android.
 */
public class ApiClient {

    /** Whether a request builder uses the shared client (DEFAULT) or a new one (CUSTOM). */
    public enum Mode {
        DEFAULT, CUSTOM
    }

    /**
     * Made when the class loads, so getInstance needs no null check or lock.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /** Sends each request where the server setting says. */
    private static final Interceptor SERVER = chain -> {
        Request request = chain.request();
        String url = request.url().toString();
        String target = ApiUrls.forServer(url);
        // A URL that forServer leaves unchanged passes through as the same request; otherwise only
        // the URL is swapped, and the method, headers and body are kept.
        return chain.proceed(target.equals(url) ? request : request.newBuilder().url(target).build());
    };

    /**
     * Both lists only grow: each call to interceptors() appends, and on the shared instance that
     * reaches every later create().
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();
    private RequestConverter<?> converter;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private int writeTimeout = 30000;
    /**
     * Null until set; Retrofit refuses to build a service without a base URL.
     */
    private String baseUrl;

    /** The shared client: what is set on it carries over to every later create() on it. */
    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** A new client of its own. */
    public static ApiClient builder() {
        return new ApiClient();
    }

    /** A new client for services under baseUrl. */
    public static ApiClient forBaseUrl(String baseUrl) {
        return builder().baseUrl(baseUrl);
    }

    public ApiClient interceptors(Interceptor... interceptors) {
        // These run after SERVER, so they already see the rewritten URL.
        this.interceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    public ApiClient networkInterceptors(Interceptor... interceptors) {
        networkInterceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    /** Reads every answer with converter instead of as text or JSON. */
    public ApiClient converter(RequestConverter<?> converter) {
        this.converter = converter;
        return this;
    }

    public ApiClient connectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
        return this;
    }

    public ApiClient readTimeout(int milliseconds) {
        readTimeout = milliseconds;
        return this;
    }

    public ApiClient writeTimeout(int milliseconds) {
        writeTimeout = milliseconds;
        return this;
    }

    public ApiClient baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Every call makes a new OkHttpClient, so services created separately share no connection
     * pool.
     */
    public <S> S create(Class<S> service) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(SERVER);
        client.interceptors().addAll(interceptors);
        client.networkInterceptors().addAll(networkInterceptors);
        // Captured so that this service keeps its converter even if converter() is called again
        // later.
        final RequestConverter<?> answers = converter;
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addCallAdapterFactory(new LiveDataAdapters())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        if (answers != null) {
                            return answers::convert;
                        }
                        // Exact match only: a method returning String gets the raw text, so a body
                        // such as ok need not be valid JSON.
                        if (type == String.class) {
                            return ResponseBody::string;
                        }
                        return body -> JsonParser.get().fromJson(body.charStream(), type);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(JsonParser.get()))
                .build()
                .create(service);
    }

    /** Adapts a method returning LiveData of ApiResponse: loading, then the data or the error. */
    private static class LiveDataAdapters extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // For LiveData<ApiResponse<T>>, response is ApiResponse<T> and body is T, the type the
            // converters produce; e.g. LiveData<ApiResponse<String>> gets the text converter.
            Type response = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Type body = getParameterUpperBound(0, (ParameterizedType) response);
            return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
                @Override
                public Type responseType() {
                    return body;
                }

                @Override
                public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
                    return new LiveData<ApiResponse<Object>>() {
                        // Makes sure the call is enqueued only once, since a Retrofit Call can run
                        // only once; observing again after going inactive keeps the last value
                        // instead of sending the request again.
                        private boolean started;

                        @Override
                        protected void onActive() {
                            if (started) {
                                return;
                            }
                            started = true;
                            // onActive runs on the main thread, so setValue is allowed here and
                            // observers see loading first.
                            setValue(ApiResponse.loading());
                            call.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    // The adapter receives the raw call, whose callbacks run on
                                    // OkHttp's threads, hence postValue. An answer outside 2xx
                                    // becomes an error holding an HttpException, e.g. one with
                                    // code 404.
                                    postValue(response.isSuccessful() ? ApiResponse.success(response.body())
                                            : ApiResponse.error(new HttpException(response)));
                                }

                                @Override
                                public void onFailure(Call<Object> call, Throwable t) {
                                    // Network failures and exceptions thrown while converting the
                                    // body both arrive here.
                                    postValue(ApiResponse.error(t));
                                }
                            });
                        }
                    };
                }
            };
        }
    }
}
