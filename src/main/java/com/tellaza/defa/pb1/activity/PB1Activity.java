/*
 * Narrows the base activity's unit to a PB1Unit and returns null when the unit is of another type.
 */
package com.tellaza.defa.pb1.activity;

import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.activity.BaseActivity;

public class PB1Activity extends BaseActivity {

	@Override
	public PB1Unit getUnit() {
		try {
			return (PB1Unit) super.getUnit();
		} catch (ClassCastException e) {
			return null;
		}
	}

}
