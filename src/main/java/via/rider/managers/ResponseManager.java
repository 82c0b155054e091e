package via.rider.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hannover.rider.R;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The session's server answers: the rider's account and the rider configuration. They are held
 * once per process, so every instance sees the same values; the account is also kept on disk by
 * AccountResponseRepository and observers of it are told about each new value.
 */
public class ResponseManager {

    private static final String VIAPASS_TITLE_KEY = "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    private static final String PROMO_CODES_TITLE_KEY = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private static final MutableLiveData<GetAccountResponse> accountResponseLiveData = new MutableLiveData<>();
    private static GetAccountResponse accountResponse;
    private static GetRiderConfigurationResponse riderConfiguration;

    private final Context context;
    private final AccountResponseRepository accountResponseRepository;

    public ResponseManager(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.accountResponseRepository = new AccountResponseRepository(this.context);
    }

    public AccountResponseRepository getAccountResponseRepository() {
        return accountResponseRepository;
    }

    /**
     * The account of this session, or the one stored by an earlier session when none was received
     * yet.
     */
    @Nullable
    public GetAccountResponse getAccountResponse() {
        synchronized (ResponseManager.class) {
            if (accountResponse == null) {
                accountResponse = accountResponseRepository.getAccountResponse();
            }
            return accountResponse;
        }
    }

    public void setAccountResponse(@Nullable GetAccountResponse response) {
        synchronized (ResponseManager.class) {
            accountResponse = response;
        }
        accountResponseRepository.save(response);
        accountResponseLiveData.postValue(response);
    }

    /**
     * Puts a new rider account into the stored account response. Without a stored response there
     * is nothing to update.
     */
    public void setRiderAccount(@Nullable RiderAccount riderAccount) {
        GetAccountResponse response = getAccountResponse();
        if (response != null && riderAccount != null) {
            response.setRiderAccount(riderAccount);
            setAccountResponse(response);
        }
    }

    /**
     * Puts new personas into the stored account response. Without a stored response there is
     * nothing to update.
     */
    public void setPersonas(@Nullable Personas personas) {
        GetAccountResponse response = getAccountResponse();
        if (response != null && personas != null) {
            ObjectNode node = MAPPER.valueToTree(response);
            node.set("personas", MAPPER.valueToTree(personas));
            setAccountResponse(MAPPER.convertValue(node, GetAccountResponse.class));
        }
    }

    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<GetAccountResponse> observer) {
        accountResponseLiveData.observe(owner, observer);
    }

    public void removeObserver(@NonNull Observer<GetAccountResponse> observer) {
        accountResponseLiveData.removeObserver(observer);
    }

    @Nullable
    public GetRiderConfigurationResponse getRiderConfiguration() {
        return riderConfiguration;
    }

    public void setRiderConfiguration(@Nullable GetRiderConfigurationResponse response) {
        riderConfiguration = response;
    }

    /**
     * The name of the pass product as the side menu names it, or the default name.
     */
    public String getPassName() {
        String title = RiderConfigurationRepository.getInstance(context).getToolbarTitle(VIAPASS_TITLE_KEY);
        return TextUtils.isEmpty(title) ? context.getString(R.string.pass_name_default) : title;
    }

    /**
     * The promo codes title as the side menu names it; empty when the menu has none.
     */
    public String getPromoCodeTitle() {
        return RiderConfigurationRepository.getInstance(context).getToolbarTitle(PROMO_CODES_TITLE_KEY);
    }

    /**
     * The name of the rider's current city, or an empty text when it is not known.
     */
    public String getServiceAreaName() {
        return ObjectUtils.resolveOrElse(() -> new CityRepository(context).getCity().getName(), "");
    }
}
