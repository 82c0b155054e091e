/*
 * OkHttp interceptor that sets per-request connect, read and write timeouts, then adds headers
 * before passing the request on. Each timeout is chosen in this order: a "timeout" request header
 * in milliseconds, then the per-path API config in seconds, then the chain's current value. The
 * outgoing request drops that header and gains Accept-Language from the app locale. It also gets
 * an rbzid header when its host is found in the settings' domain whitelist.
 */
package via.rider.frontend.interceptors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import via.rider.ViaRiderApplication;
import via.rider.frontend.security.RbzidGenerator;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.SettingsManager;
import via.rider.repository.RiderConfigurationRepository;

public class TimeoutHeaderInterceptor implements Interceptor {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(TimeoutHeaderInterceptor.class);

    @NonNull
    private Context mContext;

    public TimeoutHeaderInterceptor(@NonNull Context context) {
        mContext = context;
    }

    private Integer getApiTimeout(String path) {
        return RiderConfigurationRepository.getInstance(mContext).getApisConfig(path).getTimeout();
    }

    private Request getChainWithHeaders(@NonNull Chain chain) throws IOException {
        // Only the host is matched. contains() is a case-insensitive substring test on the whole
        // whitelist string, so a host matches if it appears anywhere in it.
        String url = chain.request().url().host();
        Request.Builder builder = chain.request().newBuilder();
        // The timeout hint is stripped from the outgoing request. getTimeout still reads it,
        // because it uses chain.request(), which this builder copy leaves unchanged.
        builder.removeHeader("timeout");
        builder.addHeader("Accept-Language", LocaleUtils.getLocale(mContext));
        String urlDomainWhiteList = SettingsManager.getInstance(ViaRiderApplication.getInstance()).getUrlDomainWhiteList();
        // Only whitelisted domains receive the rbzid header
        if (urlDomainWhiteList.toLowerCase(Locale.US).contains(url.toLowerCase(Locale.US))) {
            builder.addHeader("rbzid", RbzidGenerator.generate(mContext, chain));
            return builder.build();
        } else {
            return builder.build();
        }
    }

    private int getConnectTimeout(@NonNull Chain chain) {
        return getTimeout(chain, chain.connectTimeoutMillis());
    }

    private int getReadTimeout(@NonNull Chain chain) {
        return getTimeout(chain, chain.readTimeoutMillis());
    }

    // Uses the "timeout" header if present, else the configured API timeout (seconds), else the default
    private int getTimeout(@NonNull Chain chain, int defaultTimeout) {
        try {
            String timeoutValue = chain.request().header("timeout");
            if (!TextUtils.isEmpty(timeoutValue)) {
                // The header is read as milliseconds: "5000" gives 5000. Non-numeric text throws,
                // is logged below, and the default is used.
                return Integer.parseInt(timeoutValue);
            } else {
                String url = chain.request().url().uri().getPath();
                Integer timeout = ObjectUtils.resolveOrNull(() -> getApiTimeout(url));
                if (timeout != null) {
                    // The config value is in seconds: 30 becomes 30000 ms. A null result falls
                    // through to the default.
                    return (int) TimeUnit.SECONDS.toMillis(timeout);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to get timeout", e);
        }
        return defaultTimeout;
    }

    private int getWriteTimeout(@NonNull Chain chain) {
        return getTimeout(chain, chain.writeTimeoutMillis());
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // All three timeouts are worked out from the original request, and each one looks up the
        // header or config again separately.
        return chain.withConnectTimeout(getConnectTimeout(chain), TimeUnit.MILLISECONDS)
                .withReadTimeout(getReadTimeout(chain), TimeUnit.MILLISECONDS)
                .withWriteTimeout(getWriteTimeout(chain), TimeUnit.MILLISECONDS)
                .proceed(getChainWithHeaders(chain));
    }
}
