package via.rider.frontend.response;

import android.content.Context;

import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.NetworkResponseMiddleware;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * Sees each ride-server answer before the request's listeners: records which request was
 * answered under which server uuid, and which endpoint refused the rider's credentials, so that
 * an answer or a lost session can be traced in the app's log.
 */
public class RiderResponseMiddleware implements NetworkResponseMiddleware {

    private static final ViaLogger logger = ViaLogger.getLogger(RiderResponseMiddleware.class);

    private final String mPackageName;

    public RiderResponseMiddleware(Context context) {
        mPackageName = context.getPackageName();
    }

    @Override
    public void onResponse(BaseRequest<?, ?> request, Object response) {
        String uuid = response instanceof BaseResponse ? ((BaseResponse) response).getUuid() : null;
        logger.debug(mPackageName + ": " + request.getClass().getSimpleName() + " answered, uuid=" + uuid);
    }

    @Override
    public void onError(BaseRequest<?, ?> request, APIError error) {
        if (error instanceof AuthError) {
            logger.warning(mPackageName + ": credentials refused by " + ((AuthError) error).getApiPath()
                    + " for " + request.getClass().getSimpleName());
        }
    }
}
