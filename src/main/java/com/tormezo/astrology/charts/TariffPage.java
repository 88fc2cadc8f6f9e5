/*
 * Builds a full-screen page inside the shared scroll container and shows it while the chart panels
 * and footer are hidden. The page is either a tariff chooser with a feature comparison table or an
 * info page. showPage is the entry point: it records the mode and hides the charts. It then builds
 * the tariff page once through buildTariffPage (or reuses it and only re-runs applySizes), or
 * rebuilds the info page through showInfo. Both pages write into the same tariffsLayout container,
 * so showing the info page clears isBuilt and forces the next tariff visit to rebuild. applySizes
 * sizes buttons, panels and description cells from the main layout's current size, then calls
 * refreshButtons to relabel each tariff button from AppGlobals.layoutMode; hidePage undoes the
 * visibility changes.
 */
package com.tormezo.astrology.charts;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.DisplayScale;
import com.tormezo.astrology.Interfaces.FlowLayout;
import com.tormezo.astrology.Interfaces.MessageDialog;
import com.tormezo.astrology.R;
import com.tormezo.astrology.slider.SliderManager;

import java.util.ArrayList;

public class TariffPage {
	
//page modes: 0 - hidden, 1 - tariffs, 2 - info
public static int mode = 0; 
/**
 * isShowing is set true by showPage and false by hidePage; isBuilt becomes true only at the very
 * end of buildTariffPage and is cleared when the info page takes over the shared container.
 */
public static boolean isShowing = false;
public static boolean isBuilt = false;

/**
 * Per-column flags applied to the table while its first row is built; the index is the token
 * position within a row, and every shown row splits into eight tokens, so entries 0 to 7 are read.
 */
static boolean[] columnStretchable = new boolean[] {true, true, true, true, true, true, true, true, true};
static boolean[] columnShrinkable = new boolean[] {true, true, true, true, true, true, true, true, true};

//tariff main constants
public static String[] tableRows = new String[] { //comparative table rows
  //~ are column separators; a cell starting with @ is an image (+ yes, - no, otherwise a drawable name),
  //< is left aligned text, > is right aligned text, ! is centered text
  " ~ ~~@icon_check_no~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~ ~><small><i>"+AppGlobals.getResString(R.string.tariff)+"</i></small>~!—~!"+AppGlobals.getResString(R.string.tariff1)+"~!"+AppGlobals.getResString(R.string.tariff2)+"~!"+AppGlobals.getResString(R.string.tariff3)+"~ ",
  " ~ ~><small><i>#0/"+AppGlobals.getResString(R.string.month)+"</i></small>~!0~!#1~!#2~!#3~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.ephemeris)+": 1900-2099~@+~@+~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.ephemeris)+": 1800-2099~@-~@+~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.ephemeris)+": 1500-2199~@-~@-~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.ephemeris)+": 2000 "+AppGlobals.getResString(R.string.BC)+" - 2999 "+AppGlobals.getResString(R.string.ad)+"~@-~@-~@-~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.savingImages)+"~@+~@+~@+~@+~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.workWithDB)+"~@-~@+~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.importExport)+"~@-~@-~@+~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.singleCharts)+"~@+~@+~@+~@+~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.solars)+"~@+~@+~@+~@+~ ",
  " ~@+~<"+AppGlobals.getCapitalizedString(R.string.transit)+"~@+~@+~@+~@+~ ",
  " ~@+~<"+AppGlobals.getCapitalizedString(R.string.progressions)+"~@-~@+~@+~@+~ ",
  " ~@+~<"+AppGlobals.getCapitalizedString(R.string.directions)+"~@-~@-~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.sinastry)+", "+AppGlobals.getResString(R.string.composite)+", "+AppGlobals.getResString(R.string.average)+", "+AppGlobals.getResString(R.string.relocation)+", "+AppGlobals.getResString(R.string.etc)+"~@-~@-~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.tripleEtc)+"~@-~@-~@-~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.otherPrognostic)+" ("+AppGlobals.getResString(R.string.lunars)+", "+AppGlobals.getResString(R.string.profections)+", "+AppGlobals.getResString(R.string.etc)+")~@-~@-~@-~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.planets)+", "+AppGlobals.getResString(R.string.moonNodes)+" ("+AppGlobals.getResString(R.string.trueM)+"), "+AppGlobals.getResString(R.string.Lilith)+" ("+AppGlobals.getResString(R.string.meanF)+")~@+~@+~@+~@+~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.chiron)+"~@-~@+~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.proserpine)+", "+AppGlobals.getResString(R.string.whiteMoon)+"~@-~@+~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.asteroids)+", "+AppGlobals.getResString(R.string.fictivePoints)+", "+AppGlobals.getResString(R.string.moonNodes)+" ("+AppGlobals.getResString(R.string.averages)+"), "+AppGlobals.getResString(R.string.Lilith)+" ("+AppGlobals.getResString(R.string.threeCalcModes)+")~@-~@-~@+~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.interpPart)+"~@+~@-~@-~@-~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.interpFull)+"~@-~@+~@+~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.worktables)+": 2 ~@+~@-~@-~@-~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.worktables)+": 3 ~@-~@+~@-~@-~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.worktables)+": 5 ~@-~@-~@+~@-~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.worktables)+": "+AppGlobals.getResString(R.string.notLimited)+" ~@-~@-~@-~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@hg~<"+AppGlobals.getStringWithArg(R.string.accessToSection, AppGlobals.getResString(R.string.sites))+"~@-~@+~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getStringWithArg(R.string.accessToSection, AppGlobals.getResString(R.string.services))+"~@-~@-~@+~@+~ ",
  " ~@hg~<"+AppGlobals.getStringWithArg(R.string.accessToSection, AppGlobals.getResString(R.string.trainings))+"~@-~@-~@-~@+~ ",
  " ~@hg~<"+AppGlobals.getResString(R.string.adSelection)+"~@-~@-~@-~@+~ ",
  " ~ ~ ~ ~@icon_t1~@icon_t2~@icon_t3~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.individualSupport)+"~@-~@-~@-~@+~ ",
  " ~@+~<"+AppGlobals.getResString(R.string.priorityFulfillmentOfWishes)+"~@-~@-~@-~@+~ ",
  " ~ ~ ~ ~ ~ ~ ~ "
};
 
/**
 * One entry per tariff index 0 to 3, with index 0 the free tier; its length fixes how many tariff
 * buttons are created, since tariffButtons is sized from it.
 */
public static String[] tariffNames = new String[] {"—", AppGlobals.getResString(R.string.tariff1), AppGlobals.getResString(R.string.tariff2), AppGlobals.getResString(R.string.tariff3)};

/**
 * buildTariffLabel takes the label from here for the tariff equal to AppGlobals.layoutMode and
 * from actionLabels for every other tariff, replacing "#1" in either with the tariff name.
 */
static String[] selectedLabels = new String[] {
	AppGlobals.getResString(R.string.youAreOnFreeTariff),
	AppGlobals.getResString(R.string.yourTariff),
	AppGlobals.getResString(R.string.yourTariff),
	AppGlobals.getResString(R.string.yourTariff),
	AppGlobals.getResString(R.string.yourTariff),
};
static String[] actionLabels = new String[] {
	AppGlobals.getResString(R.string.goToFree),
	AppGlobals.getResString(R.string.goToTariff),
	AppGlobals.getResString(R.string.goToTariff),
	AppGlobals.getResString(R.string.goToTariff),
	AppGlobals.getResString(R.string.goToTariff),
};
static boolean isReady = false;

/**
 * The returned string is HTML meant for Html.fromHtml. Example: index 2 while layoutMode is 0 with
 * withPrice true gives actionLabels[2] with "#1" replaced by tariffNames[2], followed by "295" as
 * a small italic green superscript.
 */
static public String buildTariffLabel(int index, boolean withPrice) {
	return (
		(AppGlobals.layoutMode == index ? selectedLabels[index] : actionLabels[index])
		.replace("#1", tariffNames[index])
	) +
	(withPrice ? " <small><small><sup><i><font color=#009900>"+prices[index]+"</font></i></sup></small></small>" : "")
	;
}
/**
 * Price strings are inserted as-is into the HTML label and indexed like tariffNames.
 */
public static String[] prices = new String[] {"0", "95", "295", "995", "945"};

/**
 * Button icon per tariff index; the same drawables head the tariff columns in tableRows.
 */
static int[] tariffIcons = new int[] {
	R.drawable.icon_check_no,
	R.drawable.icon_t1,
	R.drawable.icon_t2,
	R.drawable.icon_t3
};

/**
 * Filled by buildTariffPage; refreshButtons and applySizes dereference every entry, so both need
 * the page to have been built first.
 */
static Button[] tariffButtons = new Button[tariffNames.length];
/**
 * tariffPanels[0] holds the heading, buttons and legend above the table, and tariffPanels[1] the
 * controls below it; applySizes width-caps both. showInfo fills only infoPanels[0].
 */
static LinearLayout[] tariffPanels = new LinearLayout[2];
static LinearLayout[] infoPanels = new LinearLayout[2];

public static void showTariffs() {
	showPage(1);
}
	
/**
 * Values other than 1 or 2 still hide the charts and footer and show the scroll container, but
 * leave its contents unchanged.
 */
public static void showPage(int pg) {
	mode = pg;

	//hide all sliders and rotators
	SliderManager.currentGroup.panels.get(0).chartView.view.setVisibility(View.GONE);
	SliderManager.currentGroup.panels.get(1).chartView.view.setVisibility(View.GONE);
	
	isShowing = true;
	//reset footer
	AppGlobals.mainMenu.selectItemById(-1);
	AppGlobals.mainMenu.setItemsVisible(false); //hide footer
	
	if (pg == 1) {
		// The first visit builds the page; later visits reuse the views, scroll to the top and
		// re-run applySizes so widths follow the current orientation. For the info page, isBuilt
		// is cleared because showInfo empties the container the tariff page lives in.
		if (!isBuilt) {buildTariffPage(); }
		else {AppGlobals.bigScroll.scrollTo(0, 0); applySizes();}
	}
	else if (pg == 2) {isBuilt = false; showInfo();}
		
	//show the scroll container
	AppGlobals.bigScroll.setVisibility(View.VISIBLE); 
	AppGlobals.bigScroll.scrollTo(0, 0);
	// Reapplied after the container becomes visible so the page is shown without system bars.
	AppGlobals.mainActivity.hideSystemUi();	
}

public static void showInfo() {
	// Both pages share this container; removeAllViews discards whichever page was there before.
	LinearLayout infoLayout = (LinearLayout) AppGlobals.mainActivity.findViewById(R.id.tariffsLayout);
	infoLayout.removeAllViews();
	infoLayout.setGravity(Gravity.CENTER);
	
	infoPanels[0] = new LinearLayout(AppGlobals.mainActivity);
	infoPanels[0].setOrientation(LinearLayout.VERTICAL);
	infoPanels[0].setGravity(Gravity.CENTER);
	
	
	infoLayout.addView(infoPanels[0]);
	
	ButtonFactory.addText(infoPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(infoPanels[0]);
	
	// The logo is a square 15 margin units wide, e.g. 600 px when marginUnit is 40.
	ImageView image = new ImageView(AppGlobals.appContext);
    image.setImageResource(R.drawable.afa_png);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    TableRow.LayoutParams lparams = new TableRow.LayoutParams(
		15 * (int)(DisplayScale.marginUnit), 15 * (int)(DisplayScale.marginUnit)
	);
    lparams.gravity = Gravity.CENTER;
    image.setLayoutParams(lparams); 
    infoPanels[0].addView(image);
		
	ButtonFactory.addText(
		infoPanels[0], 
		"<br><b>"+AppGlobals.getResString(R.string.t1)+"</b>,<br>"+AppGlobals.getResString(R.string.t2), 
		(int)DisplayScale.marginUnit
	).setGravity(Gravity.CENTER);
	
	ButtonFactory.addNewLine(infoPanels[0]);
	
	ButtonFactory.addText(infoPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(infoPanels[0]);
	ButtonFactory.addNewLine(infoPanels[0]);
	
	// The body is one HTML string assembled from string resources, with non-breaking spaces as
	// paragraph indents and anchor tags for the contact links.
	TextView textView = ButtonFactory.addText(
		infoPanels[0], 
"&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t3)+
"<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t4)+
"<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t5)+
"<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t6)+
"<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t7)+
"<br><br>"+AppGlobals.getResString(R.string.t8)+"<br>"+
"[ <font color=#0000ff><a href=https://store.example/app>" +
"https://store.example/app</a></font> ]" +
",<br><br>"+AppGlobals.getResString(R.string.t9)+"<br>[ <font color=#0000ff>" +
"<a href=mailto:support@team.example>support@team.example</a></font> ]" +
"<br><br>"+AppGlobals.getResString(R.string.t10)+
"<br>[ <font color=#0000ff><a href=http://social.example/page>http://social.example/page</a></font> ]"+
".<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t11)+
"<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t12)+
"<br><br>&nbsp;&nbsp;&nbsp;"+AppGlobals.getResString(R.string.t13)		
	, (int)DisplayScale.marginUnit);
	textView.setGravity(Gravity.LEFT);
	// LinkMovementMethod makes the anchors react to taps; without it they render as coloured text
	// but open nothing.
	textView.setMovementMethod(LinkMovementMethod.getInstance());	
	// Padding is four stroke units at the sides and one at the top and bottom, e.g. 12 px and 3 px
	// when strokeUnit is 3.
	int p = (int)(DisplayScale.strokeUnit); 
	int i = (int)(DisplayScale.strokeUnit * 4); 
	textView.setPadding(i, p, i, p);
	
	ButtonFactory.addNewLine(infoPanels[0]);
		
	ButtonFactory.addText(infoPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(infoPanels[0]);
	

	final Button okButton = ButtonFactory.iconButton(R.drawable.icon_back,
	infoPanels[0], "Назад", 0, 0, 1.5f);
	
	// Closing returns to the charts and reapplies the system UI hiding that showPage set up.
	okButton.setOnClickListener(new OnClickListener() {@Override
		public void onClick(View v) {
			hidePage();
			AppGlobals.mainActivity.hideSystemUi();
		}
	});
	
	ButtonFactory.addNewLine(infoPanels[0]);
	
	ButtonFactory.addText(infoPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(infoPanels[0]);
	return;		
}

/**
 * Only visibility and the isShowing flag change; the built views stay in the container, so a later
 * showPage(1) can reuse them while isBuilt is true.
 */
public static void hidePage() {
	//show all sliders and rotators
	SliderManager.currentGroup.panels.get(0).chartView.view.setVisibility(View.VISIBLE);
	SliderManager.currentGroup.panels.get(1).chartView.view.setVisibility(View.VISIBLE);		

	isShowing = false;
	//show footer
	AppGlobals.mainMenu.setItemsVisible(true); //show
	//hide the scroll container
	AppGlobals.bigScroll.setVisibility(View.GONE);
}

/**
 * Exactly one button, the one whose index equals layoutMode, is marked selected, and every label
 * is rebuilt with its price, so switching tariff elsewhere shows up the next time applySizes runs.
 */
public static void refreshButtons() {
	for (int i = 0; i < tariffButtons.length; i++) {
		tariffButtons[i].setSelected(AppGlobals.layoutMode == i);
		tariffButtons[i].setText(Html.fromHtml(
			buildTariffLabel(i, true)
		));
		tariffButtons[i].setGravity(Gravity.CENTER);

	}
}

/**
 * Builds the tariff page in three stacked parts: panel 0 with the heading, buttons and legend, the
 * comparison table parsed from tableRows, and panel 1 with navigation buttons. It finishes with
 * applySizes and then sets isBuilt. If any step throws first, isBuilt stays false and the next
 * showPage(1) rebuilds from scratch.
 */
public static void buildTariffPage() {
	int i;
	final LinearLayout layout = 
		(LinearLayout) AppGlobals.mainActivity.findViewById(R.id.tariffsLayout);
	layout.removeAllViews();
	layout.setGravity(Gravity.CENTER);
	
	tariffPanels[0] = new LinearLayout(AppGlobals.mainActivity);
	tariffPanels[0].setOrientation(LinearLayout.VERTICAL);
	tariffPanels[0].setGravity(Gravity.CENTER);

	layout.addView(tariffPanels[0]);
	
	ButtonFactory.addText(tariffPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[0]);
	ButtonFactory.addText(
		tariffPanels[0], 
		"<big><b>"+AppGlobals.getResString(R.string.chooseYourTariff)+":</b></big>", 
		(int)DisplayScale.marginUnit
	).setGravity(Gravity.CENTER);
	
	ButtonFactory.addNewLine(tariffPanels[0]);
	ButtonFactory.addText(tariffPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[0]);
	// Buttons are created with empty text because refreshButtons, reached through applySizes at
	// the end of the build, fills in the labels; the FlowLayout params set here are later replaced
	// by applySizes.
	for (i = 0; i < tariffButtons.length; i++) {
		tariffButtons[i] = ButtonFactory.iconButton(
			tariffIcons[i], tariffPanels[0], "", 0, 0, 2f
		);
		tariffButtons[i].setLayoutParams(
			new FlowLayout.FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		);			
		// The loop index is copied into a final local so each listener keeps its own tariff.
		final int index = i;
		tariffButtons[i].setOnClickListener(new OnClickListener() {@Override
			public void onClick(View view) {
				// Index 0, the free tier, triggers no purchase, only a notice. Any other index
				// buys the first product of subscriptionLists[index-1], so tariff 1 maps to list
				// 0. An exception, such as get(0) on an empty list, is only printed, and the tap
				// then has no visible effect.
				if (index == 0) {
					new MessageDialog(AppGlobals.getResString(R.string.cancelSubMessage), MessageDialog.TYPE_NOTICE); 
				}
				else {
					try {
						AppGlobals.mainActivity.buyItem(AppGlobals.mainActivity.subscriptionLists[index-1].get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});							
	}
	ButtonFactory.addNewLine(tariffPanels[0]);
	ButtonFactory.addText(
		tariffPanels[0], 
		"<br>[ ! ] "+AppGlobals.getResString(R.string.cancelSubInfo), 
		(int)(DisplayScale.marginUnit * 0.75f)
	).setGravity(Gravity.CENTER);
	
	ButtonFactory.addNewLine(tariffPanels[0]);
	ButtonFactory.addText(tariffPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[0]);

	ButtonFactory.addText(
		tariffPanels[0], 
		"<big><b>"+AppGlobals.getResString(R.string.comparativeTable)+":</b></big>", 
		(int)DisplayScale.marginUnit
	).setGravity(Gravity.CENTER);
	final TextView chk_yes = ButtonFactory.addText(
		tariffPanels[0], 
		"<small>"+AppGlobals.getResString(R.string.readyFunctions)+"</small>", 
		(int)DisplayScale.marginUnit
	);
	
	// setCompoundDrawables draws the drawable within its own bounds, so the bounds are set first
	// to a square one margin unit wide.
	final Drawable d_yes = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_check_yes);
	d_yes.setBounds(0, 0, (int) (1 * DisplayScale.marginUnit), (int) (1 * DisplayScale.marginUnit));
	chk_yes.setCompoundDrawablePadding((int)DisplayScale.strokeUnit);
	chk_yes.setCompoundDrawables(d_yes, null, null, null);
	// Minimum width is zeroed so the legend line takes only the width of its icon and text.
	chk_yes.setMinWidth(0); chk_yes.setMinimumWidth(0);
	chk_yes.setGravity(Gravity.CENTER); 

	final TextView chk_hg = ButtonFactory.addText(
		tariffPanels[0], 
		"<small>"+AppGlobals.getResString(R.string.functionsInWorking)+"</small>", 
		(int)DisplayScale.marginUnit
	);	
	final Drawable d_hg = AppGlobals.appContext.getResources().getDrawable(R.drawable.hg);
	d_hg.setBounds(0, 0, (int) (1 * DisplayScale.marginUnit), (int) (1 * DisplayScale.marginUnit));
	chk_hg.setCompoundDrawablePadding((int)DisplayScale.strokeUnit);
	chk_hg.setCompoundDrawables(d_hg, null, null, null);
	chk_hg.setMinWidth(0); chk_hg.setMinimumWidth(0);
	chk_hg.setGravity(Gravity.CENTER); 
	
	ButtonFactory.addNewLine(tariffPanels[0]);
	ButtonFactory.addText(tariffPanels[0], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[0]);
	
	// The table is added straight to the container, not to a panel, so MATCH_PARENT spans the full
	// width while the panels are narrowed by applySizes; add order places it between panel 0 and
	// panel 1.
	TableLayout tl = new TableLayout(AppGlobals.mainActivity); 
	layout.addView(tl); 
	tl.setLayoutParams(new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	TableRow tr;	
	TextView tv;
	String[] tokens;
	// The list is recreated on each build so applySizes touches only the cells of the current
	// table.
	textCells = new ArrayList<TextView>();
	for (i = 0; i < tableRows.length; i++) {
		tr = new TableRow(AppGlobals.mainActivity); 
		tr.setLayoutParams(new TableLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Splitting on ~ keeps the leading and trailing " " tokens as border columns. The "~~" in
		// row 0 yields an empty token at index 2, which falls through to the plain centered-text
		// branch.
		tokens = tableRows[i].split("~");
		//set once the row has an "hg" mark; the rest of the row is dimmed
		boolean addBold = false;
		ImageView x;
		for (int j = 0; j < tokens.length; j++) {
			tv = null;
			// The first character picks the cell type. "!" is a centered label, "@" an image, "<"
			// left text (dimmed once the row has an hg mark), ">" right text, and anything else
			// centered plain text. tv stays null for labels and images, so the later text-only
			// steps skip them.
			if (tokens[j].indexOf("!") == 0) {
				((TableRow.LayoutParams)ButtonFactory.addLabel(tr, tokens[j].substring(1), (int)(DisplayScale.marginUnit))
					.getLayoutParams()).gravity = Gravity.CENTER;				
			}
			else if (tokens[j].indexOf("@") == 0) {
				x = new ImageView(AppGlobals.appContext);
				// "+" and "-" select the yes and no check marks; any other name after "@" is
				// looked up as a drawable by name, and "hg" also switches the row to dimmed mode.
				if (tokens[j].charAt(1) == '+') {
					x.setImageResource(R.drawable.icon_check_yes);						
				} 
				else if (tokens[j].charAt(1) == '-') {
					x.setImageResource(R.drawable.icon_check_no);
				} 
				else {
					String n = tokens[j].substring(1);
					if (n.equals("hg")) { addBold = true; } 
					x.setImageResource(
						AppGlobals.mainActivity.getResources().getIdentifier(
							n, "drawable", AppGlobals.mainActivity.getPackageName()
						)
					);
				}
				// addBold is set just above for an hg token, so the hg mark itself and every image
				// after it in the same row are drawn at 35% opacity.
				if (addBold) { x.setAlpha(0.35f); }
				x.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				// Column 1 images are one margin unit square and other columns two; tier icons
				// outside the header row shrink to 0.75 unit. With marginUnit 40 that gives 40 px,
				// 80 px and 30 px.
				int s = j == 1 ? 1 : 2;
				if (tokens[j].indexOf("icon_t") != -1 && i != 0) {
					s = (int)(DisplayScale.marginUnit * 0.75f);
				}
				else {s = s * (int)(DisplayScale.marginUnit);}
				TableRow.LayoutParams lparams = new TableRow.LayoutParams(s, s);
				lparams.gravity = Gravity.CENTER;
				x.setLayoutParams(lparams);
				
				// The token index is passed as the child position so the image keeps its column
				// order in the row.
				tr.addView(x, j);
			}
			else if (tokens[j].indexOf("<") == 0) {
				// In a dimmed row the description text is drawn at 0.8 of the usual size, e.g. 32
				// instead of 40, and in palette colour 3.
				tv = ButtonFactory.addText(
					tr, tokens[j].substring(1), 
					(int)((addBold ? 0.8f : 1f) * DisplayScale.marginUnit)
				);
				if (addBold) {tv.setTextColor(AppGlobals.palette[3]);}
				tv.setGravity(Gravity.LEFT);
				tv.setLineSpacing(0, .9f);
				((TableRow.LayoutParams)tv.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			}
			else if (tokens[j].indexOf(">") == 0) {
				tv = ButtonFactory.addText(
					tr, tokens[j].substring(1), 
					(int)(DisplayScale.marginUnit)
				);
				tv.setGravity(Gravity.RIGHT);
				((TableRow.LayoutParams)tv.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			}
			else {
				tv = ButtonFactory.addText(
					tr, tokens[j], 
					(int)(DisplayScale.marginUnit)
				);
				tv.setGravity(Gravity.CENTER);
				((TableRow.LayoutParams)tv.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			}
			
			// From row 3 on, a text cell of at most one character that is not a border column
			// becomes a thin tinted bar, half a stroke unit high with one stroke unit of margin
			// above and below. In the shown rows this turns the blank cells of separator rows into
			// divider lines, while descriptions are long enough to be left alone.
			if (tv != null && i > 2 && 
			(tv.getText().toString().length() <= 1) && 
				j != 0 && j != tokens.length-1) {
				tv.setBackgroundColor(Color.argb(22, 0, 128, 0));
				tv.setHeight((int)(DisplayScale.strokeUnit / 2f));
				((TableRow.LayoutParams)tv.getLayoutParams()).topMargin = (int)(DisplayScale.strokeUnit);
				((TableRow.LayoutParams)tv.getLayoutParams()).bottomMargin = (int)(DisplayScale.strokeUnit);
			}
			
			// Column 2 cells, the descriptions and the header captions, are collected so
			// applySizes can cap their width.
			if (j == 2 && tv != null) {textCells.add(tv);}
			
			// Column flags are applied once, while the first row is built, for each token index
			// that row has.
			if (i == 0) {
				tl.setColumnStretchable(j, columnStretchable[j]);
				tl.setColumnShrinkable(j, columnShrinkable[j]);
			}
		}
		tl.addView(tr, i);
	}
	
	// The lower panel is added after the table, so it appears below it.
	tariffPanels[1] = new LinearLayout(AppGlobals.mainActivity);
	tariffPanels[1].setOrientation(LinearLayout.VERTICAL);
	layout.addView(tariffPanels[1]);
	tariffPanels[1].setGravity(Gravity.CENTER);
	
	ButtonFactory.addNewLine(tariffPanels[1]);	
	ButtonFactory.addText(tariffPanels[1], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[1]);
	ButtonFactory.addNewLine(tariffPanels[1]);
	Button tmpButton = ButtonFactory.iconButton(R.drawable.icon_up,
	tariffPanels[1], AppGlobals.getResString(R.string.goToTopAndChooseTariff), 0, 0, 2f);
	tmpButton.setOnClickListener(new OnClickListener() {
		@Override public void onClick(View v) {
			// Scrolls smoothly back to the tariff buttons at the top of panel 0.
			AppGlobals.bigScroll.smoothScrollTo(0, 0);
		}
	});
	ButtonFactory.addNewLine(tariffPanels[1]);
	ButtonFactory.addText(tariffPanels[1], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[1]);


	// Closing returns to the charts and reapplies system UI hiding, as on the info page.
	final Button okButton = ButtonFactory.iconButton(R.drawable.icon_back,
	tariffPanels[1], "Назад", 0, 0, 1.5f);
	
	okButton.setOnClickListener(new OnClickListener() {@Override
		public void onClick(View v) {
			hidePage();
			AppGlobals.mainActivity.hideSystemUi();
		}
	});
	
	ButtonFactory.addNewLine(tariffPanels[1]);	
	ButtonFactory.addText(tariffPanels[1], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[1]);
	ButtonFactory.addText(tariffPanels[1], 
		"<big><b>"+AppGlobals.getResString(R.string.choosingPaidTariff)+" :)</b></big>",
		(int)DisplayScale.marginUnit
	).setGravity(Gravity.CENTER);
	ButtonFactory.addNewLine(tariffPanels[1]);
	ButtonFactory.addText(tariffPanels[1], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[1]);
	// The closing image is a square four margin units wide.
	ImageView image = new ImageView(AppGlobals.appContext);
    image.setImageResource(R.drawable.icon_like_smile);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    TableRow.LayoutParams lparams = new TableRow.LayoutParams(
		4 * (int)(DisplayScale.marginUnit), 4 * (int)(DisplayScale.marginUnit)
    );
    lparams.gravity = Gravity.CENTER;
    image.setLayoutParams(lparams); 
    tariffPanels[1].addView(image);
	ButtonFactory.addNewLine(tariffPanels[1]);
	ButtonFactory.addText(tariffPanels[1], "", (int)DisplayScale.marginUnit);
	ButtonFactory.addNewLine(tariffPanels[1]);
	
	// applySizes also sets the button labels through refreshButtons, so it must run after all
	// buttons exist.
	applySizes();
	
	isBuilt = true;
}

/**
 * Stays null until the first buildTariffPage, so applySizes cannot run before a build.
 */
static ArrayList<TextView> textCells;

/**
 * Sizes the page from the main layout's current dimensions. w is the short side in portrait and
 * the long side in landscape, and h is the other side. Example: 1080×1920 in portrait gives w
 * 1080, description cells capped at 540 px, and buttons and panels 972 px wide. In landscape w is
 * 1920, so cells may grow to 960 px while buttons and panels stay 972 px.
 */
public static void applySizes() {
	int w, h;
	if (AppGlobals.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		w = Math.min(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
		h = Math.max(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
	}
	else {
		w = Math.max(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
		h = Math.min(AppGlobals.mainLayout.getWidth(), AppGlobals.mainLayout.getHeight());
	}
		
	for (int i = 0; i < textCells.size(); i++) {
		textCells.get(i).setMaxWidth((int)(0.5f * w));
	}

	// Buttons always use 90% of the shorter side, replacing the FlowLayout params from the build.
	for (int i = 0; i < tariffButtons.length; i++) {
		LinearLayout.LayoutParams z = new LinearLayout.LayoutParams(
			(int)(0.9f * Math.min(w, h)), LayoutParams.WRAP_CONTENT
		);			
		tariffButtons[i].setLayoutParams(z);			
	}

	for (int i = 0; i < tariffPanels.length; i++) {
		LinearLayout.LayoutParams z = new LinearLayout.LayoutParams(
			(int)(0.9f * Math.min(w, h)), LayoutParams.WRAP_CONTENT
		);			
		// Padding is cleared and each panel gets the same 90% width as the buttons, so the panels
		// stay centered and narrower than the full-width table.
		tariffPanels[i].setPadding(0, 0, 0, 0);			
		tariffPanels[i].setLayoutParams(z);			
	}
	
	// Labels are refreshed on every sizing pass, so each showing of the tariff page reflects the
	// current layoutMode.
	refreshButtons();
	
	return;
}

}
