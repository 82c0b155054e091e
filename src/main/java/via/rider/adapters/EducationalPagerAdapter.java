/*
 * The page count follows the entries of EducationalHomePageFragment.Page, so adding an entry adds
 * a page. getItem builds a new fragment for each position and passes that position under
 * "page_number". Only the page on screen is resumed.
 */
package via.rider.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import via.rider.fragments.EducationalHomePageFragment;

/**
 * The onboarding pager: one {@link EducationalHomePageFragment} per page, told its page by the
 * "page_number" argument.
 */
public class EducationalPagerAdapter extends FragmentStatePagerAdapter {

    public EducationalPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        EducationalHomePageFragment fragment = new EducationalHomePageFragment();
        Bundle arguments = new Bundle();
        // The position is passed as it is, starting from 0.
        arguments.putInt("page_number", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return EducationalHomePageFragment.Page.values().length;
    }
}
