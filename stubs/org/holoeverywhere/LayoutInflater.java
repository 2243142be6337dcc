// Stands in for HoloEverywhere's LayoutInflater (library not served): the subset the app calls.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout inflater that resolves the tag names remapped with remapHard, and bare tag names like
 * the platform's phone inflater.
 */
public class LayoutInflater extends android.view.LayoutInflater {
	private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app." };
	private static final Map<String, String> REMAP = new HashMap<String, String>();

	public static void remapHard(String name, String className) {
		REMAP.put(name, className);
	}

	public static LayoutInflater from(Context context) {
		Object inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater instanceof LayoutInflater) {
			return (LayoutInflater) inflater;
		}
		return new LayoutInflater((android.view.LayoutInflater) inflater, context);
	}

	public LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
		if (!(original instanceof LayoutInflater)) {
			setFactory2(new RemapFactory());
		}
	}

	/**
	 * Creates the remapped tags. Other tags go to the context when it is a factory, as a support
	 * FragmentActivity sets itself on a plain inflater (for its fragment tags).
	 */
	private class RemapFactory implements Factory2 {
		@Override
		public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
			String className = REMAP.get(name);
			if (className != null) {
				try {
					return createView(viewContext, className, null, attrs);
				} catch (ClassNotFoundException e) {
					throw new InflateException(className, e);
				}
			}
			return getContext() instanceof Factory
					? ((Factory) getContext()).onCreateView(name, viewContext, attrs) : null;
		}

		@Override
		public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
			return onCreateView(null, name, viewContext, attrs);
		}
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater(this, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : PREFIXES) {
			try {
				return createView(name, prefix, attrs);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return super.onCreateView(name, attrs);
	}
}
