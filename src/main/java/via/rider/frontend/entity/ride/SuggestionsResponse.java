package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SuggestionsResponse implements Serializable {
    private final String mTitle;
    private final List<SuggestionOption> mOptions;
    private final RideSupplier mRideSupplier;
    private final RiderBoardingPass mBoardingPass;

    @JsonCreator
    public SuggestionsResponse(@JsonProperty("title") String title,
                               @JsonProperty("options") List<SuggestionOption> options,
                               @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                               @JsonProperty("boarding_pass") RiderBoardingPass boardingPass) {
        mTitle = title;
        mOptions = options;
        mRideSupplier = rideSupplier;
        mBoardingPass = boardingPass;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("options")
    public List<SuggestionOption> getOptions() {
        return mOptions;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("boarding_pass")
    public RiderBoardingPass getBoardingPass() {
        return mBoardingPass;
    }
}
