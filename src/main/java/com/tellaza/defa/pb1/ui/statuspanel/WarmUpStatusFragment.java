/*
 * Shows the warm-up status card: cable plugged state, inside and outside temperatures, car name
 * and registration, the next pickup day and time, and whether warm-up is active. The unit is taken
 * from the host PB1Activity in onViewCreated. onResume refills the data-bound views only while
 * that unit exists and reports online.
 */
package com.tellaza.defa.pb1.ui.statuspanel;

import com.tellaza.defa.pb1.utility.PickupTimeUtility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1HeatingSetting;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.services.IPB1Service;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.R;
import com.tellaza.defa.databinding.FragmentCarStatusPanelBinding;
import com.tellaza.defa.pb1.activity.PB1Activity;

import java.util.Date;

public class WarmUpStatusFragment extends Fragment {

    private PB1Unit unit;
    private FragmentCarStatusPanelBinding binding;
    /**
     * Temperatures below this are shown as "--" instead of a number.
     */
    private static final Double INVALID_TEMPERATURE_LIMIT = -200d;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_car_status_panel, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unit is fixed at view creation; a resume refreshes the card only while the unit
        // reports online.
        if (unit != null && unit.isOnline()) {
            // A null mains flag counts as unplugged.
            if (Boolean.TRUE.equals(unit.getPB1Service().getMainsConnected())) {
                binding.cablePlugged.setVisibility(View.VISIBLE);
                binding.cableUnplugged.setVisibility(View.GONE);
                binding.cable.setText(R.string.plugged_in);
            } else {
                binding.cablePlugged.setVisibility(View.GONE);
                binding.cableUnplugged.setVisibility(View.VISIBLE);
                binding.cable.setText(R.string.unplugged);
            }
            Double interiorTemperature = unit.getPB1Service().getInteriorTemperature();

            // For example, -250 gives "--" and 21.6 gives "22", each with the degree symbol
            // appended. The thermometer icon is low at or below zero, so -250 also shows the low
            // icon.
            String interiorTemperaturestr = interiorTemperature < INVALID_TEMPERATURE_LIMIT ? "--" : String.format("%.0f", interiorTemperature);
            binding.insideTemp.setText(interiorTemperaturestr + getString(R.string.symbol_degree));
            binding.interiorTempImg.setBackgroundResource((interiorTemperature <= 0) ? R.drawable.therm_low : R.drawable.therm_full);
            Double outsideTemperature = unit.getPB1Service().getExteriorTemperature();
            String outsideTemperatureStr = outsideTemperature < INVALID_TEMPERATURE_LIMIT ? "--" : String.format("%.0f", outsideTemperature);
            binding.outsideTemp.setText(outsideTemperatureStr + getString(R.string.symbol_degree));
            binding.outsideTempImg.setBackgroundResource((outsideTemperature <= 0) ? R.drawable.therm_low : R.drawable.therm_full);
            String alias = unit.getUnitService().getUnitInfo().getAlias();
            String id = unit.getUnitService().getUnitInfo().getUnitId().toString();
            String registrationNumber = unit.getUnitService().getUnitInfo().getRegistrationNumber();

            // Same fallback as the security panel: the alias, then the unit id, and otherwise the
            // previous text is kept.
            if (alias != null && !alias.equals("")) {
                binding.tvCarAlias.setText(alias);
            } else if (id != null && !id.equals("")) {
                binding.tvCarAlias.setText(id);
            }
            if (registrationNumber != null && !registrationNumber.equals("")) {
                binding.carRegNo.setVisibility(View.VISIBLE);
                binding.carRegNo.setText(registrationNumber);

            } else {
                binding.carRegNo.setVisibility(View.INVISIBLE);
            }

            // The next pickup relative to now; null hides the day and time and shows the no-pickup
            // text.
            PickupTime nextPickupTime = unit.getPB1Service().getNextPickupTime(new Date());

            boolean havePickUpTime = nextPickupTime != null;
            binding.noNextPickup.setVisibility(havePickUpTime ? View.INVISIBLE : View.VISIBLE);
            binding.nextPickupDay.setVisibility(havePickUpTime ? View.VISIBLE : View.INVISIBLE);
            binding.nextPickupTime.setVisibility(havePickUpTime ? View.VISIBLE : View.INVISIBLE);

            if (havePickUpTime) {
                CalendarDay nextPickupDay = unit.getPB1Service().getNextPickupDay(new Date(), nextPickupTime);
                String[] dayNames = getResources().getStringArray(R.array.week_days);
                // The week_days array is indexed by the day's getNumber(), so its order must match
                // those numbers.
                binding.nextPickupDay.setText(dayNames[nextPickupDay.getNumber()]);
                binding.nextPickupTime.setText(PickupTimeUtility.getTime(getActivity(), nextPickupTime));
            }

            IPB1Service service = unit.getPB1Service();

            boolean warmupActive = service.getWarmupActiveTimer() > 0;
            boolean pickUpTimeAdded = service.getNextPickupTime(new Date()) != null;
            // The details appear only when warm-up is not running, the switch is on TIMER and a
            // next pickup exists; warmupStatus shows whenever the warm-up timer is above zero.
            boolean heatingSwitchSetPickUp = service.getHeatingSetting().equals(PB1HeatingSetting.TIMER);
            binding.nextPickUpDetails.setVisibility(!warmupActive && heatingSwitchSetPickUp && pickUpTimeAdded ? View.VISIBLE : View.INVISIBLE);
            binding.warmupStatus.setVisibility(warmupActive ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cached once here; onResume relies on it already being set when it runs.
        unit = ((PB1Activity) getActivity()).getUnit();
    }
}
