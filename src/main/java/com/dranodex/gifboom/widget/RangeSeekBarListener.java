package com.dranodex.gifboom.widget;

/**
 * Told the selected range of a RangeSeekBar when the user lets go of a thumb.
 */
public interface RangeSeekBarListener<T> {

	public void onValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
}
