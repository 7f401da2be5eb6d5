/*
 * Lists the caller's countries for language selection, showing each country's name and a thumbnail
 * image. The adapter reads the list passed in, so later changes to that list show up after a
 * data-set change notification. Each item's id is the country's own id, not its position.
 */
package com.belvito.umirides.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvito.umirides.R;
import com.belvito.umirides.model.Country;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Country> values;

    public LanguageAdapter(Context context, ArrayList<Country> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so it must not be null.
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the Country id, so listeners receive that id rather than the row index.
        return values.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call and ignores convertView, so no row is reused.
        View rowView = inflater.inflate(R.layout.language_selector_settings, parent, false);

        TextView countryTitle = rowView.findViewById(R.id.country_title);
        ImageView countryThumb = rowView.findViewById(R.id.country_pic);

        countryTitle.setText(values.get(position).getName());
        // The thumbnail is a drawable resource id and is applied as the background.
        countryThumb.setBackgroundResource(values.get(position).getThumb());

        return rowView;
    }

    private String getCountryName(String countryCode) {

        return new Locale("", countryCode).getDisplayCountry().trim();
    }

    private String localeToEmoji(Locale locale) {
        String countryCode = locale.getCountry();
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }
}
