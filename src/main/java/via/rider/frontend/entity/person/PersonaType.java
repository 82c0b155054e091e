package via.rider.frontend.entity.person;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import hannover.rider.R;

/**
 * Kind of a rider profile (persona). Each type names the string the app shows for it.
 */
public enum PersonaType {
    PERSONAL(R.string.persona_type_personal, R.drawable.ic_persona_personal),
    SELF_BUSINESS(R.string.persona_type_self_business, R.drawable.ic_persona_business),
    CORPORATE_BUSINESS(R.string.persona_type_corporate_business, R.drawable.ic_persona_business);

    @StringRes
    private final int mTextId;
    @DrawableRes
    private final int mPrimaryStatesIconId;

    PersonaType(@StringRes int textId, @DrawableRes int primaryStatesIconId) {
        mTextId = textId;
        mPrimaryStatesIconId = primaryStatesIconId;
    }

    /**
     * The icon the profile is shown with.
     */
    @DrawableRes
    public int getPrimaryStatesIconId() {
        return mPrimaryStatesIconId;
    }

    @StringRes
    public int getTextId() {
        return mTextId;
    }
}
