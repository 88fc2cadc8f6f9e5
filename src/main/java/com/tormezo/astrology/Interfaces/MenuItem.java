/*
 * One menu entry: an icon button, a content panel and an overlay, all added to the main layout by
 * attachTo. The button's selected state drives everything. select sets it, then layoutItem resizes
 * the button and updatePanelVisibility shows or hides the panel and overlay. When the item is
 * selected, activate fills the panel according to itemId. MainMenu.selectedIndex is updated here
 * so the menu knows which item is active.
 */
package com.tormezo.astrology.Interfaces;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.chart.ChartManager;
import com.tormezo.astrology.chart.ChartScreen;
import com.tormezo.astrology.chart.EntryToolbar;
import com.tormezo.astrology.chart.TimeAdjustPanel;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.ChartSettings;

public class MenuItem{
     ImageButton button;
     private int iconRes;
     public ScrollView scroll;
     /**
      * Only index 0 is created in the constructor, so panelIndex must stay 0 for the panel lookups
      * to work.
      */
     public FlowLayout[] panels = new FlowLayout[2];
     FlowLayout overlay;
     public int itemId;
     private int slotIndex;
     /**
      * Set by attachTo; MainMenu checks it so the views are added to the layout only once.
      */
     boolean attached = false;
     public int panelIndex = 0;
     int spare = 0;
     int inset = 0;
     int offset = 0;
     int animStep;
     int extra = 0;

     MenuItem(int itemId, int iconId) {
          this.itemId = itemId;
          this.iconRes = iconId;
          this.button = new ImageButton(AppGlobals.appContext);
          overlay = new FlowLayout(AppGlobals.appContext);
          this.button.setImageResource(iconId);
          this.button.setScaleType(ImageView.ScaleType.FIT_CENTER);
          this.scroll = new ScrollView(AppGlobals.appContext);

          for(int i = 0; i < 1; ++i) {
               this.panels[i] = new FlowLayout(AppGlobals.appContext);
               this.panels[i].needsReposition = true;
               this.panels[i].setClickable(true);
               // -2 is WRAP_CONTENT for both dimensions. The panel and overlay start hidden and
               // become visible only when the item is selected.
               RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
               this.panels[i].setLayoutParams(params);
               this.panels[i].setBackgroundResource(AppGlobals.chartStyle.panelBackground);
               this.panels[i].setVisibility(View.GONE);
               this.overlay.setVisibility(View.GONE);
               overlay.setAlpha(0.0F);
          }

     }

     /**
      * Clears the toolbar's rewriting flag, sets mode 100 and cancels any queued blink callbacks.
      */
     public static void resetPanel() {
          EntryToolbar.rewriting = false;
          EntryToolbar.setMode(100);
          EntryToolbar.handler.removeCallbacks(EntryToolbar.blinkRunnable);
     }

     /**
      * The panel and overlay follow the button's selected state. When the item is selected, the
      * overlay is set back to transparent and animStep to 0.
      */
     void updatePanelVisibility() {
          this.panels[this.panelIndex].setVisibility(this.button.isSelected()?View.VISIBLE:View.GONE);
          this.overlay.setVisibility(this.button.isSelected()?View.VISIBLE:View.GONE);
          if(this.button.isSelected()) {
               this.panels[this.panelIndex].invalidate();
               this.overlay.setAlpha(0.0F);
               this.animStep = 0;
          }

     }

     // Places the button in the menu bar; -1 reuses the last slot
     void layoutItem(int index) {
          // Example in portrait with itemWidth 180: index 2 gives a left margin of 360. A selected
          // button is taller by one stroke and starts one stroke higher, so its bottom edge stays
          // put. The extra bottom padding keeps the icon in the same place.
          if(index != -1) {
               this.slotIndex = index;
          } else {
               index = this.slotIndex;
          }

          int orientation = AppGlobals.mainActivity.getResources().getConfiguration().orientation;
          int strokePx = (int)DisplayScale.strokeUnit;
          this.panels[0].setPadding(strokePx, strokePx, strokePx, strokePx);
          RelativeLayout.LayoutParams params;
          int padSize;
          if(orientation == Configuration.ORIENTATION_PORTRAIT) {
               padSize = (int)((float)AppGlobals.mainMenu.itemHeight / 5.0F);
               int width = AppGlobals.mainMenu.itemWidth;
               int height = AppGlobals.mainMenu.itemHeight + (this.button.isSelected()?strokePx:0);
               params = new RelativeLayout.LayoutParams(width, height);
               params.leftMargin = AppGlobals.mainMenu.itemWidth * index;
               params.topMargin = AppGlobals.mainMenu.menuY - (this.button.isSelected()?strokePx:0);
               int bg = AppGlobals.chartStyle.bottomTabBackground;
               this.button.setBackgroundResource(bg);
               int bottom = padSize + (this.button.isSelected()?strokePx:0);
               this.button.setPadding(padSize, padSize, padSize, bottom);
          } else {
               padSize = (int)((float)AppGlobals.mainMenu.itemWidth / 5.0F);
               int width = AppGlobals.mainMenu.itemWidth + (this.button.isSelected()?strokePx:0);
               int height = AppGlobals.mainMenu.itemHeight;
               params = new RelativeLayout.LayoutParams(width, height);
               params.leftMargin = AppGlobals.mainMenu.menuX - (this.button.isSelected()?strokePx:0);
               // Index 0 sits at the bottom of the side bar. Example: with panelHeight 1080 and
               // itemHeight 180, index 0 has a top margin of 900. A selected button grows to the
               // left by one stroke.
               params.topMargin = AppGlobals.mainMenu.panelHeight - (index + 1) * AppGlobals.mainMenu.itemHeight;
               int bg = AppGlobals.chartStyle.sideTabBackground;
               this.button.setBackgroundResource(bg);
               int right = padSize + (this.button.isSelected()?strokePx:0);
               this.button.setPadding(padSize, padSize, right, padSize);
          }

          this.button.setLayoutParams(params);
          // The listener is replaced on every layout. Clicking a selected button deselects only
          // this item. Clicking an unselected one goes through MainMenu.selectButton, which also
          // deselects the others.
          this.button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                    if(view.isSelected()) {
                         MenuItem.this.select(false);
                    } else {
                         AppGlobals.mainMenu.selectButton((ImageButton)view);
                    }
               }
          });
     }

     /**
      * The children are added in this order, so the overlay is drawn above the panel and the
      * button. A second call would fail because the views would already have a parent.
      */
     void attachTo(RelativeLayout layout) {
          layout.addView(this.button);
          layout.addView(this.panels[0]);
          layout.addView(this.overlay);
          this.attached = true;
     }

     /**
      * The entry toolbar is reset when any item other than 2 is selected, or when item 2 is
      * deselected. setSelected must come before layoutItem and updatePanelVisibility, because both
      * read isSelected. layoutItem(-1) reuses the slot stored by the last menu layout.
      */
     void select(boolean select) {
         if (select) {
            MainMenu.selectedIndex = itemId;
            if (itemId != 2) {
               resetPanel();
            }
         } else {
            if (MainMenu.selectedIndex == itemId) {
               MainMenu.selectedIndex = 0;
            }
            if (itemId == 2) {
               resetPanel();
            }
         }
         button.setSelected(select);
         layoutItem(-1);
         updatePanelVisibility();
         if (select) {
            activate();
         }
     }

     void activate() {
          // Ids 1, 3 and 6 fill this item's panel. Ids 2, 4 and 5 call into other components, and
          // any other id does nothing.
          switch(this.itemId) {
          case 1:
               ChartScreen.render(this.panels[this.panelIndex]);
               break;
          case 2:
               ChartManager.entryToolbar.handleEntry(-1, -1, true);
               break;
          case 3:
               TimeAdjustPanel.buildPanel(this.panels[this.panelIndex]);
               break;
          case 4:
               ChartConfig.view.drawChart(-1);
               break;
          case 5:
               ChartSettings.settingsView.onItemSelected(-1);
               break;
          case 6:
               ShareHelper.showMenu(this.panels[this.panelIndex], -1);
               break;
          default:
               break;
          }

     }
}
