package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class PhoneVerificationConfigurations implements Serializable {

    @JsonCreator
    public PhoneVerificationConfigurations() {
    }
}
