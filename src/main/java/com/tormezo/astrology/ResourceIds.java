/*
 * Each array holds a single attribute id, so a value read through obtainStyledAttributes with
 * either array always sits at index 0.
 */
package com.tormezo.astrology;

/**
 * Attribute sets that FlowLayout reads; attribute 0 of each is the platform's gravity and
 * layout_gravity.
 */
public class ResourceIds {

	public static class Styleable {
		public static final int[] FlowLayout = { android.R.attr.gravity };
		public static final int[] FlowLayout_Layout = { android.R.attr.layout_gravity };
	}
}
