package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import hannover.rider.R;

import via.rider.configurations.Country;

/**
 * The country list of the country search: a country row shows flag, name and phone code; a row
 * whose name is a single letter is a section header and shows only the letter.
 */
public class CountryListAdapter extends ArrayAdapter<Country> {

    private final List<Country> countries;

    public CountryListAdapter(Context context, List<Country> countries) {
        super(context, R.layout.item_country, countries);
        this.countries = countries;
    }

    public List<Country> getCountries() {
        return countries;
    }

    /**
     * The row of the given country, or 0 when it is not listed.
     */
    public int getCountryPosition(@Nullable Country country) {
        int position = country != null ? countries.indexOf(country) : -1;
        return Math.max(position, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false);
        Country country = getItem(position);
        boolean header = country != null && country.getName().length() <= 1;

        TextView nameView = view.findViewById(R.id.tvCountryName);
        TextView codeView = view.findViewById(R.id.tvCountryPhoneCode);
        ImageView flagView = view.findViewById(R.id.ivCountryFlag);

        nameView.setText(country != null ? country.getName() : null);
        codeView.setText(country != null && !header ? country.getPhoneCode() : null);
        codeView.setVisibility(header ? View.GONE : View.VISIBLE);
        if (country != null && !header && country.getFlagResId() != 0) {
            flagView.setImageResource(country.getFlagResId());
            flagView.setVisibility(View.VISIBLE);
        } else {
            flagView.setVisibility(header ? View.GONE : View.INVISIBLE);
        }
        return view;
    }
}
