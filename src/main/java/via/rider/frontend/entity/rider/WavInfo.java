/*
 * An immutable pair that Jackson reads from is_wav and wav_title; is_wav is a primitive, so a
 * missing key reads as false with default settings.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WavInfo implements Serializable {
    private final boolean mWav;
    private final String mWavTitle;

    @JsonCreator
    public WavInfo(@JsonProperty("is_wav") boolean wav,
                   @JsonProperty("wav_title") String wavTitle) {
        mWav = wav;
        mWavTitle = wavTitle;
    }

    /**
     * The annotation keeps the key as is_wav; without it Jackson would derive the name wav from
     * isWav.
     */
    @JsonProperty("is_wav")
    public boolean isWav() {
        return mWav;
    }

    @JsonProperty("wav_title")
    public String getWavTitle() {
        return mWavTitle;
    }
}
