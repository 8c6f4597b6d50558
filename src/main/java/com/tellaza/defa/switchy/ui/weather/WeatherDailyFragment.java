/*
 * Fragment showing one forecast day: the weekday and long date, plus up to four temperature and
 * symbol slots. onCreate picks the day's periods from the SwitchyDashboardActivity forecast using
 * the dayIndex argument, and falls back to an empty list. onCreateView inflates the layout,
 * collects the four slot views and fills them from those periods. setDay and
 * setTemperatureAndSymbol use the views found in onCreateView, so they work only after it has run.
 */
package com.tellaza.defa.switchy.ui.weather;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalsavo.link.model.weather.Day;
import com.zalsavo.link.model.weather.Period;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherDailyFragment extends Fragment {

	public TextView txtWeatherDay;
	public TextView txtWeatherMonth;
	public ArrayList<TextView> temperatures;
	public ArrayList<ImageView> symbols;
	public int[] tempIds;
	public int[] symbolIds;
	public List<Period> periods;
	public int dayIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dayIndex argument is required; WeatherPagerAdapter supplies the page index here, so
		// page 3 reads forecast day 3.
		dayIndex = getArguments().getInt("dayIndex");

		FragmentActivity activity = getActivity();
		if (activity instanceof SwitchyDashboardActivity) {
			WeatherForecast forecast = ((SwitchyDashboardActivity) activity).getForecast();
			if (forecast != null && forecast.getDays() != null
					&& forecast.getDays().get(dayIndex) != null) {
				periods = ((Day) forecast.getDays().get(dayIndex)).getPeriods();
			} else {
				// With no forecast or no day list, the page gets an empty period list, which
				// onCreateView then turns into a null view.
				periods = new ArrayList<Period>();
			}
		} else {
			periods = new ArrayList<Period>();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_status_cont, container, false);
		LinearLayout ticker = (LinearLayout) view.findViewById(R.id.ticker);
		ticker.addView(new WeatherScale(getActivity()));

		txtWeatherDay = (TextView) view.findViewById(R.id.txt_day_weather);
		txtWeatherMonth = (TextView) view.findViewById(R.id.txt_weather_month);

		tempIds = new int[] { R.id.txt_temp_1, R.id.txt_temp_2, R.id.txt_temp_3,
				R.id.txt_temp_4 };
		temperatures = new ArrayList<TextView>();
		for (int tempId : tempIds) {
			temperatures.add((TextView) view.findViewById(tempId));
		}

		symbolIds = new int[] { R.id.img_weather_1, R.id.img_weather_2, R.id.img_weather_3,
				R.id.img_weather_4 };
		symbols = new ArrayList<ImageView>();
		for (int symbolId : symbolIds) {
			symbols.add((ImageView) view.findViewById(symbolId));
		}
		// An empty period list makes get(0) throw IndexOutOfBoundsException; that exception, or a
		// NullPointerException while filling the slots, makes the method return null instead of
		// the inflated view.
		try {
			setDay(periods.get(0).getFrom());
			for (int i = 0; i < periods.size(); i++) {
				setTemperatureAndSymbol(i, periods.get(i).getTemperature(), periods
						.get(i).getImageName());
			}
		} catch (NullPointerException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		return view;
	}

	public void setDay(Date date) {
		String dayOfTheWeek = new SimpleDateFormat("EEEE").format(date);
		// Capitalises only the first character of the default locale's weekday name, so "monday"
		// becomes "Monday".
		String dayOfTheWeekUpperCase = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);
		txtWeatherDay.setText(dayOfTheWeekUpperCase);
		txtWeatherMonth.setText(DateFormat.getDateInstance(DateFormat.LONG).format(date));
	}

	public void setTemperatureAndSymbol(int index, int temperature, String imageName) {
		// Indices beyond the four slots are ignored, so a day with six periods fills only the
		// first four.
		if (index < temperatures.size() && index < symbols.size()) {
			temperatures.get(index).setText(temperature + "\u00b0C");
			// Zero and below get the fixed highlight color; other values keep the color from the
			// layout.
			if (temperature <= 0) {
				temperatures.get(index).setTextColor(Color.parseColor("#40A3FF"));
			}
			symbols.get(index).setImageResource(WeatherPanelUtils.getWeatherSymbol(imageName));
		}
	}
}
