package via.rider.model;

import via.rider.frontend.entity.person.PersonaInfo;

/**
 * A row of the rider's profiles (personal, business …) on the account screen: the profile and
 * whether it is the one rides are booked with now.
 */
public class ProfileItem {

    private final PersonaInfo persona;
    private final boolean current;

    public ProfileItem(PersonaInfo persona, boolean current) {
        this.persona = persona;
        this.current = current;
    }

    public PersonaInfo getPersona() {
        return persona;
    }

    public boolean isCurrent() {
        return current;
    }
}
