/*
 * Builds one group of slider items, each paired with a new ChartRenderer, in a given layout, and
 * sizes the items for the current orientation. Item 0 holds the side-0 renderer and the rest hold
 * side-1 renderers that share its chartObjects. arrangeForOrientation only sets each item's box,
 * so layoutItems must run afterwards to push the boxes into the views. The remaining methods pass
 * pause, resume and refresh on to every renderer.
 */
package com.tormezo.astrology.slider;

import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.DisplayScale;
import com.tormezo.astrology.chart2.ChartRenderer;

import java.util.ArrayList;

public class SliderGroup {
	/**
	 * Renderers in the same order as items, so panels.get(i) was attached to items.get(i).
	 */
	public ArrayList<ChartRenderer> panels;
	public boolean	expanded = false;
		
	ArrayList<SliderItem>		items;
	/**
	 * visibleCount side-0 items come first, then itemCount side-1 items.
	 */
	int					visibleCount;
	int 				itemCount;
	int					type;
	RelativeLayout		container;
	

	/************************************************************************/
	public SliderGroup(int groupType, RelativeLayout containerView) {
		/********************************************************************/
        type = groupType;
        container = containerView;
		
        // Type 0 gives 1 + 3 = 4 items and type 1 gives 2; any other type creates none, and
        // arrangeForOrientation then leaves nothing sized.
        if (type == 0) {
        	visibleCount = 1;
        	itemCount = 3;
        } else if (type == 1)  {
    		visibleCount = 1;
    		itemCount = 1;        	
        }
        
        items = new ArrayList<SliderItem>();
        panels = new ArrayList<ChartRenderer>();
		
        for (int a = 0; a < visibleCount; a++) {
			ChartRenderer panel = new ChartRenderer(0, 101, null);
			panels.add(panel);
			SliderItem sliderItem = new SliderItem(0, SliderGroup.this);
			items.add(sliderItem);
		
			panel.attach(sliderItem);
		}
        

        for (int a = 0; a < itemCount; a++) {
			// Built after the first loop because each side-1 renderer takes
			// panels.get(0).chartObjects.
			ChartRenderer panel = new ChartRenderer(1, 200+a, panels.get(0).chartObjects);
			panels.add(panel);
			SliderItem sliderItem = new SliderItem(1, SliderGroup.this);
			items.add(sliderItem);
		
			panel.attach(sliderItem);
		}

		// When the container is mainLayout, the button comes after the item views in child order
		// and so draws above them.
		AppGlobals.mainLayout.addView(AppGlobals.mainMenu.menuButton);
    }
	
    /************************************************************************/
    public void layoutItems() {
    	/********************************************************************/
    	for (int a = 0; a < items.size(); a++) {
    		SliderItem sliderItem = items.get(a);    		
    		sliderItem.applyLayout();
    	}
    }
    
    /************************************************************************/
    public void resumeAll() {
    	/********************************************************************/
    	for (int a = 0; a < panels.size(); a++) {
    		ChartRenderer panel = panels.get(a);
			panel.relayout();    		
    	}
    }

    /************************************************************************/
    public void pauseAll() {
    	/********************************************************************/
    	for (int a = 0; a < panels.size(); a++) {
    		ChartRenderer panel = panels.get(a);
			panel.invalidateView();
    	}
    }
    
    /************************************************************************/
    public void refreshAll() {
    	/********************************************************************/
    	for (int a = 0; a < panels.size(); a++) {
    		ChartRenderer panel = panels.get(a);
			panel.relayout();
    	}
    }
    
	/************************************************************************/
	public void arrangeForOrientation() {
		/********************************************************************/
		float screenWidth = DisplayScale.screenWidth;
        // Taking min and max of the two sides gives the short and long side whichever way the
        // screen reports them.
        float screenHeight = DisplayScale.screenHeight;
        int orientation = AppGlobals.mainActivity.getResources().getConfiguration().orientation;
        
        //-----------------------------------------------------------------------------------------
        if (type == 0) {
	        //-------------------------------------------------------------------------------------
	        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	//---------------------------------------------------------------------------------
	        	float displayWidth = (float) Math.min(screenWidth, screenHeight);
	            // Portrait type 0: a square of the short side on top and three equal columns below
	            // it, filling the rest of the height less the menu's item height. On a 1080x1920
	            // screen with a 160 menu item, the square is 1080x1080 and the columns are 360x680
	            // at x 0, 360 and 720, y 1080.
	            float displayHeight = (float) Math.max(screenWidth, screenHeight) - AppGlobals.mainMenu.itemHeight;
	            
		        SliderItem section0 = items.get(0);
		        SliderItem section1 = items.get(1);
		        SliderItem section2 = items.get(2);
		        // items.get(3) relies on the four items that type 0 builds.
		        SliderItem section3 = items.get(3);
		        
		        section0.baseX = 0;
		        section0.baseY = 0;
		        section0.width = displayWidth;
		        section0.height = displayWidth;

		        section1.baseY = section0.baseY + section0.height;
		        section2.baseY = section1.baseY;
		        section3.baseY = section1.baseY;

		        section1.width = displayWidth/3;
		        section2.width = section1.width;
		        section3.width = section1.width;

		        section1.height = displayHeight - section0.height;
		        section2.height = section1.height;
		        section3.height = section1.height;
		        
		        section1.baseX = 0;
		        section2.baseX = section1.baseX+section1.width;
		        section3.baseX = section2.baseX+section2.width;
	        } else {
	        	//---------------------------------------------------------------------------------
	        	float displayWidth = (float) Math.max(screenWidth, screenHeight);
	            // Landscape type 0: the menu's item width comes off the long side, the square of
	            // the short side goes left, and three rows each a third of the height fill the
	            // strip to its right. On 1920x1080 with a 120 menu item, the rows are 840x360 at x
	            // 1080, y 0, 360 and 720.
	            float displayHeight = (float) Math.min(screenWidth, screenHeight);
                displayWidth -= AppGlobals.mainMenu.itemWidth;
   
		        SliderItem section0 = items.get(0);
		        SliderItem section1 = items.get(1);
		        SliderItem section2 = items.get(2);
		        SliderItem section3 = items.get(3);
		        
		        section0.baseX = 0;
		        section0.baseY = 0;
		        section0.width = displayHeight;
		        section0.height = displayHeight;

		        section1.baseY = 0;
		        section2.baseY = displayHeight/3;
		        section3.baseY = 2*displayHeight/3;
		        section1.width = displayWidth-displayHeight;
		        section2.width = section1.width;
		        section3.width = section1.width;

		        section1.height = displayHeight/3;
		        section2.height = section1.height;
		        section3.height = section1.height;
		        
		        section1.baseX = displayHeight;
		        section2.baseX = displayHeight;
		        section3.baseX = displayHeight;
	        }
	        //----------------------------------------------------------------------------------------	        
        } else if (type == 1) {	
	        //----------------------------------------------------------------------------------------
	        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	//---------------------------------------------------------------------------------
	        	float displayWidth = (float) Math.min(screenWidth, screenHeight);
	            // Portrait type 1: the square on top and one full-width item filling the height
	            // below it.
	            float displayHeight = (float) Math.max(screenWidth, screenHeight) - AppGlobals.mainMenu.itemHeight;

		        SliderItem section0 = items.get(0);
		        SliderItem section1 = items.get(1);
    
		        section0.baseX = 0;
		        section0.baseY = 0;
		        section0.width = displayWidth;
		        section0.height = displayWidth;

		        section1.baseY = section0.baseY + section0.height;
		        section1.width = displayWidth;
		        section1.height = displayHeight - section0.height;
		        section1.baseX = 0;
	        } else {
	        	//---------------------------------------------------------------------------------
	        	float displayWidth = (float) Math.max(screenWidth, screenHeight);
	            // Landscape type 1: the square on the left and one full-height item in the strip
	            // to its right, narrowed by the menu's item width.
	            float displayHeight = (float) Math.min(screenWidth, screenHeight);
	            displayWidth -= AppGlobals.mainMenu.itemWidth;
	            
		        SliderItem section0 = items.get(0);
		        SliderItem section1 = items.get(1);
    
		        section0.baseX = 0;
		        section0.baseY = 0;
		        section0.width = displayHeight;
		        section0.height = displayHeight;

		        section1.baseY = 0;
		        section1.width = displayWidth-displayHeight;
		        section1.height = displayHeight;

		        section1.baseX = displayHeight;
	        }
        }
    }
}
