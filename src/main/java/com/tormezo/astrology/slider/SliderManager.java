/*
 * Holds the groups and the current selection as static state shared with every SliderItem.
 * initGroups builds groupCount type-1 groups in mainLayout, selects the first, then loads d0 and
 * d1 through ChartManager. selectGroup needs an index below groupCount.
 */
package com.tormezo.astrology.slider;

import android.view.View;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.chart.ChartManager;

import java.util.ArrayList;

public class SliderManager {
	/************************************************************************/
	public static ArrayList<SliderGroup>	groups;
	public static SliderGroup				currentGroup;
	public static int						currentIndex;
	/**
	 * Read by SliderItem as well: with 1, the side-0 item gets no swipe listener.
	 */
	public static int						groupCount = 1;

	/************************************************************************/
	public SliderManager() {
		// Each construction rebuilds the static groups list.
		initGroups();
	}
	
	/************************************************************************/
	public static void initGroups() {
		/********************************************************************/
		groups = new ArrayList<SliderGroup>();
		
	    // groupCount must be set before this runs, since it decides how many groups are made.
	    for (int a = 0; a < groupCount; a++) {
	    	groups.add(new SliderGroup(1, AppGlobals.mainLayout));
	    }
		
	    selectGroup(0);
	    
		ChartManager.loadItem("d0");
		ChartManager.loadItem("d1");
	}
	
	/************************************************************************/
	public static void selectGroup(int index) {
		/********************************************************************/
		currentIndex = index;
		currentGroup = groups.get(index);
		
		for (int a = 0; a < groupCount; a++) {
			SliderGroup group = groups.get(a);
			
			// Items of the other groups are GONE, so they take no layout space.
			if (a == index) {
				//----------------------------------------------------------------------------
				for (int b = 0; b < group.items.size(); b++) {
					SliderItem sliderItem = group.items.get(b);
					sliderItem.view.setVisibility(View.VISIBLE);
				}
				//----------------------------------------------------------------------------
			} else {
				//----------------------------------------------------------------------------
				for (int b = 0; b < group.items.size(); b++) {
					SliderItem sliderItem = group.items.get(b);
					sliderItem.view.setVisibility(View.GONE);
				}
				//----------------------------------------------------------------------------				
			}			
		}
	}
}
