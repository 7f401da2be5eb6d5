/*
 * Backs a list of car types for picking a service: each row is inflated from select_service_row
 * and shows the car type's name, and each item id is the car type's own id rather than its
 * position. Two private helpers turn a two-letter region code into a display name or a flag emoji.
 */
package com.belvito.umirides.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvito.umirides.R;
import com.belvito.umirides.model.CarType;

import java.util.ArrayList;
import java.util.Locale;

public class SelectServiceAdapter extends BaseAdapter
{
	private final Context context;
	private final ArrayList<CarType> values;

	public SelectServiceAdapter(Context context, ArrayList<CarType> carTypes)
	{
		this.context = context;
		this.values = carTypes;
	}

	@Override public int getCount()
	{
		return values.size();
	}

	@Override public CarType getItem(int position)
	{
		return values.get(position);
	}

	@Override public long getItemId(int position)
	{
		return values.get(position).getId();
	}

	/**
	 * Inflates against parent without attaching, since the ListView attaches the returned row
	 * itself.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.select_service_row, parent, false);
		TextView textView = rowView.findViewById(R.id.serviceName);

		textView.setText(values.get(position).getName());

		return rowView;
	}





	private String getCountryName(String countryCode){

		// An empty language with the code as region makes getDisplayCountry return the country's
		// name in the default locale.
		Locale loc = new Locale("", countryCode);
		return loc.getDisplayCountry().trim();
	}

	/**
	 * Offsets each uppercase ASCII letter from 'A' into the regional indicator range starting at
	 * U+1F1E6; for example 'D' becomes U+1F1E9. The code must have at least two characters, or
	 * codePointAt throws StringIndexOutOfBoundsException.
	 */
	private String localeToEmoji(Locale locale) {
		String countryCode = locale.getCountry();
		int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
		int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
		return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
	}
}
