/*
 * Holds one filter choice's id and button drawables, and turns that id into a GPU filter object on
 * request. The id is a string resource id; createFilter maps each known id to a curves-based,
 * color-grade or grayscale filter and falls back to a pass-through filter, building a fresh
 * instance on every call.
 */
package com.dranodex.gifboom.gl;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.gl.filter.ColorGradeFilter;
import com.dranodex.gifboom.gl.filter.FilterEffect;
import com.dranodex.gifboom.gl.filter.GrayscaleFilter;
import com.dranodex.gifboom.gl.filter.PassThroughFilter;
import com.dranodex.gifboom.gl.filter.RgbCurvesFilter;

 class FilterFactory {
	 final  GifPreviewGLActivity activity;
	/**
	 * String resource id naming the filter; createFilter switches on this value.
	 */
	int filterId;
	int option1;
	int option2;
	int option3;
	/**
	 * Backgrounds of the filter's button: option1 when not selected, option2 when selected.
	 */
	int defaultDrawableId;
	int selectedDrawableId;

	
	
	public FilterFactory(GifPreviewGLActivity activity, int filterId, int defaultDrawableId,
			int selectedDrawableId, int option3) {
		super();
		this.activity = activity;
		this.filterId = filterId;
		this.option1 = defaultDrawableId;
		this.option2 = selectedDrawableId;
		this.option3 = option3;
		this.defaultDrawableId = defaultDrawableId;
		this.selectedDrawableId = selectedDrawableId;
	}

	/**
	 * Returns a new filter object on each call and never null, since any unmatched id reaches the
	 * default branch.
	 */
	public FilterEffect createFilter(){
		FilterEffect filter = null;
		switch (filterId) {
        case  R.string.filter_rome:
        	// Seven of the nine named ids use RgbCurvesFilter and differ only in the raw curve
        	// resource passed in.
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.curves_rome);
            break;
        case R.string.filter_moscow:
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.curves_toaster);
            break;
        case R.string.filter_paris:
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.curves_fogyblue);
            break;
        case R.string.filter_havana:
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.curves_redscale);
            break;
        case R.string.filter_berlin:
    		filter = new ColorGradeFilter(App.getAppContext());
            break;
        case R.string.filter_tokyo:
        	filter = new GrayscaleFilter(App.getAppContext());
            break;
        case R.string.filter_london:
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.curves_trains);
            break;
        case R.string.filter_sydney:
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.curves_country);
            break;
        case R.string.filter_rio:
        	filter = new RgbCurvesFilter(App.getAppContext(), R.raw.mix01);
            break;
        default:
        	// Any id not listed above gets the unmodified pass-through filter.
        	filter = new PassThroughFilter(App.getAppContext());
        	break;
        }
		return filter;
	}
}
