package via.rider.frontend.entity.person;

import androidx.annotation.StringRes;

import hannover.rider.R;

/**
 * Kind of a rider profile (persona). Each type names the string the app shows for it.
 */
public enum PersonaType {
    PERSONAL(R.string.persona_type_personal),
    SELF_BUSINESS(R.string.persona_type_self_business),
    CORPORATE_BUSINESS(R.string.persona_type_corporate_business);

    @StringRes
    private final int mTextId;

    PersonaType(@StringRes int textId) {
        mTextId = textId;
    }

    @StringRes
    public int getTextId() {
        return mTextId;
    }
}
