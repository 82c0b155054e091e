package zendesk.core;

/**
 * Stand-in for the Zendesk SDK's AnonymousIdentity (the SDK is not served here): a rider known by
 * name and email only.
 */
public class AnonymousIdentity implements Identity {

    private final String name;
    private final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity{name=" + name + ", email=" + email + "}";
    }

    public static class Builder {

        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
