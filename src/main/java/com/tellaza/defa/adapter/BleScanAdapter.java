/*
 * Pages through Bluetooth devices found by a scan in a ViewPager, one page per device. addDevice
 * inserts new devices or refreshes the detection time of known ones. updateDeviceList drops
 * entries not refreshed within seven seconds, so a caller calls both repeatedly while scanning.
 * Taps on a page's device icon go to the OnBleClickListener without saying which device was
 * tapped.
 */
package com.tellaza.defa.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellaza.defa.R;
import com.tellaza.defa.model.DeviceViewData;
import com.tellaza.defa.utility.OnBleClickListener;

import java.util.ArrayList;
import java.util.Date;

public class BleScanAdapter extends PagerAdapter implements View.OnClickListener{

    public ArrayList<DeviceViewData> devices =  new ArrayList<>();
    public LayoutInflater inflater;
    public OnBleClickListener listener;

    public BleScanAdapter(Context context,OnBleClickListener list) {
        listener=list;
        inflater = LayoutInflater.from(context);
    }

    public void addDevice(String name, String address,String number) {
        Log.d("BleScannerAdapter"," adding device " +address+" devicename "+name+" serialNumber "+number );
    	// Devices reported without a name are ignored entirely.
    	if((name !=null)){
    		if(name.contains("DEFA Bluetooth Hub")){
    			name="Bluetooth Hub";
    		}
    		// When the list already holds an equal entry (by DeviceViewData.equals), this new
    		// object only serves as a lookup key, and only the stored entry's detection time is
    		// refreshed.
    		DeviceViewData newDevice=new DeviceViewData(address, 1);
    		newDevice.name=name;
    		newDevice.serialNumber=number;
    		if(devices.contains(newDevice)){
    			Date date = new Date();
    			int index=devices.indexOf(newDevice);
    			devices.get(index).detectedDate=date;
    		}else{
    			devices.add(newDevice);
    		}
            notifyDataSetChanged();
    	}
    }

    /**
     * Detaching the adapter first makes the ViewPager drop its existing pages, and reattaching
     * rebuilds it from the now empty list.
     */
    public void clear(ViewPager view) {
        view.setAdapter(null);
        devices.clear();
        notifyDataSetChanged();
        view.setAdapter(this);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return devices.size();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root from instantiateItem must be a LinearLayout for this cast to succeed.
        container.removeView((LinearLayout) object);
    }
    @Override
    public int getItemPosition(Object object) {
        int index = devices.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position){
    	// The page is inflated without attaching, so the root can be added to the container
    	// explicitly. That same root is returned as the page key that isViewFromObject compares
    	// against.
    	ViewDataBinding bind= DataBindingUtil.inflate(inflater,R.layout.item_ble_scanning,container,false);
    	View root = bind.getRoot();
    	bind.setVariable(11, devices.get(position));
    	bind.executePendingBindings();
    	root.findViewById(R.id.deviceIcon).setOnClickListener(this);
    	container.addView(root);
        return root;
    }

	@Override
	public void onClick(View v) {
		listener.onBleClick();

	}

	public boolean updateDeviceList() {
		Date date = new Date();
		boolean retValue = false;
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for(int index=devices.size()-1;index>=0;index--){
			Date itemdate=devices.get(index).detectedDate;
			long diff = (int)date.getTime() - (int)itemdate.getTime();
			// diff/1000 is integer division before rounding. So 6999 ms gives 6 seconds and the
			// entry stays, while 7000 ms gives 7 and it is removed.
			int seconds = Math.round(diff/1000);
			if(seconds>=7){
				devices.remove(index);
				retValue= true;
			}
		}
		notifyDataSetChanged();
		return retValue;
	}
}
