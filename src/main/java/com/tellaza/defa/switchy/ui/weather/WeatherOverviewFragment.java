/*
 * First page of the weather pager. It shows the unit's alias, place and inside and outside
 * temperatures, plus the current forecast temperature and symbol. onViewCreated looks up all views
 * and starts with the forecast data hidden. onResume then fills the views by calling
 * updateOverview with the activity's unit and updateForcast with its forecast. Both update methods
 * are public and are also reached through WeatherPagerAdapter. The hosting activity must be a
 * SwitchyDashboardActivity, because onResume casts it.
 */
package com.tellaza.defa.switchy.ui.weather;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.model.weather.Day;
import com.zalsavo.link.model.weather.Period;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.tellaza.defa.utility.Dialog;

import java.util.List;

public class WeatherOverviewFragment extends Fragment {


    public TextView txtWeatherPlace;
    public TextView txtWeatherTemp;
    public ImageView imgWeatherClimate;
    public RelativeLayout weatherDataUnavailable;
    public RelativeLayout weatherDataAvailable;
    public ProgressBar progressBar;

    public ImageView insideTemperatureIcon;
    public ImageView outsideTemperatureIcon;

    public TextView txtInsideTemperature;
    public TextView txtOutsideTemperature;

    public RelativeLayout outsideTemperatureLayout;

    public TextView txtAlias;

    /**
     * Captured from txtWeatherTemp on the first successful forecast update. A later non-negative
     * temperature can then restore the original colors after a negative one set the highlight
     * color.
     */
    private ColorStateList defaultWeatherTempColors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.weather_status_main, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unit details are filled first, then the forecast; both are read from the activity again
        // on every resume, so returning to the page shows current data.
        updateOverview(((SwitchyDashboardActivity) getActivity()).getUnit());
        updateForcast(((SwitchyDashboardActivity) getActivity()).getForecast());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        txtWeatherPlace = (TextView) view.findViewById(R.id.txt_weather_place);

        txtInsideTemperature = (TextView) view.findViewById(R.id.inside_temperature_switchy);
        txtOutsideTemperature = (TextView) view.findViewById(R.id.outside_temperature_switchy);

        outsideTemperatureIcon = (ImageView) view.findViewById(R.id.outside_temperature_switchy_image);
        outsideTemperatureLayout = (RelativeLayout) view.findViewById(R.id.outside_temperature_layout);

        txtAlias = (TextView) view.findViewById(R.id.txt_alias_switchy);

        insideTemperatureIcon = (ImageView) view.findViewById(R.id.inside_temperature_switchy_image);
        txtWeatherTemp = (TextView) view.findViewById(R.id.tv_tempr_weather);
        imgWeatherClimate = (ImageView) view.findViewById(R.id.iv_climate_weather);

        LinearLayout weatherLayout = (LinearLayout) view.findViewById(R.id.weather_switchy_right_data);
        weatherDataAvailable = (RelativeLayout) view.findViewById(R.id.switchy_weather_data_available);
        weatherDataUnavailable = (RelativeLayout) view.findViewById(R.id.switchy_weather_data_unavailable);
        progressBar = (ProgressBar) view.findViewById(R.id.weather_loading);
        // The progress bar and the data block both start hidden, and nothing forecast-related
        // shows until updateForcast picks a state; the error block keeps whatever visibility the
        // layout gives it.
        progressBar.setVisibility(View.GONE);

        setWeatherDataVisible(false);

        View txtWeatherTLE = view.findViewById(R.id.txt_weather_tle);
        txtWeatherTLE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the forecast credits text in a dialog with a null title.
                Dialog.showAlertDialog(getActivity(), null, getResources().getString(R.string.forecast_credits));
            }
        });
    }


    public void setWeatherDataVisible(boolean visible) {
        if (visible) {
            weatherDataAvailable.setVisibility(View.VISIBLE);
        } else {
            weatherDataAvailable.setVisibility(View.GONE);
        }

    }

    public void setWeatherErrorVisible(boolean visible) {
        if (visible) {
            weatherDataUnavailable.setVisibility(View.VISIBLE);
        } else {
            weatherDataUnavailable.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of three displays from the forecast state. FAILED shows the error block, and
     * LOADING hides the data and shows the progress bar while leaving the error block as it was.
     * Any other state shows the first period of the first day. A null forecast leaves everything
     * unchanged.
     */
    public void updateForcast(WeatherForecast forecast) {
        if (forecast == null) {
            return;
        }

        if (forecast.getState() == WeatherForecast.WeatherForecastState.FAILED) {
            progressBar.setVisibility(View.GONE);
            setWeatherDataVisible(false);
            setWeatherErrorVisible(true);

        } else if (forecast.getState() == WeatherForecast.WeatherForecastState.LOADING) {
            setWeatherDataVisible(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            List<Day> days = forecast.getDays();
            setWeatherDataVisible(true);
            setWeatherErrorVisible(false);

            // Any exception while reading the first period, such as an empty day or period list,
            // switches to the error block and hides the data block again.
            try {
                Period currentWeather = (Period) days.get(0).getPeriods().get(0);

                int temperature = currentWeather.getTemperature();

                if (txtWeatherTemp != null) {
                    if (defaultWeatherTempColors == null) {
                        defaultWeatherTempColors = txtWeatherTemp.getTextColors();
                    }
                    txtWeatherTemp.setText(temperature + "\u00b0");

                    // Only strictly negative values get the highlight color here, whereas the
                    // daily pages also highlight 0 degrees.
                    if (temperature < 0) {
                        txtWeatherTemp.setTextColor(Color.parseColor("#40A3FF"));
                    } else {
                        txtWeatherTemp.setTextColor(defaultWeatherTempColors);
                    }
                }
                String imageName = currentWeather.getImageName();
                if (imgWeatherClimate != null) {
                    imgWeatherClimate.setImageResource(WeatherPanelUtils.getWeatherSymbol(imageName));
                }
            } catch (Exception e) {

                setWeatherErrorVisible(true);
                setWeatherDataVisible(false);

            }
        }



    }


    /**
     * Fills the alias, place and temperature views from the unit, and a null unit changes nothing.
     * Each view is checked for null before use, so a call before onViewCreated reads the unit but
     * changes no view.
     */
    public void updateOverview(SwitchyUnit unit) {
        if (unit == null) {
            return;
        }
        String unitAlias = unit.getUnitService().getUnitInfo().getAlias();
        if (txtAlias != null) {
            txtAlias.setText(unitAlias);
        }

        String place = unit.getUnitService().getUnitInfo().getPlace();
        if (txtWeatherPlace != null) {
            txtWeatherPlace.setText(place);
        }

        List<Zone> zones = unit.getSwitchyService().getZones();

        if (zones != null) {
            if (zones.size() > 0) {
                // Only the first zone is shown; an empty or null zone list leaves the inside
                // temperature text and icon as they were.
                Zone zone = zones.get(0);

                int insideTemperature = zone.getTemperature();

                // A reading of exactly -327 is skipped, which leaves the previous inside text and
                // icon visibility untouched.
                if (insideTemperature != -327) {

                    if (txtInsideTemperature != null) {
                        txtInsideTemperature.setText(insideTemperature + "\u00b0");
                    }
                    if (insideTemperatureIcon != null) {
                        insideTemperatureIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        Double outsideTemperature = unit.getSwitchyService().getOutsideTemperature();

        // A null outside temperature hides the whole outside block; any value shows it.
        if (outsideTemperature == null) {
            if (outsideTemperatureLayout != null) {
                outsideTemperatureLayout.setVisibility(View.GONE);
            }
        } else {

            if (outsideTemperatureLayout != null) {
                outsideTemperatureLayout.setVisibility(View.VISIBLE);
            }

            // Math.round rounds halves up, so 2.5 shows as 3 and -2.5 shows as -2; the long result
            // is then narrowed to int.
            int roundedOutsideTemperature = Long.valueOf(Math.round(outsideTemperature)).intValue();

            if (txtOutsideTemperature != null) {
                txtOutsideTemperature.setText(roundedOutsideTemperature + "\u00b0");
            }

            if (outsideTemperatureIcon != null) {
                // Only values above zero after rounding get the sun icon, so 0.4 rounds to 0 and
                // shows the snowflake.
                outsideTemperatureIcon.setImageResource(roundedOutsideTemperature > 0 ? R.drawable.outside_temp_sun : R.drawable.outside_temp_snowflake);
            }
        }
    }

}
