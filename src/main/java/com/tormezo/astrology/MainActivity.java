/*
 * Single activity that starts the app, keeps its in-app subscriptions in step, and routes the back
 * key. onCreate sets the locale and a full-screen window, builds the shared globals and then the
 * chart, theme, ephemeris, menu and slider subsystems in a fixed order, and binds the billing
 * service. A Handler-posted runnable polls until that service is connected, then reads owned
 * subscriptions and their prices. Those set AppGlobals.layoutMode and fill the tariff page text.
 * Purchases started by buyItem or upgradeItem return through onActivityResult into the same
 * processPurchase step as queried ones.
 */
package com.tormezo.astrology;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.InputDialog;
import com.tormezo.astrology.Interfaces.MainMenu;
import com.tormezo.astrology.Interfaces.MenuItem;
import com.tormezo.astrology.Interfaces.MessageDialog;
import com.tormezo.astrology.Interfaces.ShareHelper;
import com.tormezo.astrology.Interfaces.WaitOverlay;
import com.tormezo.astrology.aspects.AspectCalculator;
import com.tormezo.astrology.billing.BillingConnector;
import com.tormezo.astrology.billing.PurchaseItem;
import com.tormezo.astrology.billing.SkuDetailsFetcher;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.OrbPresets;
import com.tormezo.astrology.charts.TariffPage;
import com.tormezo.astrology.chart.ChartManager;
import com.tormezo.astrology.ephemeris.EphemerisRegistry;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.slider.SliderManager;
import com.tormezo.astrology.themes.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	/**
	 * Set true only as the last step of onCreate's setup; onConfigurationChanged does nothing
	 * before then, because the main menu may not exist yet.
	 */
	public boolean ready = false;
	/**
	 * True when the device language is one of the languages listed in applyLocale, whose resources
	 * are then switched to Russian; showContent treats it like isRussian when choosing the date
	 * format.
	 */
	public boolean forceRussian = false;
	public boolean isRussian = false;

	/**
	 * Filled by showContent and written to preferences by saveVersion; it stays 0 until
	 * showContent runs.
	 */
	float currentVersion = 0;

	/**
	 * Created while the activity is constructed, so serviceWaiter runs on the thread that created
	 * the activity.
	 */
	Handler handler = new Handler();	


	/**
	 * Stores the new MainMenu in AppGlobals before the chart views are set up; scheduleLayout,
	 * onBackAction and onConfigurationChanged all dereference AppGlobals.mainMenu.
	 */
	private void initTabs() {
	    AppGlobals.mainMenu = new MainMenu();
	    ChartSettings.initialize();
	    ChartConfig.initView();
	    ChartManager.createEntryToolbar();
	}

	private void initChartSettings() {
	    new ChartSettings();
	    
	}

	private void initOrbPresets() {
	    new OrbPresets();
	    
	}

	private void initChartConfig() {
	    new ChartConfig();
	    
	}

	private void initThemes() {
	    new ThemeManager();
	    
	}

	private void initEphemeris() {
	    new EphemerisRegistry();
	    
	}

	private void initAspectColors() {
	    AspectCalculator.initColors();
	    
	}


	private void initChartDatabase() {
	    new ChartManager();
	    
	}

	private void initSliders() {
	    new SliderManager();
	    
	}

	/**
	 * Only productId and purchaseState are used, but the getString/getLong/getInt reads of the
	 * other fields throw if those keys are missing, so such a purchase is skipped entirely by the
	 * catch below.
	 */
	private void processPurchase(String purchaseData) {
	    try {
	      JSONObject jsonObject = new JSONObject(purchaseData);

	      jsonObject.optString("orderId");
	      jsonObject.getString("packageName");
	      String productId = jsonObject.getString("productId");
	      jsonObject.getLong("purchaseTime");
	      int purchaseState = jsonObject.getInt("purchaseState");
	      jsonObject.optString("developerPayload");
	      jsonObject.getString("purchaseToken");
	      // State 0 means purchased; any other state leaves the tier and the recorded SKUs
	      // untouched.
	      if (purchaseState == 0) {
	        // Only the most recently processed SKU is kept, so when queryPurchases pages through
	        // several purchases, the last one decides the tier and is what upgradeItem replaces.
	        purchasedSkus.clear();
	        purchasedSkus.add(productId);
	        // Tier follows the position in productIds: index 0 gives layoutMode 1, index 1 gives
	        // 2, index 2 gives 3, and each literal alternative maps to the same tier. An unknown
	        // productId leaves layoutMode unchanged.
	        if ((productId.equals(productIds[0])) || (productId.equals("tormezo_test1"))) {
	        	AppGlobals.layoutMode = 1;
	        } else if ((productId.equals(productIds[1])) || (productId.equals("tormezo_test2"))) {
	        	AppGlobals.layoutMode = 2;
	        } else if ((productId.equals(productIds[2])) ||
	          (productId.equals("tormezo_test3"))) {
	        	AppGlobals.layoutMode = 3;
	        }
	        if ((AppGlobals.layoutMode != previousTier) &&
	          (AppGlobals.mainMenu != null)) {
	        	AppGlobals.mainMenu.layoutMenu();
	        }
	        // A tariff page open in mode 1 recomputes its sizes so that it reflects the new tier
	        // at once.
	        if ((TariffPage.isShowing) && (TariffPage.mode == 1))
	          TariffPage.applySizes();
	      }
	    }
	    catch (Exception e) {}
	  }

	  // Searches the view tree for a "back" button (by caption or tag -999) and clicks it
	  static boolean clickBackButton(ViewGroup group) {
	    int tagId;
	    // Depth-first walk over the children; the first match anywhere stops the whole search.
	    for (int i = 0; i < group.getChildCount(); i++)
	    {
	      View child = group.getChildAt(i);
	      // A View's toString starts with its fully qualified class name, so the package prefix
	      // puts a matched simple name at an index greater than 0. Containers are recognised by
	      // that name and searched recursively.
	      String childType = child.toString();
	      int type = 0;
	      if (childType.indexOf("LinearLayout") > 0)
	        type = 1;
	      else if (childType.indexOf("FlowLayout") > 0)
	        type = 2;
	      else if (childType.indexOf("ScrollView") > 0)
	        type = 3;
	      else if (childType.indexOf("RelativeLayout") > 0) {
	        type = 4;
	      }

	      if (type > 0) {
	        boolean result = clickBackButton((ViewGroup)child);
	        if (result) {
	          return true;
	        }

	      }
	      else if ((childType.indexOf("Button") > 0) && (childType.indexOf("RadioButton") <= 0))
	        try {
	          Button btn = (Button)child;
	          if (btn.getText().toString().indexOf(AppGlobals.getResString(R.string.back)) != -1) {
	            btn.performClick();
	            return true;
	          }
	          // A missing or non-Integer tag throws here and is swallowed by the catch, so such
	          // buttons simply do not match.
	          tagId = (Integer)child.getTag();
	          if (tagId == -999) {
	            btn.performClick();
	            return true;
	          }
	        }
	        catch (Exception e)
	        {
	        }
	    }
	    return false;
	  }

	  /**
	   * Uses billing API version 3 and follows INAPP_CONTINUATION_TOKEN page by page until none is
	   * returned. A non-zero RESPONSE_CODE throws and aborts the remaining pages; the caller
	   * catches it.
	   */
	  private void queryPurchases(String skuType) throws Exception {
	    String continuationToken = null;
	    do {
	    	Bundle response = BillingConnector.billingService.getPurchases(3, AppGlobals.appContext.getPackageName(), skuType, continuationToken);
	    	if (response.getInt("RESPONSE_CODE", -1) != 0) {
	        throw new Exception("Invalid response code");
	      }
	      // The loop's update clause does the work: every purchase JSON string on the page goes
	      // through processPurchase, and the body is empty.
	      for (Iterator<String> iterator = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST").iterator(); iterator.hasNext(); 
	        processPurchase(iterator.next()));

	      continuationToken = response.getString("INAPP_CONTINUATION_TOKEN");
	    }
	    while (continuationToken != null);
	  }

	  /**
	   * Order matters: owned purchases are read first so the tier is set, then details are fetched
	   * per product into subscriptionLists, index-aligned with productIds, and only then can
	   * updatePrices read them. Any exception stops the rest silently, so prices stay "0" and the
	   * tariff placeholders stay unreplaced.
	   */
	  private void loadSubscriptions()
	  {
	    try
	    {
	      queryPurchases("subs");
	      for (int i = 0; i < productIds.length; i++)
	        subscriptionLists[i] = SkuDetailsFetcher.getSkuDetails("subs", productIds[i]);
	      updatePrices();
	    }
	    catch (Exception e) {
	    }
	  }
	  @SuppressLint("RestrictedApi")
	  public void buyItem(PurchaseItem item)
	    throws IntentSender.SendIntentException, RemoteException
	  {
	    // When any SKU is already recorded, the purchase becomes a replacement through upgradeItem
	    // instead of a plain buy intent.
	    boolean isUpgrade = false;
	    if ((purchasedSkus != null) && (purchasedSkus.size() > 0)) {
	      upgradeItem(item);
	      isUpgrade = true;
	    }
	    if (!isUpgrade) {
	      String sku = item.productId;
	      String type = item.isSubscription ? "subs" : "inapp";
	      
	      Bundle buyIntentBundle = BillingConnector.billingService.getBuyIntent(3, AppGlobals.appContext.getPackageName(), 
	        sku, type, "12345");
	      PendingIntent pendingIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
	      // Request code 1234 is what onActivityResult matches; the three zeros are the flagsMask,
	      // flagsValues and extraFlags arguments.
	      startIntentSenderForResult(pendingIntent.getIntentSender(), 1234, 
	        new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), 
	        Integer.valueOf(0).intValue(), null);
	    }
	  }

	  @SuppressLint("RestrictedApi")
	  public void upgradeItem(PurchaseItem item)
	    throws IntentSender.SendIntentException, RemoteException
	  {
	    String sku = item.productId;
	    String type = item.isSubscription ? "subs" : "inapp";
	    String packageName = getPackageName();
	    // The replace-SKUs call uses billing API version 5 and passes every recorded SKU in
	    // purchasedSkus as the old SKUs to be replaced by this one.
	    Bundle buyIntentBundle = BillingConnector.billingService.getBuyIntentToReplaceSkus(5, packageName, 
	      purchasedSkus, sku, 
	      type, "12345");
	    PendingIntent pendingIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
	    startIntentSenderForResult(pendingIntent.getIntentSender(), 1234, 
	      new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), 
	      Integer.valueOf(0).intValue(), null);
	  }

	  /**
	   * Sticky immersive mode; it is reapplied in onCreate, onResume and after every back action.
	   */
	  public void hideSystemUi() {
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
	        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	  }

	  private void updatePrices() {
	    for (int i = 0; i < productIds.length; i++) {
	      // Micros are divided by one million: 149000000 gives 149.0, shown as "149"; 2990000
	      // gives 2.99, shown as "2.99" in the default locale's number format. Each
	      // subscriptionLists entry must hold at least one item, or the exception ends
	      // loadSubscriptions.
	      float priceFractional = subscriptionLists[i].get(0).priceAmountMicros / 1000000.0F;
	      if (priceFractional == Math.round(priceFractional))
	        prices[i] = ("" + (int)priceFractional);
	      else
	        prices[i] = String.format("%.2f", new Object[] { Float.valueOf(priceFractional) });
	    }
	    priceLabel = subscriptionLists[0].get(0).price;
	    fullPriceLabel = this.priceLabel;
	    try {
	      String[] formattedPriceParts = subscriptionLists[0].get(0).price.split("\u00a0");
	      if (formattedPriceParts.length == 2)
	        priceLabel = formattedPriceParts[1];
	    }
	    catch (Exception e) {
	    }
	    // The placeholders #0 to #3 in the row template are replaced in place, so once filled, a
	    // later call finds nothing left to replace. The full label is appended in parentheses only
	    // when the split shortened priceLabel.
	    TariffPage.tableRows[2] = TariffPage.tableRows[2]
	      .replace("#0", this.priceLabel + (fullPriceLabel.equals(priceLabel) ? "" : 
	      new StringBuilder().append("(").append(fullPriceLabel).append(")").toString()));
	    TariffPage.tableRows[2] = TariffPage.tableRows[2]
	      .replace("#1", prices[0]);
	    TariffPage.tableRows[2] = TariffPage.tableRows[2]
	      .replace("#2", prices[1]);
	    TariffPage.tableRows[2] = TariffPage.tableRows[2]
	      .replace("#3", prices[2]);
	    // TariffPage.prices slots 1 to 3 hold products 0 to 2: the amount, followed by the label
	    // in small HTML text.
	    TariffPage.prices[1] = (prices[0] + "<small><small>" + priceLabel + "</small></small>");
	    TariffPage.prices[2] = (prices[1] + "<small><small>" + priceLabel + "</small></small>");
	    TariffPage.prices[3] = (prices[2] + "<small><small>" + priceLabel + "</small></small>");
	  }

	  public void showNewsDialog() {
		    float currentVersion = AppGlobals.parseVersionNumber();
		    // The default is current minus 0.1, so a first run never matches and the dialog is
		    // shown; once saveVersion has stored the current version, this returns early.
		    if (AppGlobals.getFloatPref("lastVersion1_3a", currentVersion - 0.1F) == currentVersion) {
		      return;
		    }
		    showContent();
	  }

	  public void showContent() {
		    float currentVersion = AppGlobals.parseVersionNumber();
		    this.currentVersion = currentVersion;
		    int updateIndex = -1;
		    // versionNumbers, versionArrayIds, newVersionFlags and both date arrays are parallel,
		    // so the current version must appear in versionNumbers for the lookups below.
		    for (int i = 0; i < AppGlobals.versionNumbers.length; i++) {
		      if (AppGlobals.versionNumbers[i] == currentVersion) {
		        updateIndex = i;
		        break;
		      }
		    }
		    int mainDescriptionId = AppGlobals.versionArrayIds[updateIndex];
		    // An id of 0 means the version has no notes, and no dialog is shown.
		    if (mainDescriptionId != 0) {
		      String description = "";
		      // The flag chooses the heading: "news" with an optional date (dotted form for
		      // Russian), or "new in version" with the version name put in place of #1.
		      if (AppGlobals.newVersionFlags[updateIndex]) {
		        description = description + "<br><big><b>" + 
		          AppGlobals.getResString(R.string.news) + "</b>";

		        if ((isRussian) || (forceRussian)) {
		          if (AppGlobals.versionDatesDotted[updateIndex].length() > 0) {
		            description = description + " / " + AppGlobals.versionDatesDotted[updateIndex];
		          }
		        }
		        else if (AppGlobals.versionDates[updateIndex].length() > 0)
		          description = description + " / " + AppGlobals.versionDates[updateIndex];

		        description = description + "</big>";
		      } else {
		        description = "<br><b><big>" + 
		          AppGlobals.getResString(R.string.newInVersion)
		          .replace("#1", AppGlobals.loadVersionName()) + 
		          "</big></b><br>";
		      }
		      String[] mainDescriptionItems = getResources().getStringArray(mainDescriptionId);
		      for (int i = 0; i < mainDescriptionItems.length; i++) {
		        // The heading already makes description non-empty, so every item, the first
		        // included, is preceded by a double line break.
		        if (description.length() > 0) {
		          description = description + "<br><br>";
		        }
		        description = description + AppGlobals.expandTags(mainDescriptionItems[i]);
		      }

		      new MessageDialog(description, MessageDialog.TYPE_NEWS);
		    }
		  }

	  public void saveVersion() {
	    // Stores the value that showContent captured; called before showContent, it would store 0.
	    AppGlobals.putFloatPref("lastVersion1_3a", Float.valueOf(this.currentVersion));
	  }

	  /**
	   * Static, so recorded SKUs outlive this activity instance within the process; a non-empty
	   * list sends buyItem down the upgrade path.
	   */
	  protected static ArrayList<String> purchasedSkus = new ArrayList<>();

	  protected int previousTier = 0;
	  /**
	   * Index-aligned with productIds and prices; filled by loadSubscriptions.
	   */
	  public List<PurchaseItem>[] subscriptionLists = new List[3];
	  /**
	   * Array order defines the tier mapping used in processPurchase and the price slots used in
	   * updatePrices.
	   */
	  String[] productIds = { "1.1.1.30.0.0.170.ey2drr1e.ambx76vg", 
	    "1.1.3.30.0.0.162.a1oi3df0.bt16d4wu", 
	    "1.1.9.30.0.0.140.ui86uxw.sz4o6479" };
	  String[] prices = { "0", "0", "0" };
	  String priceLabel = "";
	  String fullPriceLabel = "";

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only the request code used by buyItem and upgradeItem with RESPONSE_CODE 0 is handled;
	    // the returned purchase JSON goes through the same processPurchase as queried purchases.
	    if (requestCode == 1234) {
	      int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
	      if (responseCode == 0) {
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	        processPurchase(purchaseData);
	      }
	    }
	  }


	  @Override
	  public void onBackPressed() {
		  onBackAction();
	  }
	    
	  /**
	   * Static and callable from anywhere; it closes only the topmost layer, in this priority:
	   * popup, tariff page, input dialog, current menu panel, then an exit prompt.
	   */
	  public static void onBackAction() {
		    if (ButtonFactory.popupShown)
		    	ButtonFactory.dismissPopup();
		    else if (TariffPage.isShowing) {
		      TariffPage.hidePage();
		      AppGlobals.mainMenu.scheduleLayout();
		    }
		    else if (InputDialog.active) {
		      InputDialog.dialog.dismiss();
		    }
		    else if (AppGlobals.mainMenu.selectedIndex != 0) {
		      // selectedIndex 0 is the home item, so items is indexed with selectedIndex minus 1.
		      // When the active panel has no back button, the menu returns to home.
		      MenuItem item = AppGlobals.mainMenu.items.get(AppGlobals.mainMenu.selectedIndex - 1);
		      if (!clickBackButton(item.panels[item.panelIndex]))
		    	  AppGlobals.mainMenu.selectItemById(0);
		    }
		    else {
		      new MessageDialog(AppGlobals.getResString(R.string.exit), MessageDialog.TYPE_CONFIRM_YES, new DialogInterface.OnClickListener()
		      {
		        public void onClick(DialogInterface dialog, int which)
		        {

		        	AppGlobals.mainActivity.finish();
		        }
		      });
		    }

		    // Runs after whichever branch was taken, restoring immersive mode.
		    AppGlobals.mainActivity.hideSystemUi();
		  }
	  
	  /**
	   * Runs before setContentView, so layouts are inflated with the switched configuration.
	   * Russian sets isRussian; the listed languages set forceRussian and make resources resolve
	   * Russian strings. Any other language is left as is.
	   */
	  private void applyLocale()
	  {
	    String langStr = getResources().getConfiguration().locale.getLanguage();
	    if (langStr.equals("ru"))
	      isRussian = true;
	    else if ((langStr.equals("kk")) || (langStr.equals("uk")) || (langStr.equals("be")) || 
	      (langStr.equals("hy")) || (langStr.equals("ka")) || (langStr.equals("lv")) || (langStr.equals("lt"))) {
	      forceRussian = true;
	      // If updating the configuration fails, forceRussian stays true while resources keep the
	      // device language.
	      try {
	        Resources res = getResources();
	        DisplayMetrics metrics = res.getDisplayMetrics();
	        Configuration config = res.getConfiguration();
	        config.locale = new Locale("ru");
	        res.updateConfiguration(config, metrics);
	      }
	      catch (Exception e) {}
	    }
	  }

	  private void initWaitOverlay() {
	    new WaitOverlay();
	  }

	  private void initGlobals() {
	    // Must run before every other init step and before AppGlobals.mainLayout is used on the
	    // next lines.
	    AppGlobals.init(this, this);
	  }

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (ready)  {
	     
	      // A tariff page in mode 1 handles its own resizing; otherwise the main menu schedules a
	      // new layout.
	      if ((TariffPage.isShowing) && (TariffPage.mode == 1)) {
	        TariffPage.applySizes();
	      } else {
	        AppGlobals.mainMenu.scheduleLayout();
	      }
	    } 
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      

	      applyLocale();

	      // requestWindowFeature has to come before setContentView, or Android rejects it.
	      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	      setContentView(R.layout.activity_main);
	      getWindow().getDecorView().setBackgroundColor(Color.argb(255, 255, 255, 255));

	      hideSystemUi();
	      
	      initGlobals();
	      TariffPage.isBuilt = false; // this activity's tariffsLayout is still empty
	      AppGlobals.mainLayout.invalidate();

	      // Settings, presets and config are created before initTabs, which calls their static
	      // setup, and before the chart database and sliders that follow.
	      initChartSettings();
	      initOrbPresets();
	      initChartConfig();

	      initThemes();
	      initEphemeris();
	      initAspectColors();

	      initTabs();
	      initChartDatabase();
	      initSliders();
	      ChartManager.loadDoubleSettings();

	      initWaitOverlay();

	      ready = true;

	    
	    AppGlobals.mainMenu.scheduleLayout();
	    ButtonFactory.updateCharts(-1);
	      
	      
	    // Removing any pending waiter first keeps a single polling chain; bind flag 1 is
	    // Context.BIND_AUTO_CREATE.
	    this.handler.removeCallbacks(this.serviceWaiter);

	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");

	    bindService(serviceIntent, BillingConnector.connection, 1);
	    // First check after 500 ms, then every 1000 ms while the service is still missing.
	    this.handler.postDelayed(this.serviceWaiter, 500);
	    showNewsDialog();
	  }

	  // Polls until the billing service is bound, then loads subscriptions
	  Runnable serviceWaiter = new Runnable() {
	    public void run() {
	      // The service is null until the connection callback sets it, so the runnable reposts
	      // itself; once it is set, subscriptions load once and polling ends.
	      if (BillingConnector.billingService == null) {
	        MainActivity.this.handler.removeCallbacks(MainActivity.this.serviceWaiter);
	        MainActivity.this.handler.postDelayed(MainActivity.this.serviceWaiter, 1000L);
	      }
	      else
		    	try {
		    		MainActivity.this.loadSubscriptions();
		        } catch (Exception e) {
		          e.printStackTrace();
		        }    
		    }
	  };

	  public void onDestroy()
	  {
	    super.onDestroy();

	    // Unbinds the connection bound in onCreate.
	    if (BillingConnector.connection != null)
	      unbindService(BillingConnector.connection);
	  }

	  public void onResume()
	  {
	    super.onResume();
	    hideSystemUi();
	  }

	  public void onRequestPermissionsResult(int requestCode,
	    String[] permissions, int[] grantResults)
	  {
	    switch (requestCode)
	    {
	    // Request 101: when granted, the current view is shared, and a sharing failure only shows
	    // a toast. A denied request or empty results show the permission toast instead.
	    case 101:
	      if ((grantResults.length > 0) && 
	        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
	        try {
	        	ShareHelper.share(ShareHelper.currentView);
	        }
	        catch (Exception e) {
	        	Toast.makeText(this, AppGlobals.getResString(R.string.errorSaving), Toast.LENGTH_SHORT).show();
	        }
	        try {
	          // The first panel of the current slider group is laid out again, its first two chart
	          // objects are updated, and it is redrawn; the second panel is only marked dirty and
	          // invalidated. Any failure in this refresh is ignored.
	          ChartRenderer renderer = SliderManager.currentGroup.panels.get(0);
	          renderer.relayout();
	          renderer.chartObjects.get(0).update();
	          renderer.chartObjects.get(1).update();
	          renderer.dirty = true;
	          renderer.invalidateView();
	          SliderManager.currentGroup.panels.get(1).dirty = true;
	          SliderManager.currentGroup.panels.get(1).invalidateView();
	        }
	        catch (Exception e)
	        {
	        }

	        break;
	      }
	      Toast.makeText(this, AppGlobals.getResString(R.string.permissionInfo), Toast.LENGTH_SHORT).show();
	      break;
	    default:
	      break;
	    }
	  }
	}
