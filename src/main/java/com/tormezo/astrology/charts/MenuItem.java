/*
 * Builds a tree of menu entries and renders one node of it at a time into a flow layout as
 * buttons, for four modes: settings, chart, table and astro sets. The two constructors attach each
 * new item to its parent, found by id through findById, and build an HTML path from the ancestor
 * titles. showList looks up the requested node and writes a heading. It then shows either a row of
 * child buttons for folder types or a type-specific editor: numbered options, house systems, orb
 * presets, aspect degrees or planet toggles. Click handlers write the chosen value into
 * ChartSettings or preferences, then mark the panels of SliderManager.currentGroup dirty and
 * invalidate them so the charts redraw. Static fields carry state between calls: the last node
 * shown per mode, the container, and the button lists that handlers re-select.
 */
package com.tormezo.astrology.charts;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.DisplayScale;
import com.tormezo.astrology.Interfaces.FlowLayout;
import com.tormezo.astrology.Interfaces.MessageDialog;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart.ChartManager;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.chart2.ChartTables;
import com.tormezo.astrology.slider.SliderManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A node of the menu tree; its type code picks the button icon when it is listed as a child, and
 * the editor showList builds when it is opened.
 */
public class MenuItem{
	
	/**
	 * path holds the ancestor titles joined by <br>; a non-empty path makes showList print a
	 * heading and add back buttons.
	 */
	public String title, key, path = "";
	public int parentId;
	/**
	 * type and priority stay -1 until a constructor sets type; examplesFlag 1 gives a folder
	 * button the examples icon.
	 */
	public int examplesFlag = 0, itemId, type = -1, priority = -1;
	public ArrayList<MenuItem> children;
	
	/**
	 * Set by findById to the list that directly holds the item it found, which for a nested item
	 * is a children list, not the top-level list.
	 */
	public static ArrayList<MenuItem> rootItems;
	
	/**
	 * Twelve sign drawables, indexed directly by signData.signIndex for type 11 entries.
	 */
	public static int[] signIcons = {R.drawable.sign_1, R.drawable.sign_2, R.drawable.sign_3, R.drawable.sign_4, R.drawable.sign_5, R.drawable.sign_6, R.drawable.sign_7, R.drawable.sign_8, R.drawable.sign_9, R.drawable.sign_10, R.drawable.sign_11, R.drawable.sign_12};
	
	/**
	 * Ten folder drawables; a folder with signIndex 1 to 10 uses folderIcons[signIndex - 1], so
	 * signIndex 3 gives folder_3.
	 */
	public static int[] folderIcons = {R.drawable.folder_1, R.drawable.folder_2, R.drawable.folder_3, R.drawable.folder_4, R.drawable.folder_5, R.drawable.folder_6, R.drawable.folder_7, R.drawable.folder_8, R.drawable.folder_9, R.drawable.folder_10};
	
	/**
	 * With folderItems, a pair of parallel lists that showList rebuilds on each folder render;
	 * each gets the button and item of every type 11 child, in the same order.
	 */
	public static ArrayList<Button> folderButtons;
	public static ArrayList<MenuItem> folderItems;
	
	/**
	 * Buttons of the list now on screen; click handlers read these statics to move the selection,
	 * so a later render replaces the set they update.
	 */
	static ArrayList<Button> currentButtons, optionButtons;
	
	/**
	 * The container passed to the most recent showList call.
	 */
	public static com.tormezo.astrology.Interfaces.FlowLayout currentContainer;
	
	/**
	 * Entry data for database items; a signIndex of 1 to 10 makes showList label the button with
	 * shortName and use a numbered folder icon.
	 */
	public ChartData signData;
	public String shortName;
	public int signIndex;
	
	/**
	 * Id of the most recently constructed item; each constructor overwrites it.
	 */
	public static int currentId = 0;
	
	/**
	 * Mode codes passed as itemType; they also index lastSelected, so they must stay below its
	 * length of 5.
	 */
	public static int modeSettings = 1, modeChart = 2, modeTable = 3, modeAstroSets = 4;

/*
types:
1, 4 -- folder
3 -- number list
6 -- do, 7 -- save, 9 -- new, 10 -- edit
11 -- db
12 -- planets
13 -- degree
14 -- presets
15 -- option list
17 -- setting list
18 -- data view planet
19 -- db loose
20 -- тарифы
21 -- свяжитесь с нами
22 -- новости             */ 


	public static int[] lastSelected = {0, 0, 0, 0, 0};
	/**
	 * Type of the previous child during the folder loop; a type 11 child that follows a type 4
	 * child starts a new line.
	 */
	public static int lastFolderType = 0;
	
	//init
	public MenuItem(){}
	
	//from resources
	public MenuItem(ArrayList<MenuItem> dataSet, int _parentId, int _type, int _itemId){
		parentId = _parentId;
		type = _type;
		itemId = _itemId;
		currentId = _itemId;
		// Title and key are both looked up from the item id.
		title = AppGlobals.getResourceLabel(_itemId);
		key = AppGlobals.getResourceShortName(_itemId);
		children = new ArrayList<MenuItem>();
		// A parent id of -1 makes this a top-level item; otherwise the parent must already be in
		// the tree, so items are built parents first.
		if(_parentId == -1) dataSet.add(this);
		else{
			MenuItem parent = findById(dataSet, _parentId);
			// The path grows by one title per level: a child of top-level Charts gets Charts, and
			// its own child gets Charts<br>Family. A parent path of one character or less counts
			// as empty.
			path = (parent.path.length() <= 1 ? "" : parent.path + "<br>") + parent.title;
			parent.children.add(this);	
		}
	}
	//user added
	public MenuItem(ArrayList<MenuItem> dataSet, int _parentId, int _type, String _title, int _itemId){
		parentId = _parentId;
		type = _type;
		// An id of 0 asks for a new id: the stored counter lastDbID, 10 when unset, is incremented
		// and saved, so the first new item gets 11.
		if(_itemId == 0){
			//increment last id
			_itemId = AppGlobals.getIntPref("lastDbID", 10) + 1;
			AppGlobals.putIntPref("lastDbID", _itemId);
		}
		currentId = _itemId;
		itemId = _itemId;
		title = _title;
		if((_title.length() == 0 ? " " : _title).equals("База данных")){
		}
		// The key of a user item is its id as text, so id 11 gives key "11".
		key = _itemId + "";
		children = new ArrayList<MenuItem>();
		if(_parentId == -1) dataSet.add(this);
		else{
			MenuItem parent = findById(dataSet, _parentId);
			// Unlike the resource constructor, a missing parent leaves the item detached, with an
			// empty path.
			if(parent != null){
				// An empty or fixed database title becomes a single space, so a child gets the
				// path " ". showList treats that one-character path as top level: no ancestor
				// line, and only the start icon on the back button.
				if(parent.title.length() == 0) parent.title = " ";
				if(parent.title.equals("База данных")) parent.title = " ";
				path = (parent.path.length() <= 1 ? "" : parent.path + "<br>") + parent.title;
				parent.children.add(this);	
			}
		}
		// Type 19 entries are stored as type 11; their title is split on '|' and handed to
		// ChartManager.parseItem to fill in the entry data.
		if(_type == 19){
			this.type = 11;
			String[] match = this.title.split("\\|");
			ChartManager.parseItem(this, match);
		}
	}
	
	/**
	 * Depth-first search by itemId over the list and all its descendants; returns the first match,
	 * or null if there is none.
	 */
	public static MenuItem findById(ArrayList<MenuItem> dataSet, int currentId){
		MenuItem currentItem = null;
		for(int i = 0; i < dataSet.size(); i++){
			currentItem = dataSet.get(i);
			if(currentItem.itemId == currentId){
				rootItems = dataSet;
				return currentItem;
			}else{
				// A missed subtree sets currentItem to null, so a miss on the last element makes
				// the method return null rather than that element.
				currentItem = findById(currentItem.children, currentId);
				if(currentItem != null){
					break;
				}
			}
		}
		return currentItem;
	}
	
	/**
	 * Depth-first search by key, like findById but without setting rootItems; returns null when no
	 * key matches.
	 */
	public static MenuItem findByKey(ArrayList<MenuItem> dataSet, String currentKey){
		MenuItem currentItem = null;
		for(int i = 0; i < dataSet.size(); i++){
			currentItem = dataSet.get(i);
			if(currentItem.key.equals(currentKey)){
				break;
			}else{
				currentItem = findByKey(currentItem.children, currentKey);
				if(currentItem != null){
					break;
				}
			}
		}
		return currentItem;
	}
	
	/**
	 * Attaches a handler that opens an id in the screen of the given mode. An _id of -1 means the
	 * id is read from the button's Integer tag, and any other value is sent as is. mark reaches
	 * only chart and table modes, and an unknown mode leaves the button without a handler.
	 */
	public static void bindClick(final int itemType, Button currentButton, final int _id, final boolean mark){
		if(itemType == modeSettings){
			currentButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChartSettings.settingsView.onItemSelected((_id == -1 ? (Integer)v.getTag() : _id));
				}
			});
		}else if(itemType == modeChart){
			currentButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChartManager.entryToolbar.handleEntry(ChartManager.entryToolbar.MODE_BROWSE, (_id == -1 ? (Integer)v.getTag() : _id), mark);
				}
			});
		}else if(itemType == modeTable){
			currentButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChartManager.entryToolbar.handleEntry(ChartManager.entryToolbar.MODE_NEW, (_id == -1 ? (Integer)v.getTag() : _id), mark);
				}
			});
		}
		else if(itemType == modeAstroSets){
			currentButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChartConfig.view.drawChart((_id == -1 ? (Integer)v.getTag() : _id));
				}
			});
		}
	}
	
	/**
	 * Renders the node after clearing the container.
	 */
	public static void show(int itemType, com.tormezo.astrology.Interfaces.FlowLayout currentContainer, ArrayList<MenuItem> dataSet, int currentId){
		showList(itemType, currentContainer, dataSet, currentId, true);
	}
	
	/**
	 * With clear false, the node is appended after the views already in the container.
	 */
	public static void showList(int itemType, com.tormezo.astrology.Interfaces.FlowLayout currentContainer, ArrayList<MenuItem> dataSet, int currentId, boolean clear){
		if(clear) currentContainer.removeAllViews();
		MenuItem.currentContainer = currentContainer;
		// Panel 0 of the current group supplies the viewMode used for button colours and the chart
		// used to mark the selected entry.
		com.tormezo.astrology.chart2.ChartRenderer currentView = SliderManager.currentGroup.panels.get(0);
		// The fallback ids below rely on lastSelected being 0 when nothing has been shown in a
		// mode.
		if(currentId == -1){
			// An id of -1 means reopen the last item shown in this mode, or the mode's root
			// (minItemId for chart and table) when nothing was recorded.
			if(itemType == modeSettings) currentId = (lastSelected[itemType] == 0 ? R.string.settings__ : lastSelected[itemType]);
			else if(itemType == modeAstroSets) currentId = (lastSelected[itemType] == 0 ? R.string.astrosets__ : lastSelected[itemType]);
			else if(itemType == modeChart || itemType == modeTable) currentId = (lastSelected[itemType] == 0 ? ChartManager.minItemId : lastSelected[itemType]);
		}
		// Table mode also stores the id as chart mode's last item, so switching to chart mode
		// reopens the same node.
		if(itemType == modeTable) lastSelected[modeChart] = currentId;
		
		com.tormezo.astrology.Interfaces.FlowLayout controlPanel = ButtonFactory.addScrollSection(currentContainer, currentContainer);
		
		MenuItem currentItem = findById(dataSet, currentId);
		// Types 20 to 22 open other pages, so they are not remembered; reopening the mode returns
		// to the previous node instead.
		if(currentItem.type != 20 && currentItem.type != 21 && currentItem.type != 22){
			lastSelected[itemType] = currentId;
		}
		// After the lookup, dataSet refers to the list that holds currentItem.
		dataSet = rootItems;
		
		String title = "";
		// The heading is the ancestor path followed by » and the item title in a larger size; with
		// a one-character path, such as " ", only the title is shown.
		if(currentItem.path != ""){
			if(currentItem.path.length() > 1) title = currentItem.path + " »<br>";
			title += "<big><big>" + currentItem.title + "</big></big>";
			int s = (int)com.tormezo.astrology.Interfaces.DisplayScale.strokeUnit;
			ButtonFactory.addText(controlPanel, title, (int)com.tormezo.astrology.Interfaces.DisplayScale.spacing, s, 0, s, (int)(s*0.5f));
		}
		ButtonFactory.addNewLine(controlPanel);
		// In chart and table modes the children list is sorted in place with the shared
		// EntryComparator, created on first use; settings and astro sets keep the order in which
		// items were built.
		if(currentItem.type == 1 || currentItem.type == 4){
			if(itemType == modeSettings || itemType == modeAstroSets){
				
			}else{
				if(com.tormezo.astrology.chart.EntryToolbar.sorter == null) com.tormezo.astrology.chart.EntryToolbar.sorter = new com.tormezo.astrology.chart.EntryToolbar.EntryComparator();
				Collections.sort(currentItem.children, com.tormezo.astrology.chart.EntryToolbar.sorter);
			}
			ArrayList<MenuItem> dataChildren = currentItem.children;
			Button currentButton;
			
			// These are reset on each render so the 4-to-11 line break starts fresh and the folder
			// lists hold only this folder's entries.
			lastFolderType = 0;
			folderButtons = new ArrayList<Button>();
			folderItems = new ArrayList<MenuItem>();
			
			for(int i = 0; i < dataChildren.size(); i++){
				MenuItem currentChild = dataChildren.get(i);
				if(lastFolderType == 4 && currentChild.type == 11){
					ButtonFactory.addNewLine(controlPanel);
				}
				lastFolderType = currentChild.type;
				currentButton = new Button(AppGlobals.appContext);
				ButtonFactory.styleButton(controlPanel, currentButton);
				currentButton.setTag(currentChild.itemId);
				// Children with signIndex 1 to 10 are labelled with shortName; the text then
				// passes through formatResourceText with the child's key.
				String buttonText = (currentChild.signIndex > 0 && currentChild.signIndex <= 10 ? currentChild.shortName : currentChild.title); 
				buttonText = AppGlobals.formatResourceText(currentChild.key, buttonText);
				if(currentChild.type == 15){
				}else if(currentChild.type == 14){
				}
				// Type 4 folders and database entries use palette colour 9 in view mode 1 and
				// colour 0 otherwise.
				if(currentChild.type == 4 || currentChild.type == 11 || currentChild.type == 19){
					boolean dark = (currentView.viewMode == 1 ? true : false);
					currentButton.setTextColor(AppGlobals.palette[dark ? 9 : 0]);
				}
				Drawable icon;
				// The icon is chosen by child type; type 8 gets none and any type not listed gets
				// the settings icon.
				if((currentChild.type == 1 || currentChild.type == 4)){
					if(currentChild.examplesFlag == 1){
						icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_examples);
					}else{
						if(currentChild.signIndex > 0 && currentChild.signIndex <= 10){
							icon = AppGlobals.appContext.getResources().getDrawable(folderIcons[currentChild.signIndex - 1]);
						}else{
							icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_folder1);
						}
					}
				}else if(currentChild.type == 6){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_do);
				}else if(currentChild.type == 7){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_save);
				}else if(currentChild.type == 8){
					icon = null;
				}else if(currentChild.type == 9){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_new);
				}else if(currentChild.type == 10){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_edit);
				}else if(currentChild.type == 11){
					// A signIndex of -1 marks entry data that is not computed yet, so ensureLoaded
					// runs before signIndex is used to index signIcons.
					if(currentChild.signData.signIndex == -1){
						currentChild.signData.ensureLoaded();
					}
					icon = AppGlobals.appContext.getResources().getDrawable(signIcons[currentChild.signData.signIndex]);
					// Database buttons are labelled from describeEntry rather than from the title.
					buttonText = AppGlobals.wrapParentheses(com.tormezo.astrology.chart.EntryToolbar.describeEntry(currentChild, 1));
					//check for selection
					selectIfMatches(currentView, currentChild, currentButton);
					// Buttons and items are added in step, so the same index refers to the same
					// entry in both lists.
					folderButtons.add(currentButton);
					folderItems.add(currentChild);
				}else if(currentChild.type == 20){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_tariffs);
				}else if(currentChild.type == 21){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_contacts);
				}else if(currentChild.type == 22){
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_news);
				}else{
					icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_settings);
				}
				
				// The icon is drawn as a square of marginUnit pixels, separated from the text by
				// strokeUnit.
				if(icon != null){
					int unit = (int)com.tormezo.astrology.Interfaces.DisplayScale.marginUnit;
					icon.setBounds(0, 0, unit, unit);
					currentButton.setCompoundDrawablePadding((int) com.tormezo.astrology.Interfaces.DisplayScale.strokeUnit);
					currentButton.setCompoundDrawables(icon, null, null, null);
				}
				currentButton.setText(Html.fromHtml(buttonText));
				currentButton.setGravity(Gravity.LEFT);
				// The tag holds the child's id and bindClick gets -1, so the click opens whatever
				// id the tag holds.
				bindClick(itemType, currentButton, -1, false);
				// A key ending in 0_ starts a new line before its button. indexOf finds the first
				// 0_, so a key with an earlier 0_ does not match. A one-character key does match,
				// because -1 equals its length minus 2.
				if(currentChild.key.indexOf("0_") == currentChild.key.length() - 2){
					ButtonFactory.addNewLine(controlPanel);
				}
				controlPanel.addView(currentButton);
			}	
		}else if(currentItem.type == 3){
			//number list
			showSettingOptions(itemType, currentItem, controlPanel);
		}else if(currentItem.type == 12){
			//planets list
			showPlanetToggles(currentItem.type, currentItem, controlPanel);
		}else if(currentItem.type == 18){
			//astrosets planets list
			showPlanetToggles(currentItem.type, currentItem, controlPanel);
		}else if(currentItem.type == 13){
			//degree list
			showDegreeToggles(currentItem.type, currentItem, controlPanel);
		}else if(currentItem.type == 14){
			//presets
			showPresetList(currentItem.type, currentItem, controlPanel);
		}else if(currentItem.type == 15){
			//option list
			showOptionList(currentItem.type, currentItem, controlPanel);
		}else if(currentItem.type == 17){
			//setting list
			showNumberedList(itemType, currentItem, controlPanel);
		}
		else if(currentItem.type == 20){
			//тарифы
			TariffPage.showTariffs();
		}
		else if(currentItem.type == 21){
			//свяжитесь с нами
			TariffPage.showPage(2);
		}
		else if(currentItem.type == 22){
			//новости
			AppGlobals.mainMenu.selectItemById(-1);
			// Type 22 builds no controls here and hands over to the main activity's content view.
			AppGlobals.mainActivity.showContent();
		}
		// Any item with a path gets back buttons; top-level items have an empty path and get none.
		if(currentItem.path != ""){
			com.tormezo.astrology.Interfaces.ButtonFactory.addNewLine(controlPanel);
			showBackButton(itemType, currentItem, currentContainer);
		}
	}
	
	/**
	 * Shows one button per entry of the string-array resource named after the key plus List. The
	 * selected button is the index stored in the ChartSettings field matched to the key, and a key
	 * with no match selects 0.
	 */
	public static void showNumberedList(int itemType, MenuItem currentItem, FlowLayout controlPanel) {
		int selectedIndex = 0;
		final String key = currentItem.key;
		if(key.equals("chartDegHouses")) selectedIndex = ChartSettings.degreeFormat;
		else if(key.equals("chartDirection")) selectedIndex = ChartSettings.direction;
		else if(key.equals("chartDegPlanets")) selectedIndex = ChartSettings.signFormat;
		else if(key.equals("chartTable1Houses")) selectedIndex = ChartSettings.countMode;
		else if(key.equals("chartPlanetLines")) selectedIndex = ChartSettings.angleIndex;
		else if(key.equals("chartRaisingAspects")) selectedIndex = ChartSettings.aspectLineStyle;
		else if(key.equals("chartHousesColors")) selectedIndex = ChartSettings.aspectMode;
		else if(key.equals("chartSignsColors")) selectedIndex = ChartSettings.ringMode;
		else if(key.equals("chartTablesColors")) selectedIndex = ChartSettings.displayMode;
		else if(key.equals("chartAspectsColors")) selectedIndex = ChartSettings.colorIndex;
		else if(key.equals("elemColors")) selectedIndex = ChartSettings.paletteIndex;
		else if(key.equals("backImg")) selectedIndex = ChartSettings.backgroundIndex;
		else if(key.equals("rounding")) selectedIndex = ChartSettings.roundingMode;
		else if(key.equals("directionMode")) selectedIndex = ChartSettings.directionMode;
		// chartDegHouses shares the chartDegPlanets list, so both read the array
		// chartDegPlanetsList.
		String keyTemp = (key.equals("chartDegHouses") ? "chartDegPlanets" : key) + "List";
		// getIdentifier returns 0 for an unknown name and getStringArray then throws, so every key
		// that reaches this method needs a matching array.
		int listId = AppGlobals.mainActivity.getResources().getIdentifier(keyTemp, "array", AppGlobals.mainActivity.getPackageName());
		
		String[] numList = AppGlobals.mainActivity.getResources().getStringArray(listId);
		
		Button currentButton;
		currentButtons = new ArrayList<Button>();
		for(int i = 0; i < numList.length; i++){
			currentButton = new Button(AppGlobals.appContext);
			if(i == selectedIndex) currentButton.setSelected(true);
			// The tag is index:key, for example 2:rounding, so the handler gets both values from
			// the view.
			currentButton.setTag(i + ":" + currentItem.key);
			ButtonFactory.styleButton(controlPanel, currentButton);
			currentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler saves the index under the key and reloads ChartSettings from
					// preferences. It then applies the side effects through the item that has the
					// same key in ChartSettings.items.
					String[] tag = ((String)v.getTag()).split(":");
					int value = Integer.parseInt(tag[0]);
					String key = tag[1];
					AppGlobals.putIntPref(key, value);
					ChartSettings.load();
					applySetting(findByKey(ChartSettings.items, key), value);
					// Selection moves on the static currentButtons, which is this list only while
					// no other list has been rendered since.
					for(int i = 0; i < currentButtons.size(); i++){
						currentButtons.get(i).setSelected(i == value);
					}
				}
			});
			currentButton.setText(numList[i]);
			currentButtons.add(currentButton);
			controlPanel.addView(currentButton);
		}
	}
	
	/**
	 * Adds scope buttons for setting row index: global, local to this chart type, and local for
	 * two charts. There are maxScopes[index][chartType] + 1 of them, so a maximum of 1 gives
	 * global and local, and 0 adds none.
	 */
	public static void showLocalOptions(FlowLayout controlPanel, final int index){
		optionButtons = new ArrayList<Button>();
		final com.tormezo.astrology.chart2.ChartRenderer currentView = SliderManager.currentGroup.panels.get(0);
		
		String typeName = ChartTables.chartTypeSettingNames[currentView.chartType];
		// There are three labels, so a maximum above 2 would index past them. The global label has
		// its spaces turned into line breaks.
		String[] labels = {"<small>" + AppGlobals.getResString(R.string.globalSetting).replace(" ", "<br>") + "</small>", "<small>" + AppGlobals.getResString(R.string.localSetting) + "<br>" + typeName + "</small>", "<small>" + AppGlobals.getResString(R.string.localTwoChartsSetting) + "<br>" + typeName + "</small>"};	
		Button currentButton;
		int maxLoopCount = ChartTables.maxScopes[index][currentView.chartType];
		if(maxLoopCount > 0){
			for(int i = 0; i <= maxLoopCount; i++){
				currentButton = ButtonFactory.textButton(controlPanel, "<small>" + labels[i] + "</small>", 0, i);
				currentButton.setSelected(ChartTables.settingScopes[index][currentView.chartType] == i);
				currentButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The new scope is read from the pressed button's Integer tag and matched
						// against positions in optionButtons.
						int pressedIndex = (Integer)v.getTag();
						for(int i = 0; i < optionButtons.size(); i++){
							optionButtons.get(i).setSelected(i == pressedIndex);
						}
						
						// Stores the scope, saves and refreshes the settings, redraws the
						// configuration chart, then relays out and updates both chart objects of
						// panel 0.
						ChartTables.settingScopes[index][currentView.chartType] = pressedIndex;
						ChartSettings.saveLocalOptions();
						ChartSettings.refresh();
						ChartConfig.view.drawChart(-1);
						currentView.relayout();
						currentView.chartObjects.get(0).update();
						currentView.chartObjects.get(1).update();
						currentView.dirty = true;	
						currentView.invalidateView();
						// Panel 1 is only marked dirty and invalidated.
						ChartRenderer otherView = SliderManager.currentGroup.panels.get(1);
						otherView.dirty = true;
						otherView.invalidateView();
					}
				});
				optionButtons.add(currentButton);
			}	
			ButtonFactory.addNewLine(controlPanel);
		}
	}
	
	/**
	 * Marks the button selected when the entry's date, time to the second and UTC offset all equal
	 * those of the chart object at index viewMode; viewMode doubles as the index into
	 * chartObjects.
	 */
	public static void selectIfMatches(com.tormezo.astrology.chart2.ChartRenderer currentChart, MenuItem currentItem, Button currentButton){
		ChartData model = currentChart.chartObjects.get(currentChart.viewMode);
		if(currentItem.signData.year == model.year && currentItem.signData.month == model.month && currentItem.signData.day == model.day && currentItem.signData.hour == model.hour && currentItem.signData.minute == model.minute && currentItem.signData.second == model.second && currentItem.signData.utcOffset == model.utcOffset){
			currentButton.setSelected(true);
		}
	}
	
	/**
	 * Runs the side effects of a changed setting, chosen by the item's resource id. Size settings
	 * rescale the interface and reopen the item. Chart settings recompute what depends on them and
	 * refresh the group. Other ids do nothing.
	 */
	public static void applySetting(MenuItem currentItem, int value){
		int index = currentItem.itemId;
		if(index == R.string.interfaceSizeSetting || index == R.string.paddingSizeSetting){
			DisplayScale.updateDimensions();
			AppGlobals.mainMenu.scheduleLayout();
			ChartSettings.settingsView.onItemSelected(currentItem.itemId);
		}else if(index == R.string.chartCircleMin || index == R.string.chartCircleMax || index == R.string.chartSymSizesPlanets || index == R.string.chartSymSizesSigns || index == R.string.chartSymSizesDegree || index == R.string.chartSymSizesSunMoon || index == R.string.chartSymSizesPoints || index == R.string.chartCircleSigns || index == R.string.chartAspectLines || index == R.string.chartLines || index == R.string.chartHouses || index == R.string.chartRaisingAspects || index == R.string.chartSymArrange || index == R.string.chartDegHouses || index == R.string.chartDegPlanets || index == R.string.chartDirection || index == R.string.chartTable1Houses || index == R.string.chartPlanetLines || index == R.string.chartHousesColors || index == R.string.chartSignsColors || index == R.string.chartAspectsColors || index == R.string.chartTablesColors || index == R.string.elemColors || index == R.string.backImg || index == R.string.rounding || index == R.string.directionMode){
		
			// Symbol sizes and arrangement move symbols, so each chart object recomputes positions
			// with its own index, 0 and 1.
			if(index == R.string.chartSymSizesPlanets || index == R.string.chartSymSizesSunMoon || index == R.string.chartSymSizesPoints || index == R.string.chartSymArrange){
				ChartRenderer activeView = SliderManager.currentGroup.panels.get(0);
				activeView.chartObjects.get(0).computePositions(0);
				activeView.chartObjects.get(1).computePositions(1);
			}
			if(index == R.string.backImg){
				com.tormezo.astrology.slider.SliderManager.currentGroup.panels.get(0).updateBackground();
				com.tormezo.astrology.slider.SliderManager.currentGroup.panels.get(1).updateBackground();
			}
			// House and direction mode changes update both chart objects of panel 0.
			if(index == R.string.chartHouses || index == R.string.directionMode){
				ChartRenderer activeView = SliderManager.currentGroup.panels.get(0);
				activeView.chartObjects.get(0).update();
				activeView.chartObjects.get(1).update();
			}
			// Every chart setting ends with a refresh and layout of the group, with both panels
			// marked dirty.
			com.tormezo.astrology.slider.SliderManager.currentGroup.refreshAll();
			com.tormezo.astrology.slider.SliderManager.currentGroup.layoutItems();
			ChartRenderer currentView = com.tormezo.astrology.slider.SliderManager.currentGroup.panels.get(0);
			ChartRenderer otherView = com.tormezo.astrology.slider.SliderManager.currentGroup.panels.get(1);
			currentView.dirty = true;
			otherView.dirty = true;
			//force reload
			SliderManager.currentGroup.pauseAll();
		}
		
	}
	
	/**
	 * Removes an item with its whole subtree, children first, starting from the last child because
	 * each call removes that child from the list.
	 */
	public static void removeItem(ArrayList<MenuItem> dataSet, MenuItem currentItem){
		// Backwards, because each call removes the child from the list.
		for(int i = currentItem.children.size() - 1; i >= 0; i--){
			MenuItem currentChild = currentItem.children.get(i);
			removeItem(currentItem.children, currentChild);
		}
		// Also descends into every nested list below this level, so the item is removed wherever
		// it sits under dataSet.
		for(int i = 0; i < dataSet.size(); i++){
			MenuItem currentChild = dataSet.get(i);
			if(currentChild.children.size() > 0) removeItem(currentChild.children, currentItem);
		}
		// remove returns true only for a list that held the item, and only then is the preference
		// stored under ChartManager.makeKey(itemId) deleted.
		if(dataSet.remove(currentItem)){
			AppGlobals.removePref(ChartManager.makeKey(currentItem.itemId));
		}
	}
	
	/**
	 * House system picker: scope buttons for row 0 first, then one button per house name, with the
	 * system now in use for panel 0 selected.
	 */
	public static void showOptionList(int itemType, MenuItem currentItem, FlowLayout controlPanel){
		final com.tormezo.astrology.chart2.ChartRenderer currentView = SliderManager.currentGroup.panels.get(0);
		
		showLocalOptions(controlPanel, 0);
		
		Button currentButton;
		currentButtons = new ArrayList<Button>();
		for(int i = 0; i < AppGlobals.houseNames.length; i++){
			currentButton = new Button(AppGlobals.appContext);
			if(i == AppGlobals.getHouseSystem(currentView)) currentButton.setSelected(true);
			currentButton.setTag(i + ":" + currentItem.key);
			ButtonFactory.styleButton(controlPanel, currentButton);
			currentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] tag = ((String)v.getTag()).split(":");
					int value = Integer.parseInt(tag[0]);
					
					int scope = ChartTables.settingScopes[0][currentView.chartType];
					// For two-chart settings (scope 2) the column depends on the view mode.
					// For example, scope 2 with viewMode 1 writes column 3. Global settings
					// (0) always use row 0, whatever the chart type.
					if(scope == 2) scope = 2 + currentView.viewMode;
					
					// houseSystems is indexed by chart type, or 0 for global, then by scope
					// column; scope 1 on chart type 3 writes houseSystems[3][1].
					ChartSettings.houseSystems[scope == 0 ? 0 : currentView.chartType][scope] = value;
					ChartSettings.saveHouseSystems();
					
					for(int i = 0; i < currentButtons.size(); i++){
						currentButtons.get(i).setSelected(i == value);
					}
					// A new house system changes the charts, so panel 0 is relaid out and both
					// chart objects are updated before the redraw.
					currentView.relayout();
					currentView.chartObjects.get(0).update();
					currentView.chartObjects.get(1).update();
					
					currentView.dirty = true;	
					currentView.invalidateView();
					com.tormezo.astrology.chart2.ChartRenderer otherView = SliderManager.currentGroup.panels.get(1);
					otherView.dirty = true;
					otherView.invalidateView();
				}
			});
			currentButton.setText(AppGlobals.houseNames[i]);
			currentButtons.add(currentButton);
			controlPanel.addView(currentButton);
		}
	}
	
	/**
	 * Orb preset picker: scope buttons for row 1, then one button per entry of OrbPresets.types,
	 * with the preset now in use selected.
	 */
	public static void showPresetList(int itemType, MenuItem currentItem, FlowLayout controlPanel){
		
		final com.tormezo.astrology.chart2.ChartRenderer currentView = SliderManager.currentGroup.panels.get(0);
		
		showLocalOptions(controlPanel, 1);
		
		Button currentButton;
		currentButtons = new ArrayList<Button>();
		for(int i = 0; i < OrbPresets.types.size(); i++){
			currentButton = new Button(AppGlobals.appContext);
			if(i == AppGlobals.getOrbPreset(currentView)) currentButton.setSelected(true);
			currentButton.setTag(i + ":" + currentItem.key);
			ButtonFactory.styleButton(controlPanel, currentButton);
			currentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] tag = ((String)v.getTag()).split(":");
					int value = Integer.parseInt(tag[0]);
					int scope = ChartTables.settingScopes[1][currentView.chartType];
					if(scope == 2) scope = 2 + currentView.viewMode;
					// presets is indexed like houseSystems: scope 2 becomes column 2 plus
					// viewMode, and global writes row 0.
					ChartSettings.presets[scope == 0 ? 0 : currentView.chartType][scope] = value;
					ChartSettings.savePresets();
					ChartRenderer otherView;
					for(int i = 0; i < currentButtons.size(); i++){
						currentButtons.get(i).setSelected(i == value);
					}
					// Unlike the house system handler, this one does not relayout or update chart
					// objects; it only marks both panels for redraw.
					SliderManager.currentGroup.panels.get(0).dirty = true;
					SliderManager.currentGroup.panels.get(0).invalidateView();
					otherView = SliderManager.currentGroup.panels.get(1);
					otherView.dirty = true;	
					otherView.invalidateView();
				}
			});
			currentButton.setText(OrbPresets.types.get(i).name);
			currentButtons.add(currentButton);
			controlPanel.addView(currentButton);
		}
	}
	
	/**
	 * One toggle per aspect in AspectCalculator.orbs under scope row 4; the initial state comes
	 * from aspectVisible for panel 0's viewMode.
	 */
	public static void showDegreeToggles(int itemType, MenuItem currentItem, FlowLayout controlPanel){
		final com.tormezo.astrology.chart2.ChartRenderer currentView = SliderManager.currentGroup.panels.get(0);
		showLocalOptions(controlPanel, 4);
		Button currentButton;
		currentButtons = new ArrayList<Button>();
		for(int i = 0; i < com.tormezo.astrology.aspects.AspectCalculator.orbs.size(); i++){
			currentButton = new Button(AppGlobals.appContext);
			if(ChartSettings.aspectVisible[currentView.viewMode][i]) currentButton.setSelected(true);
			currentButton.setTag(i + ":" + currentItem.key);
			ButtonFactory.styleButton(controlPanel, currentButton);
			currentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] tag = ((String)v.getTag()).split(":");
					// The button flips before its state is stored, so the stored value matches the
					// selection shown.
					v.setSelected(!v.isSelected());
					int value = Integer.parseInt(tag[0]);
					
					int scope = ChartTables.settingScopes[4][currentView.chartType];
					if(scope == 2) scope = 2 + currentView.viewMode;
					
					// aspects is indexed by chart type (or 0), then scope column, then aspect
					// index.
					ChartSettings.aspects[scope == 0 ? 0 : currentView.chartType][scope][value] = v.isSelected();
					ChartSettings.saveAspects();
					ChartSettings.refresh();
					
					SliderManager.currentGroup.panels.get(0).dirty = true;
					
					SliderManager.currentGroup.panels.get(0).invalidateView();
					ChartRenderer otherView = SliderManager.currentGroup.panels.get(1);
					otherView.dirty = true;	
					otherView.invalidateView();
						
				}
			});
			// aspectAngles must have at least as many entries as orbs. Whole angles print without
			// decimals: 90.0 shows as 90° and 22.5 as 22.5°.
			float degreeValue = com.tormezo.astrology.aspects.AspectCalculator.aspectAngles[i];
			String degreeText = (degreeValue == Math.round(com.tormezo.astrology.aspects.AspectCalculator.aspectAngles[i]) ? ((int)degreeValue) + "" : degreeValue + "");
			
			currentButton.setText(degreeText + "°");
			currentButtons.add(currentButton);
			controlPanel.addView(currentButton);
		}
	}
	
	/**
	 * Type 12 toggles chart planets, using scope row 2 with its state from planetVisible; any
	 * other type toggles data planets, using row 3 with planetEnabled. There is one symbol button
	 * per planet of ChartConfig.current.
	 */
	public static void showPlanetToggles(int toggleType, MenuItem currentItem, FlowLayout controlPanel){
		final com.tormezo.astrology.chart2.ChartRenderer currentView = SliderManager.currentGroup.panels.get(0);
		showLocalOptions(controlPanel, (toggleType == 12 ? 2 : 3));
		Button currentButton;
		currentButtons = new ArrayList<Button>();
		final int kind = currentItem.type;
		// The settings are refreshed first so the visibility arrays read below are current.
		ChartSettings.refresh();
		for(int i = 0; i < ChartConfig.current.planetCount; i++){
			currentButton = new Button(AppGlobals.appContext);
			if((kind == 12 ? ChartSettings.planetVisible[currentView.viewMode][i] : ChartSettings.planetEnabled[currentView.viewMode][i])) currentButton.setSelected(true);
			currentButton.setTag(i + ":" + currentItem.key);
			ButtonFactory.styleButton(controlPanel, currentButton);
			currentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] tag = ((String)v.getTag()).split(":");
					int value = Integer.parseInt(tag[0]);
					// A planet whose planetMinMode exceeds layoutMode is locked. A click creates a
					// tariff MessageDialog whose button opens the tariff page, and the toggle is
					// left unchanged.
					if(AppGlobals.layoutMode < ChartSettings.planetMinMode[value]){
						String text = AppGlobals.getResString(R.string.planetTarif);
						// The #1 placeholder in the message is replaced with the tariff name at
						// index 1.
						text = text.replace("#1", TariffPage.tariffNames[1]);
						MessageDialog dialog = new MessageDialog(text, MessageDialog.TYPE_TARIFF, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int button) {
								dialog.dismiss();
								AppGlobals.mainMenu.selectItemById(0);
								TariffPage.showTariffs();	
							}
						});
					}else{
						v.setSelected(!v.isSelected());
						if(kind == 12){
							int scope = ChartTables.settingScopes[2][currentView.chartType];
							if(scope == 2) scope = 2 + currentView.viewMode;
							
							ChartSettings.chartPlanets[scope == 0 ? 0 : currentView.chartType][scope][value] = v.isSelected();
							ChartSettings.saveChartPlanets();
							ChartSettings.refresh();
						}else{
							int scope = ChartTables.settingScopes[3][currentView.chartType];
							if(scope == 2) scope = 2 + currentView.viewMode;
							ChartSettings.dataPlanets[scope == 0 ? 0 : currentView.chartType][scope][value] = v.isSelected();
							ChartSettings.saveDataPlanets();
							ChartSettings.refresh();
						}
						// Both chart objects are updated and repositioned with their own index
						// after the planet set changes.
						currentView.chartObjects.get(0).update();
						currentView.chartObjects.get(0).computePositions(0);
						
						currentView.chartObjects.get(1).update();
						currentView.chartObjects.get(1).computePositions(1);
						
						
						currentView.dirty = true;	
						currentView.invalidateView();
						ChartRenderer otherView = SliderManager.currentGroup.panels.get(1);
						otherView.dirty = true;	
						otherView.invalidateView();
					}
				}
			});
			
			currentButton.setTypeface(AppGlobals.symbolTypeface);
			currentButton.setText(AppGlobals.mixedLetters[i]);
			
			// Locked planets start unselected and are drawn at 75% opacity.
			if(AppGlobals.layoutMode < ChartSettings.planetMinMode[i]){
				currentButton.setSelected(false);
				currentButton.setAlpha(.75f);
			}else{		
				currentButton.setAlpha(1f);
			}

			currentButtons.add(currentButton);
			controlPanel.addView(currentButton);
		}
	}
	
	/**
	 * Ten buttons labelled 1 to 10 store values 0 to 9 under the item's key; with nothing stored,
	 * value 4 (label 5) is selected.
	 */
	public static void showSettingOptions(int itemType, MenuItem currentItem, FlowLayout controlPanel){
		int selectedIndex = AppGlobals.getIntPref(currentItem.key, 4);
		Button currentButton;
		currentButtons = new ArrayList<Button>();
		for(int i = 0; i < 10; i++){
			currentButton = new Button(AppGlobals.appContext);
			if(i == selectedIndex) currentButton.setSelected(true);
			currentButton.setTag(i + ":" + currentItem.key);
			ButtonFactory.styleButton(controlPanel, currentButton);
			currentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler follows the same save, reload and apply sequence as
					// showNumberedList.
					String[] tag = ((String)v.getTag()).split(":");
					int value = Integer.parseInt(tag[0]);
					String key = tag[1];
					AppGlobals.putIntPref(key, value);
					ChartSettings.load();
					applySetting(findByKey(ChartSettings.items, key), value);

					for(int i = 0; i < currentButtons.size(); i++){
						currentButtons.get(i).setSelected(i == value);
					}
				}
			});
			currentButton.setText((i + 1) + "");
			currentButtons.add(currentButton);
			controlPanel.addView(currentButton);
		}
	}
	
	/**
	 * Adds a back button that opens the parent id with mark true through bindClick; it shows the
	 * start icon when the path has one character or less.
	 */
	public static void showBackButton(final int itemType, MenuItem currentItem, FlowLayout currentContainer){
		com.tormezo.astrology.Interfaces.ButtonFactory.addNewLine(currentContainer);
		int icon = (currentItem.path.length() > 1 ? R.drawable.icon_back1 : R.drawable.icon_start2);
		bindClick(itemType, com.tormezo.astrology.Interfaces.ButtonFactory.iconButton(icon, currentContainer, "", itemType, -999, 1.25f), currentItem.parentId, true);
		// Items below the top level also get a start button that opens the mode's root.
		if(currentItem.path.length() > 1){
			icon = R.drawable.icon_start2;
			com.tormezo.astrology.Interfaces.ButtonFactory.iconButton(icon, currentContainer, "", itemType, 0, 1.25f).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting lastSelected to 0 makes a later showList call with id -1 fall back
					// to the mode's root.
					lastSelected[itemType] = 0;
					if(itemType == modeSettings){
						ChartSettings.settingsView.onItemSelected(-1);
					}
					else if(itemType == modeAstroSets){
						ChartConfig.view.drawChart(-1);
					}else if(itemType == modeChart || itemType == modeTable){
						com.tormezo.astrology.chart.EntryToolbar.handleEntry(-1, -1, true);
					}
						
				}
			});
		}
	}
}
