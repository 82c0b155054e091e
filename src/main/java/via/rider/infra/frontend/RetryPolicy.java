package via.rider.infra.frontend;

/**
 * How a request is sent again after a network failure or a server (5xx) error: at most
 * maxRetries more times, the first after initialDelay seconds and each later one after the
 * previous delay times retryMultiplier.
 */
public class RetryPolicy {

    private final int initialDelay;
    private final int retryMultiplier;
    private final int maxRetries;

    private RetryPolicy(Builder builder) {
        this.initialDelay = builder.initialDelay;
        this.retryMultiplier = builder.retryMultiplier;
        this.maxRetries = builder.maxRetries;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public int getRetryMultiplier() {
        return retryMultiplier;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * @param retryNumber 0 for the first retry
     * @return the delay before that retry, in milliseconds
     */
    public long getDelayInMillis(int retryNumber) {
        long delaySeconds = initialDelay;
        for (int i = 0; i < retryNumber; i++) {
            delaySeconds *= retryMultiplier;
        }
        return delaySeconds * 1000L;
    }

    public boolean shouldRetry(int retriesDone) {
        return retriesDone < maxRetries;
    }

    public static final class Builder {
        private int initialDelay = 0;
        private int retryMultiplier = 1;
        private int maxRetries = 0;

        private Builder() {
        }

        public Builder withInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder withRetryMultiplier(int retryMultiplier) {
            this.retryMultiplier = retryMultiplier;
            return this;
        }

        public Builder withMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(this);
        }
    }
}
