/*
 * A pager page fragment inflates the home page layout and chooses its page from the page_number
 * argument. Only the fourth page shows the community image.
 */
package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import hannover.rider.R;

public class EducationalHomePageFragment extends Fragment {

    public enum Page {
        PAGE_ONE,
        PAGE_TWO,
        PAGE_THREE,
        PAGE_FOUR
    }

    private Page currentPage;
    private ImageView peopleCommunityImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_home_page, container, false);

        peopleCommunityImage = rootView.findViewById(R.id.ivPeopleCommunity);

        // Arguments must be set before the view is created, and a missing key selects the first
        // page.
        int pageNum = getArguments().getInt("page_number", 0);

        // An index past the last page falls back to the first page, so 7 becomes PAGE_ONE.
        if (pageNum >= Page.values().length) {
            pageNum = 0;
        }
        currentPage = Page.values()[pageNum];

        switch (currentPage) {
            case PAGE_ONE:
                peopleCommunityImage.setVisibility(View.GONE);
                break;

            case PAGE_TWO:
                peopleCommunityImage.setVisibility(View.GONE);
                break;

            case PAGE_THREE:
                peopleCommunityImage.setVisibility(View.GONE);
                break;

            case PAGE_FOUR:
                peopleCommunityImage.setVisibility(View.VISIBLE);
                break;
        }

        return rootView;
    }
}
