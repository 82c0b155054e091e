package via.rider.infra.frontend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import via.rider.infra.InfraModule;

/**
 * Builds the HTTP stack the requests go through: one OkHttp client (timeouts, the app's
 * interceptors, logging) and one Retrofit instance with a Jackson converter on the base URL, and
 * from it an implementation of each API interface given to the {@link Builder}.
 * <p>
 * Once started (through {@code ViaInfra.start}), requests get their API with
 * {@link #getApi(Class)}; Retrofit calls back on the main thread.
 */
public class NetworkModule implements InfraModule {

    private static volatile NetworkModule sInstance;

    private final Retrofit retrofit;
    private final OkHttpClient okHttpClient;
    private final ObjectMapper objectMapper;
    private final NetworkResponseMiddleware responseMiddleware;
    private final Map<Class<?>, Object> apis;

    private NetworkModule(Builder builder) {
        objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        if (builder.simpleModule != null) {
            objectMapper.registerModule(builder.simpleModule);
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.defaultTimeoutInMillis, TimeUnit.MILLISECONDS)
                .readTimeout(builder.defaultTimeoutInMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.defaultTimeoutInMillis, TimeUnit.MILLISECONDS);
        if (!builder.hostRedirects.isEmpty()) {
            final Map<String, HttpUrl> redirects = new HashMap<>(builder.hostRedirects);
            // first, so the app's interceptors see the request as it will be sent
            clientBuilder.addInterceptor(chain -> {
                HttpUrl url = chain.request().url();
                HttpUrl target = redirects.get(url.host());
                if (target == null) {
                    return chain.proceed(chain.request());
                }
                HttpUrl redirected = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(chain.request().newBuilder().url(redirected).build());
            });
        }
        for (Interceptor interceptor : builder.interceptors) {
            clientBuilder.addInterceptor(interceptor);
        }
        if (builder.loggingInterceptorConfig != null) {
            // last, so it logs the request as the app's interceptors left it
            clientBuilder.addInterceptor(new LoggingInterceptor(builder.loggingInterceptorConfig));
        }
        okHttpClient = clientBuilder.build();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor mainThreadExecutor = mainHandler::post;
        retrofit = new Retrofit.Builder()
                .baseUrl(builder.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .callbackExecutor(mainThreadExecutor)
                .build();

        Map<Class<?>, Object> builtApis = new HashMap<>();
        for (Class<?> apiClass : builder.apiClasses) {
            builtApis.put(apiClass, retrofit.create(apiClass));
        }
        apis = Collections.unmodifiableMap(builtApis);
        responseMiddleware = builder.responseMiddleware;
    }

    /**
     * Makes this the module requests use.
     */
    @Override
    public void start(Context context) {
        sInstance = this;
    }

    /**
     * The started module, or null before {@code ViaInfra.start} was called with one.
     */
    public static NetworkModule getInstance() {
        return sInstance;
    }

    /**
     * The implementation of an API interface that was given to the Builder of the started module.
     *
     * @throws IllegalStateException if no module was started or the interface was not given
     */
    public static <A> A getApi(Class<A> apiClass) {
        NetworkModule module = sInstance;
        if (module == null) {
            throw new IllegalStateException("NetworkModule is not started");
        }
        Object api = module.apis.get(apiClass);
        if (api == null) {
            throw new IllegalStateException(apiClass.getName() + " is not an API of the NetworkModule");
        }
        return apiClass.cast(api);
    }

    static NetworkResponseMiddleware getResponseMiddleware() {
        NetworkModule module = sInstance;
        return module != null ? module.responseMiddleware : null;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static class Builder {
        private final String baseUrl;
        private final Class<?>[] apiClasses;
        private long defaultTimeoutInMillis = via.rider.infra.InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS;
        private NetworkResponseMiddleware responseMiddleware;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private LoggingInterceptorConfig loggingInterceptorConfig;
        private SimpleModule simpleModule;
        private final Map<String, HttpUrl> hostRedirects = new HashMap<>();

        /**
         * @param baseUrl    the server's base URL; it must end with '/'
         * @param apiClasses the Retrofit interfaces to build
         */
        public Builder(String baseUrl, Class<?>... apiClasses) {
            this.baseUrl = baseUrl;
            this.apiClasses = apiClasses;
        }

        public Builder withDefaultTimeoutInMillis(long defaultTimeoutInMillis) {
            this.defaultTimeoutInMillis = defaultTimeoutInMillis;
            return this;
        }

        public Builder withNetworkResponseMiddleware(NetworkResponseMiddleware responseMiddleware) {
            this.responseMiddleware = responseMiddleware;
            return this;
        }

        public Builder withInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder withLoggingInterceptorConfig(LoggingInterceptorConfig loggingInterceptorConfig) {
            this.loggingInterceptorConfig = loggingInterceptorConfig;
            return this;
        }

        public Builder withSimpleModule(SimpleModule simpleModule) {
            this.simpleModule = simpleModule;
            return this;
        }

        /**
         * Sends the requests for host (e.g. a web service's host) to the scheme, host and port of
         * targetUrl instead, keeping their paths and queries; used to point them at a stand-in
         * server. A null or empty targetUrl leaves the host alone.
         */
        public Builder withHostRedirect(String host, String targetUrl) {
            HttpUrl target = targetUrl != null && !targetUrl.isEmpty() ? HttpUrl.parse(targetUrl) : null;
            if (host != null && target != null) {
                hostRedirects.put(host, target);
            }
            return this;
        }

        public NetworkModule build() {
            return new NetworkModule(this);
        }
    }
}
