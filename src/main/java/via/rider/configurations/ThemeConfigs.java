/*
 * Theme data read from JSON: a version, named images and colors, a map style path and an
 * expiration range. Nested types hold each entry. Getters return the stored lists and objects
 * directly, with no copying or validation.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ThemeConfigs {

    private String mVersion;
    private List<ThemeImage> mImages;
    private List<ThemeColor> mColors;
    private String mMapStylePath;
    private DateRange mExpirationDate;

    @JsonCreator
    ThemeConfigs(@JsonProperty("version") String version,
                 @JsonProperty("images") List<ThemeImage> images,
                 @JsonProperty("colors") List<ThemeColor> colors,
                 @JsonProperty("mapStyle") String mapStylePath,
                 @JsonProperty("expirationDateRange") DateRange expirationDate
                 ) {
        mVersion = version;
        mImages = images;
        mColors = colors;
        mMapStylePath = mapStylePath;
        mExpirationDate = expirationDate;
    }

    public List<ThemeColor> getColors() {
        return mColors;
    }

    public DateRange getExpirationDateRange() {
        return mExpirationDate;
    }

    public List<ThemeImage> getImages() {
        return mImages;
    }

    public String getMapStylePath() {
        return mMapStylePath;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Start and end are stored as given; nothing checks that start is not after end, and absent
     * keys read as 0.
     */
    public static class DateRange {

        private long start;
        private long end;

        @JsonCreator
        public DateRange(@JsonProperty("start") long start,
                         @JsonProperty("end") long end) {
            this.start=start;
            this.end=end;
        }

        public long getEnd() {
            return end;
        }

        public long getStart() {
            return start;
        }
    }

    /**
     * Reads the keys appImageName and s3Path, but its getters write name and value. JSON produced
     * from an instance therefore lacks the keys this constructor reads.
     */
    public static class ThemeImage {

        private String mImageName;

        private String mFilePath;

        @JsonCreator
        public ThemeImage(@JsonProperty("appImageName") String imageName,
                          @JsonProperty("s3Path") String filePath) {
            mImageName = imageName;
            mFilePath = filePath;
        }

        @JsonProperty("name")
        public String getImageName() {
            return mImageName;
        }

        @JsonProperty("value")
        public String getFilePath() {
            return mFilePath;
        }

        // Images are considered equal when their names match
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ThemeImage other = (ThemeImage) o;

            return mImageName != null ?
                    mImageName.equals(other.mImageName) :
                    other.mImageName == null;
        }

        @Override
        public int hashCode() {
            // Hashes only the name, with null mapped to 0, which keeps it consistent with equals.
            int result = mImageName != null ? mImageName.hashCode() : 0;
            return result;
        }

    }

    /**
     * Keys match in both directions: name and value are read by the constructor and exposed by
     * getName and getValue. Without an equals override, two instances are equal only if they are
     * the same object.
     */
    public static class ThemeColor {

        private String mName;
        private String mValue;

        @JsonCreator
        public ThemeColor(@JsonProperty("name") String name,
                          @JsonProperty("value") String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }
}
