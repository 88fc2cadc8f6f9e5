/*
 * Builds the row or column of menu buttons and positions it for the current orientation.
 * createItems fills itemData, and createItemViews turns the enabled entries into MenuItems ordered
 * by parentIndex. scheduleLayout posts layoutRunnable, which keeps reposting itself every 10 ms
 * until the main layout has a width. It then computes the sizes in layoutMenu and attaches and
 * positions each item. It also rebuilds the slider group when needed. selectedIndex holds the
 * selected item's itemId, or 0 when none is selected, and is shared with MenuItem.select.
 */
package com.tormezo.astrology.Interfaces;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart.TimeAdjustPanel;
import com.tormezo.astrology.slider.SliderManager;

import java.util.ArrayList;

public class MainMenu extends ButtonFactory {
   /**
    * Holds an itemId rather than a list position. activateSelected converts it by subtracting one.
    */
   public static int selectedIndex = 0;
   /**
    * Indexed by AppGlobals.layoutMode in layoutMenu, so layoutMode must be between 0 and 3.
    */
   protected static int[] logoIds = new int[]{R.drawable.logo_1, R.drawable.logo_2, R.drawable.logo_3, R.drawable.logo_4};
   public ArrayList<MenuItem> items;
   ArrayList<MenuItemData> itemData;
   public int itemHeight;
   public int itemWidth;
   public int menuWidth;
   public int panelHeight;
   public int menuX;
   public int menuY;
   public int innerWidth;
   public int innerHeight;
   public ImageButton menuButton;
   /**
    * True from scheduleLayout until layoutRunnable has finished a full layout pass.
    */
   public static boolean layoutPending = false;
   Handler handler = new Handler();
   // Retries until the main layout has been measured, then lays out the menu
   Runnable layoutRunnable = new Runnable() {
      @Override
      public void run() {
         // A width of 0 means the layout has not been measured yet. Removing the callback before
         // reposting keeps only one retry queued.
         if(AppGlobals.mainLayout.getWidth() == 0) {
            handler.removeCallbacks(layoutRunnable);
            handler.postDelayed(layoutRunnable, 10L);
         } else {
            layoutMenu();
            for(int i = 0; i < items.size(); ++i) {
               MenuItem item = items.get(i);
               // Attaches each item only once. Adding views that already have a parent would throw
               // an IllegalStateException.
               if(!item.attached) {
                  item.attachTo(AppGlobals.mainLayout);
               }

               item.layoutItem(i);
               item.updatePanelVisibility();
            }

            int orient = AppGlobals.mainActivity.getResources().getConfiguration().orientation;
            // The slider group is rebuilt only when the orientation differs from lastOrientation
            // or the group was never laid out. The initial -100 matches no orientation. Without a
            // current group there is nothing to rebuild yet.
            if(SliderManager.currentGroup != null && (lastOrientation != orient || !SliderManager.currentGroup.expanded)) {
               SliderManager.currentGroup.arrangeForOrientation();
               SliderManager.currentGroup.refreshAll();
               SliderManager.currentGroup.layoutItems();
               SliderManager.currentGroup.expanded = true;
               lastOrientation = orient;
            }

            layoutPending = false;
         }
      }
   };
   public int lastOrientation = -100;

   public MainMenu() {
      super(1);
      // createItems must run first because createItemViews reads itemData.
      this.createItems();
      this.createItemViews();
   }

   @Override
   public void scheduleLayout() {
      super.scheduleLayout();
      layoutPending = true;
      // Removing the pending callback first means several calls within 10 ms lead to a single
      // layout pass.
      this.handler.removeCallbacks(this.layoutRunnable);
      this.handler.postDelayed(this.layoutRunnable, 10L);
   }

   /**
    * Matches the button by reference. The matching item is selected and every other item is
    * deselected. TimeAdjustPanel is reset only when a match was found and its selectedIndex is not
    * -1.
    */
   public void selectButton(ImageButton button) {
      boolean selected = false;

      for(int i = 0; i < this.items.size(); ++i) {
         MenuItem item = this.items.get(i);
         if(item.button == button) {
            item.select(true);
            selected = true;
         } else {
            item.select(false);
         }
      }

      if(selected && TimeAdjustPanel.selectedIndex != -1) {
         TimeAdjustPanel.reset();
      }

   }

   public void setItemsVisible(boolean visible) {
      for(int i = 0; i < this.items.size(); ++i) {
         this.items.get(i).button.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

      this.menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * An opacity of 1 shows the logo fully; any other value, including 0, makes the image fully
    * transparent.
    */
   public void setButtonAlpha(int opacity) {
      if(opacity != 1) {
         AppGlobals.mainMenu.menuButton.setImageAlpha(0);
      } else {
         AppGlobals.mainMenu.menuButton.setImageAlpha(255);
      }

   }

   /**
    * Linear search by itemId; returns null when no item matches.
    */
   public MenuItem findItemById(int id) {
      for(int i = 0; i < this.items.size(); ++i) {
         MenuItem menuItem = this.items.get(i);
         if(menuItem.itemId == id) {
            return menuItem;
         }
      }

      return null;
   }

   public void createItems() {
      this.itemData = new ArrayList<>();
      this.itemData.add(new MenuItemData(1, R.drawable.menu_start2, true, 0));
      this.itemData.add(new MenuItemData(2, R.drawable.menu_book7, true, 1));
      this.itemData.add(new MenuItemData(3, R.drawable.menu_dynamic, true, 2));
      this.itemData.add(new MenuItemData(4, R.drawable.menu_math2, true, 3));
      this.itemData.add(new MenuItemData(5, R.drawable.menu_settings2, true, 4));
      this.itemData.add(new MenuItemData(6, R.drawable.menu_share, true, 5));
   }

   /**
    * Position k in items holds the first enabled entry whose parentIndex is k, and a position with
    * no such entry is skipped. activateSelected indexes items by itemId minus one, so ids and
    * positions must stay in step.
    */
   public void createItemViews() {
      this.items = new ArrayList<>();

      for(int i = 0; i < this.itemData.size(); ++i) {
         for(int j = 0; j < this.itemData.size(); ++j) {
            MenuItemData data = this.itemData.get(j);
            if(data.parentIndex == i && data.enabled) {
               this.items.add(new MenuItem(data.itemId, data.iconRes));
               break;
            }
         }
      }

      this.menuButton = new ImageButton(AppGlobals.appContext);
      // A fully transparent background leaves only the logo image visible.
      this.menuButton.setBackgroundColor(Color.argb(0, 255, 255, 255));
   }

   public void selectItemById(int id) {
      boolean selected = false;

      for(int i = 0; i < this.items.size(); ++i) {
         MenuItem item = this.items.get(i);
         if(item.itemId == id) {
            item.select(true);
            selected = true;
         } else {
            item.select(false);
         }
      }

      // Unlike selectButton, a match always resets TimeAdjustPanel. With no match, every item is
      // left deselected and selectedIndex is set to 0.
      if(selected) {
         TimeAdjustPanel.reset();
      } else {
         selectedIndex = 0;
      }

   }

   public void layoutMenu() {
      DisplayScale.updateDimensions();
      float screenW = DisplayScale.screenWidth, screenH = DisplayScale.screenHeight;
      int orientation = AppGlobals.mainActivity.getResources().getConfiguration().orientation;
      // Example in portrait at 1080x1920 with 6 items: the width is 180, the height is capped to
      // 0.08*1920 = 153, and menuY = 1767.
      if(orientation == Configuration.ORIENTATION_PORTRAIT) {
         float minDim = Math.min(screenW, screenH);
         float maxDim = Math.max(screenW, screenH);
         this.menuWidth = (int)minDim;
         this.itemWidth = (int)(minDim / (float)this.items.size());
         this.itemHeight = this.itemWidth;
         int maxItemSize = (int)(DisplayScale.ratioMax * maxDim * DisplayScale.scale);
         if(this.itemHeight > maxItemSize) {
            this.itemHeight = maxItemSize;
         }

         this.panelHeight = this.itemHeight;
         this.menuX = 0;
         this.menuY = (int)(maxDim - (float)this.panelHeight);
      } else {
         // Landscape example at 1920x1080 with 6 items and scale 1.0: panelHeight is 1080 and
         // itemHeight is 180. The width is capped to 153, and menuX is 1767, which puts a vertical
         // bar on the right edge.
         float maxDim = Math.max(screenW, screenH);
         float minDim = Math.min(screenW, screenH);
         this.panelHeight = (int)minDim;
         this.itemHeight = (int)(minDim / (float)this.items.size());
         this.itemWidth = this.itemHeight;
         int maxItemSize = (int)(DisplayScale.ratioMax * maxDim * DisplayScale.scale);
         if(this.itemWidth > maxItemSize) {
            this.itemWidth = maxItemSize;
         }

         this.menuWidth = this.itemWidth;
         this.menuY = 0;
         this.menuX = (int)(maxDim - (float)this.itemWidth);
      }

      int innerMin;
      int innerMax;
      if(orientation == Configuration.ORIENTATION_PORTRAIT) {
         innerMin = Math.min(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
         innerMax = Math.max(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
      } else {
         innerMin = Math.min(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
         innerMax = Math.min(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
      }

      // Four stroke units are taken off each inner dimension.
      this.innerWidth = (int)((float)innerMin - DisplayScale.strokeUnit * 4.0F);
      this.innerHeight = (int)((float)innerMax - DisplayScale.strokeUnit * 4.0F);
      float minDim = Math.min(screenW, screenH);
      // The logo is a quarter of the shorter side wide, with its height a fixed fraction of that
      // width. It sits at the top, ending at the shorter side's width. Example: with a 1080
      // shorter side it is 270 wide with a left margin of 810.
      int logoW = (int)(minDim / 4.0F);
      int logoH = (int)((float)logoW * 0.36254296F);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoW, logoH);
      params.leftMargin = (int)(minDim - (float)logoW);
      params.topMargin = 0;
      this.menuButton.setLayoutParams(params);
      Drawable drawable = AppGlobals.appContext.getResources().getDrawable(logoIds[AppGlobals.layoutMode]);
      this.menuButton.setImageDrawable(drawable);
      this.menuButton.setPadding(0, 0, 0, 0);
      this.menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
      AppGlobals.mainActivity.hideSystemUi();
   }

   public void activateSelected() {
      // Converts the stored itemId into a list position. This assumes item ids 1 to 6 sit at
      // positions 0 to 5.
      if(selectedIndex != 0) {
         this.items.get(selectedIndex - 1).updatePanelVisibility();
         AppGlobals.mainActivity.hideSystemUi();
      }

   }
}
