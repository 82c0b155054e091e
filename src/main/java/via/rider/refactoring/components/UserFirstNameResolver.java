package via.rider.refactoring.components;

import via.rider.app.provider.AppRepositories;
import via.rider.infra.utils.Supplier;

/**
 * Reads the signed-in rider's first name from the last account response. Meant for
 * {@link via.rider.infra.utils.ObjectUtils#resolveOrNull}: a missing link in the chain (no
 * account yet) throws a NullPointerException there and gives null.
 */
public final class UserFirstNameResolver implements Supplier<String> {

    private static final UserFirstNameResolver INSTANCE = new UserFirstNameResolver();

    private UserFirstNameResolver() {
    }

    public static UserFirstNameResolver getInstance() {
        return INSTANCE;
    }

    @Override
    public String get() {
        return AppRepositories.getInstance().getSessionManager().getAccountResponse()
                .getRiderAccount().getRiderProfile().getName().getFirstName();
    }
}
