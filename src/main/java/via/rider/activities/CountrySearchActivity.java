/*
 * Shows a country picker: an alphabetical list with letter headers, a search box that filters it,
 * and a side letter index for fast scrolling. onCreate loads the countries and passes them to
 * showCountries, which adds header rows, installs a new adapter and rebuilds the side index.
 * Typing filters by name or phone code and calls showCountries again. buildSideIndex builds letter
 * sections from the adapter's list, and a touch on the index maps its y position to a letter and
 * then to a list position. Tapping a country returns it in the result intent and closes the
 * screen.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import hannover.rider.R;
import via.rider.adapters.CountryListAdapter;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.CountryUtils;

/**
 * An activity representing searching country for dialog.
 */
public class CountrySearchActivity extends ToolbarActivity implements View.OnClickListener {

    private CountryListAdapter countryAdapter;

    private List<Country> countries;
    private ArrayList<Object[]> sections = null;

    private LinearLayout searchViewLayout;
    private LinearLayout searchButtonLayout;
    private CustomEditText searchEditText;

    /**
     * Static, so these are shared by every instance; they are updated by side index touches and by
     * SideIndexScrollListener.
     */
    protected static float touchX;
    protected static float touchY;
    protected CustomTextView selectedIndexLabel;
    protected int sideIndexHeight;
    /**
     * Counts the header rows as well as the countries.
     */
    protected int countryCount = 0;
    /**
     * For each letter section, the index of its first country in the list before headers were
     * added.
     */
    protected List<Integer> sectionStartPositions = new ArrayList<>();
    /**
     * Letters that actually appear in the side index, which may be fewer than the sections.
     */
    private List<String> sectionLabels = new ArrayList<>();
    /**
     * For each shown label, the index of the section in sections and sectionStartPositions that it
     * stands for.
     */
    private List<Integer> sectionLabelIndices = new ArrayList<>();
    private int selectedPosition;
    private int sectionCount;
    private ListView countriesList;
    private LinearLayout sideIndexLayout;

    @Override
    protected int getHomeContentDescriptionResId() {
        // The back button gets its own accessibility description when this screen was opened from
        // forgot password.
        if (getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", false)) {
            return R.string.talkback_back_to_forgot_pwd;
        } else {
            return super.getHomeContentDescriptionResId();
        }
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCountriesToolbarTitle();
        countriesList = findViewById(R.id.countries_list);
        selectedIndexLabel = findViewById(R.id.selectedIndex);

        searchButtonLayout = findViewById(R.id.countries_search_btn);
        searchButtonLayout.setOnClickListener(this);

        searchViewLayout = findViewById(R.id.countries_search_view);

        countries = CountryUtils.getCountries(this);
        showCountries(countries);

        sideIndexLayout = findViewById(R.id.sideIndex);
        sideIndexLayout.setOnClickListener(this);

        // The height may still be 0 before layout; onWindowFocusChanged rebuilds the index and
        // measures again.
        sideIndexHeight = sideIndexLayout.getHeight();
        new GestureDetector(this, new SideIndexScrollListener());

        searchEditText = findViewById(R.id.countries_search_et);
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                filterCountries(s.toString());
            }
        });

        // When the caller passes its current country, the list opens scrolled to that country.
        if (getIntent().getSerializableExtra("original.country.extra") != null) {
            Country selectedCountry = (Country) getIntent().getSerializableExtra("original.country.extra");
            countriesList.setSelection(countryAdapter.getCountryPosition(selectedCountry));
        }
    }

    /**
     * Insert section headers (empty countries) into the provided list.
     *
     * @param countryList List of countries.
     * @return List of countries (with section headers).
     */
    private List<Country> insertSectionHeaders(List<Country> countryList) {

        // Header rows are Country objects whose name is the capital letter and whose other fields
        // are empty. For Albania, Algeria, Belgium the result is A, Albania, Algeria, B, Belgium,
        // and the start positions are 0 and 2.
        List<Country> sectionCountryList = new ArrayList<>();
        String prevLetter = null;
        sectionStartPositions.clear();

        for (int i = 0; i < countryList.size(); i++) {
            Country country = countryList.get(i);
            String firstLetter = country.getName().substring(0, 1).toLowerCase(Locale.US);

            // The comparison ignores case, so names starting with "a" and "A" share one section.
            if (!firstLetter.equalsIgnoreCase(prevLetter)) {
                // Add country with empty values as a letter header.
                sectionCountryList.add(
                        new Country(firstLetter.toUpperCase(Locale.US), "", "", 0));

                // Track the position where this section starts.
                sectionStartPositions.add(i);

                prevLetter = firstLetter;
            }

            // Add the original country item to the list.
            sectionCountryList.add(country);
        }

        return sectionCountryList;
    }

    /**
     * Returns one entry per run of equal first letters, holding the letter, the run's first index
     * and its last index. For A, A, B the result is {A,0,1} and {B,2,2}.
     */
    private ArrayList<Object[]> buildSections(String[] firstLetters) {

        ArrayList<Object[]> buildSections = new ArrayList<Object[]>();
        String prevLetter = "";
        int position = 0;

        for (int i = 0; i < firstLetters.length; i++) {
            String firstLetter = firstLetters[i];
            if (!firstLetter.equalsIgnoreCase(prevLetter)) {
                // The first pass adds a placeholder entry for the empty starting letter; it is
                // removed below.
                buildSections.add(new Object[]{prevLetter, position - 1, i - 1});
                prevLetter = firstLetter;
                position = i + 1;
            }
        }

        buildSections.add(
                new Object[]{prevLetter, position - 1, firstLetters.length - 1});
        // This drops that placeholder. For an empty array only the tail entry exists, so it is
        // removed and the result is empty.
        if (buildSections.size() > 0) {
            buildSections.remove(0);
        }

        return buildSections;
    }

    private void setCountriesToolbarTitle() {
        ((CustomTextView) findViewById(R.id.toolbar_title))
                .setText(getString(R.string.countries_title));
    }

    private void filterCountries(String filterText) {

        final List<Country> countryList;

        // Blank or whitespace-only text shows the full list.
        if (filterText != null && !filterText.trim().isEmpty()) {
            countryList = new ArrayList<>();

            // Filter by country name prefix or phone code.
            for (Country country : countries) {
                if (matchesCountry(country, filterText)) {
                    countryList.add(country);
                }
            }

            // If nothing was found, match the text anywhere in the country name.
            if (countryList.isEmpty()) {
                for (Country country : countries) {
                    if (country.getName().toLowerCase(Locale.US)
                            .contains(filterText.toLowerCase(Locale.US))) {
                        countryList.add(country);
                    }
                }
            }
        } else {
            countryList = countries;
        }

        showCountries(countryList);
    }

    /**
     * Match countries by name and phone number.
     *
     * @param country  Country.
     * @param filterBy String with country name or phone number.
     * @return true if the query matches country name or phone number.
     * False if otherwise.
     */
    private boolean matchesCountry(Country country, String filterBy) {
        // Removes signs, punctuation and Latin letters. For "+49" this leaves "49", which is
        // matched against the phone code; for "ger" it leaves nothing, and only the name prefix is
        // tested.
        final String pattern = "[-+.^:,a-zA-Z]";
        final String str = filterBy.replaceAll(pattern, "");

        if (TextUtils.isEmpty(str)) {
            return country.getName()
                    .toLowerCase(Locale.US).startsWith(filterBy.toLowerCase(Locale.US));
        } else {
            return country.getName().toLowerCase(Locale.US).startsWith(
                    filterBy.toLowerCase(Locale.US)) || country.getPhoneCode().contains(str);
        }
    }

    private void showCountries(List<Country> countries) {
        // Each call builds the list with header rows and installs a new adapter, so the side index
        // is rebuilt from this list.
        countries = insertSectionHeaders(countries);
        countryCount = countries.size();
        countryAdapter = new CountryListAdapter(this, countries);
        countriesList.setAdapter(countryAdapter);

        countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                Country country = countryAdapter.getItem(position);
                // Header rows have one-letter names, so the length check makes taps on headers do
                // nothing.
                if (country != null && country.getName().length() > 1) {
                    selectCountry(country);
                }
            }
        });

        buildSideIndex();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        buildSideIndex();
    }

    private boolean onSideIndexTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        updateSelectedSection();
        // On release the large letter label is cleared; returning false leaves the event
        // unconsumed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selectedIndexLabel.setText("");
        }
        return false;
    }

    /**
     * Update with the selected side index.
     */
    public void updateSelectedSection() {
        if (sectionLabels.isEmpty()) {
            return;
        }
        // Each label gets an equal slice of the index height. For 1000 px and 20 labels the
        // slice is 50 px, and touchY 130 selects label 2.
        double sectionHeight = sideIndexHeight / (double) sectionLabels.size();
        int yPosition = (int) (touchY / sectionHeight);

        if (yPosition < 0) {
            yPosition = 0;
        } else if (yPosition >= sectionLabels.size()) {
            yPosition = sectionLabels.size() - 1;
        }

        selectedIndexLabel
                .setText(sectionLabels.get(yPosition));
        // Turns the label slot into its section index, because labels can skip sections.
        yPosition = sectionLabelIndices.get(yPosition);

        ListView listView = findViewById(R.id.countries_list);
        // Adding the section index counts the header rows before this section. If section A holds
        // three countries, B starts at raw index 3, and 3 + 1 = 4 is B's header row.
        selectedPosition = sectionStartPositions.get(yPosition) + yPosition;

        // Scroll to the last item on the list.
        if (selectedPosition > countryCount) {
            selectedPosition = countryCount;
        }

        listView.setSelection(selectedPosition);
    }

    public void buildSideIndex() {

        LinearLayout sideIndex = findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();

        if (sideIndexHeight == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            sideIndexHeight = size.y;
        }

        sideIndex.removeAllViews();
        sectionLabels.clear();
        sectionLabelIndices.clear();

        List<Country> countries;
        if (countryAdapter != null) {
            countries = countryAdapter.getCountries();
        } else {
            countries = this.countries;
        }

        // These letters come from the adapter list, which includes header rows; a header has the
        // same letter as the countries after it, so it adds no section.
        String[] firstLetters = new String[countries.size()];

        int i = 0;
        for (Country country : countries) {
            firstLetters[i++] = country.getName().substring(0, 1);
        }

        sections = buildSections(firstLetters);
        sectionCount = sections.size();
        // Each label is given about 25 px, so integer division of the height gives how many labels
        // fit.
        int displayedCount = (int) Math.floor(sideIndexHeight / 25); // number of characters that can be displayed
        final int start = 0;
        int step = sectionCount;
        if (step > 0) {
            // Halving the step until it fits means that, with 26 sections and 10 slots, step goes
            // 26, 13, 6. The integer increment is then 4, so labels are taken at positions 1, 5, 9
            // and so on up to 25, seven in all.
            while (step > displayedCount) {
                step = step / 2;
            }
            double incr = sectionCount / step;
            double pos = start + 1;
            while (pos <= sectionCount) {
                String key = sections.get((int) pos - 1)[0].toString();
                CustomTextView indexItem = new CustomTextView(this);
                indexItem.setFont(getString(R.string.typeface_regular));
                indexItem.setText(key);
                indexItem.setTextColor(ContextCompat.getColor(this, R.color.dark_text));
                indexItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                indexItem.setLayoutParams(lp);
                sectionLabels.add(key);
                sectionLabelIndices.add((int) pos - 1);
                sideIndex.addView(indexItem);
                pos += incr;
            }
            // The touch listener is attached only when there is at least one section.
            sideIndex.setOnTouchListener(this::onSideIndexTouch);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.country_search_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    public void selectCountry(Country country) {
        KeyboardUtils.hideKeyboard(this);

        Intent resultIntent = new Intent();
        // The caller reads the chosen country from this extra.
        resultIntent.putExtra("result.selected.country.extra", country);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);

        // Back closes an open search box first and leaves the screen only on a second press.
        if (searchViewLayout.getVisibility() == View.VISIBLE) {
            hideSearchView();
        } else {
            super.onBackPressed();
        }
    }

    private void hideSearchView() {
        KeyboardUtils.hideKeyboard(this);
        searchViewLayout.setVisibility(View.GONE);
        searchButtonLayout.setVisibility(View.VISIBLE);
        // Clearing the text fires the watcher, so the full list is shown again.
        searchEditText.getText().clear();
    }

    /**
     * Listener for sliding over the side index.
     */
    private class SideIndexScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Scroll distances are subtracted to keep a running touch position, and the selection
            // is updated only while both coordinates are non-negative.
            touchX -= distanceX;
            touchY -= distanceY;

            if (touchX >= 0 && touchY >= 0) {
                updateSelectedSection();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled; clicks on the side index fall through with no effect.
        switch (v.getId()) {
            case R.id.countries_search_btn:
                searchViewLayout.setVisibility(View.VISIBLE);
                searchButtonLayout.setVisibility(View.GONE);
                searchEditText.requestFocus();
                KeyboardUtils.showKeyboard(this);
                break;
        }
    }
}
