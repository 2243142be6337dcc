/*
 * An immutable pair of a font's display name and asset path; getPath and getAssetPath return the
 * same string.
 */
package com.dranodex.gifboom.util;

/**
 * A caption font: its display name and its file under assets, e.g. "fonts/Impact.ttf".
 */
public class FontEntry {

	private final String name;
	private final String path;

	public FontEntry(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getAssetPath() {
		return path;
	}
}
