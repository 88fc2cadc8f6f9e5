/*
 * Builds and drives the list of saved chart entries and its toolbar inside one shared FlowLayout,
 * all through static state. handleEntry is the central path. Depending on the static mode (100
 * browse, 101 rename, 102 delete) and the rewriting flag, it opens a rename or delete dialog,
 * loads a tapped entry into the first panel's current chart, asks before overwriting an entry, or
 * rebuilds the list with its buttons. Button taps return through onToolbarClick, which switches
 * modes or saves, then calls handleEntry with afterUpdate set. The constructor must run before any
 * rebuild or setMode, since both write to host.
 */
package com.tormezo.astrology.chart;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.FlowLayout;
import com.tormezo.astrology.Interfaces.InputDialog;
import com.tormezo.astrology.Interfaces.MessageDialog;
import com.tormezo.astrology.charts.MenuItem;
import com.tormezo.astrology.charts.TariffPage;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.slider.SliderManager;

import java.util.Collections;
import java.util.Comparator;

public class EntryToolbar {
    public EntryToolbar(FlowLayout flowLayout){
        host = flowLayout;
    }
    /**
     * Shared by every static method; each new EntryToolbar replaces it, so later rebuilds draw
     * into the most recently constructed layout.
     */
    static FlowLayout host = null;

    /**
     * Values for the mode argument of handleEntry, separate from the 100 to 102 values of the
     * static mode field: MODE_NEW turns rewriting on and MODE_BROWSE turns it off.
     */
    public static int MODE_BROWSE = 1;
    public static int MODE_NEW = 2;

    /**
     * Current toolbar mode: 100 lists entries, 101 makes a tapped entry open the rename dialog,
     * and 102 makes it open the delete dialog.
     */
    public static int mode = 100;
    public static int buttonCount = 2;
    /**
     * Edit and delete buttons at indexes 0 and 1, in the order setMode relies on; they are only
     * filled when a list is built outside MODE_NEW.
     */
    public static Button[] actionButtons = new Button[buttonCount];
    /**
     * When true, the list shows in table mode with blinking save and cancel buttons, and tapping a
     * dated entry asks to overwrite it with the current chart.
     */
    public static boolean rewriting = false;
    /**
     * Returns the number a title starts with, or 1000 when there is none, and caches the outcome
     * in signIndex: -1 means no prefix, a positive value is the prefix, and zero or another
     * negative forces a fresh parse. For the title "12 Aries" the digits are "12", so signIndex
     * becomes 12 and shortName becomes "Aries".
     */
    static int parseNumberPrefix(MenuItem d){
        int result = 1000;
        if(d.signIndex != -1){
            if(d.signIndex<=0){
                String digits = "";
                int i;
                for(i=0; i<d.title.length(); i++){
                    try {
                        // parseInt throws on the first non-digit character, which ends the scan
                        // there.
                        digits += Integer.parseInt("" + d.title.charAt((i))); //check for digit
                    }catch (Exception ex){
                        break;
                    }
                }
                result = 0;
                try {
                    // An empty digit string, or one too long for an int, throws here and counts as
                    // no prefix.
                    result = Integer.parseInt(digits); //check for valid number
                }catch (Exception e){
                    result = 0;
                }
                // A zero prefix is treated like no prefix and cached as -1, so the title is not
                // scanned again.
                if(result==0){
                    d.signIndex = -1;
                }else{
                    d.signIndex = result;
                    // Skips the digits plus one separator, clamped to the title length, so a title
                    // of only digits gives an empty shortName.
                    int p = (result+"").length()+1;
                    d.shortName = d.title.substring(Math.min(p, d.title.length()), d.title.length()).trim();
                }
                if(result==0) result = 1000;
            }else{
                result = d.signIndex;
            }
        }
        return result;
    }
    /**
     * Orders entries for display: -1 when the first key is larger, 1 when it is smaller, 0 for
     * equal entries.
     */
    public static class EntryComparator implements Comparator{
        /**
         * Builds keys only as far as a tie requires: dated entries (type 11) by date first, then
         * by numeric title prefix, then character by character. Later dates, smaller prefixes and
         * lower character codes give larger keys and so sort earlier.
         */
        public int compareEntries(MenuItem d1, MenuItem d2) {
            if(d1.examplesFlag==1 && d2.type==4){
                // folders before example entries
                return 1;
            }else if(d2.examplesFlag==1 && d1.type==4){
                // folders before example entries
                return -1;
            }else{
                items[0] = d1;
                items[1] = d2;
                for(int i = 0; i<2; i++){
                    keys[i] = 0;
                    if(items[i].type==11){
                        // Approximates a day count from 30-day months and 365-day years; for
                        // 5.3.1990 this gives (5 + 60 + 726350) * 10000 = 7264150000. Other types
                        // keep key 0, so dated entries with a positive sum sort before them.
                        keys[i] += ( ( items[i].signData.day+(30*(items[i].signData.month-1)) + (365 * items[i].signData.year) )*10000);     //sort by date
                    }
                }
                if(keys[0]==keys[1]){
                    for(int i = 0; i<2; i++){
                        // An unprefixed title adds 1 * 100000 and prefix 1 adds 1000 * 100000, so
                        // numbered titles come before unnumbered ones. This call also fills in
                        // signIndex and shortName on both entries.
                        keys[i] += (1001-parseNumberPrefix(items[i])) * 100000; //sort by name prefix
                    }
                }
                if(keys[0]==keys[1]){
                    int p = 0;
                    boolean end=false;
                    // When both titles end at the same position, both get the same end weight, the
                    // keys stay equal and the method returns 0.
                    while(keys[0]==keys[1] && !end){
                        //sort remaining entries by name
                        for(int i = 0; i<2; i++){
                            if(p >= items[i].title.length()){
                                end = true; //end of name
                                keys[i] += 1001 * 100000; //a shorter name sorts first
                            }
                        }
                        if(!end){
                            for(int i = 0; i<2; i++){
                                // Each character adds its own weight to the running key, so lower
                                // character codes sort first. The loop stops at the first position
                                // where either title ends; the end weighs more than any character,
                                // so a title sorts before the longer titles it begins.
                                keys[i] += (1000-items[i].title.charAt(p)) * 100000; //sort by name
                            }
                        }
                        p++;
                    }
                }
                if(keys[0]!=keys[1]) return keys[0]>keys[1] ? -1 : 1;
            }
            return 0;
        }
        float[] keys = new float[2];
        /**
         * Static, so every comparator instance writes the same two slots while keys stays per
         * instance.
         */
        static MenuItem[] items = new MenuItem[2];
        @Override
        public int compare(Object o1, Object o2) {
            return compareEntries((MenuItem) o1,  (MenuItem) o2);
        }
    }
    public static EntryComparator sorter = null;

    public static int deleteCount = 0;
    /**
     * Returns one HTML line per node of the subtree, depth first: folders (type 4) show their
     * child count, and other entries show their describeEntry text. It sorts each children list in
     * place, so the stored order changes too. A folder holding two entries adds 3 to deleteCount.
     */
    public static String buildHtmlTree(MenuItem f){
        String result = "";
        if(f.type==4){
            result += "<br>✘ " + f.title + " <small>[ "+f.children.size()+" ]</small>";
        }else{
            result += "<br>✘ " + describeEntry(f, 2);
        }
        deleteCount++;
        if(f.children.size()>0){
            if(sorter==null){
                sorter = new EntryComparator();
            }
            Collections.sort(f.children, sorter);
            for(int i = 0; i<f.children.size(); i++){
                result += buildHtmlTree(f.children.get(i));
            }
        }
        return result;
    }
    public static Button saveButton = null;
    static int blinkCount = 0;
    /**
     * Delay in milliseconds between two toggles of the save button.
     */
    static int blinkInterval = 250;
    /**
     * Created when the class loads, so posted runnables run on the looper of that thread.
     */
    public static Handler handler = new Handler();
    /**
     * Alternates the save button's selected state by the parity of blinkCount and reposts itself.
     * Removing pending callbacks first leaves at most one queued. Once saveButton is null it stops
     * posting, which is how a list rebuild ends the blink.
     */
    public static Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if(saveButton!=null){
                blinkCount++;
                if(blinkCount%2 == 0){
                    saveButton.setSelected(true);
                }else{
                    saveButton.setSelected(false);
                }
                handler.removeCallbacks(blinkRunnable);
                handler.postDelayed(blinkRunnable, blinkInterval);
            }else{
                handler.removeCallbacks(blinkRunnable);
            }
        }
    };
    /**
     * Without a title, gives the date plus a small time; with a title, gives the title, then a
     * line break when type is 1 and a space otherwise, then the date and time in small text.
     * Seconds appear only when non-zero, and the date parts are not padded.
     */
    public static String describeEntry(MenuItem d, int type){
        String desc = "";
        if(d.signData.title.length()==0){
            desc = d.signData.day+"."+d.signData.month+"."+d.signData.year+" <small>"+AppGlobals.padTwoDigits(d.signData.hour)+":"+AppGlobals.padTwoDigits(d.signData.minute)+(d.signData.second==0?"":":"+AppGlobals.padTwoDigits(d.signData.second))+"</small>";
        }else{
            desc = d.signData.title + (type==1?"<br>":" ") + "<small>"+d.signData.day+"."+d.signData.month+"."+d.signData.year+" "+AppGlobals.padTwoDigits(d.signData.hour)+":"+AppGlobals.padTwoDigits(d.signData.minute)+(d.signData.second==0?"":":"+AppGlobals.padTwoDigits(d.signData.second))+"</small>";
        }
        return desc;
    }

    /**
     * Shown in place of the folder, edit and delete actions when layoutMode is 0. Confirming
     * switches the main menu to item 0 and opens the tariff page.
     */
    public static void showTariffDialog(){
        new MessageDialog( AppGlobals.getResString(R.string.dbTarif).replace("#1", TariffPage.tariffNames[1]), MessageDialog.TYPE_TARIFF, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppGlobals.mainMenu.selectItemById(0);
                TariffPage.showTariffs();
            }
        });
    }
    /**
     * Repaints the host background for 100, 101 and 102, leaving it unchanged for any other value.
     * Mode 101 selects actionButtons[0], 102 selects actionButtons[1], and 100 deselects both;
     * only index 0 is null-checked because both buttons are created together.
     */
    public static void setMode(int m){
        mode = m;
        if(mode==100){
            if(rewriting){
                host.setBackgroundResource(AppGlobals.chartStyle.rewriteBackground);
            }else{
                host.setBackgroundResource(AppGlobals.chartStyle.listBackground);
            }
        }else if(mode==102){
            host.setBackgroundResource(AppGlobals.chartStyle.deleteBackground);
        }else if(mode==101){
            host.setBackgroundResource(AppGlobals.chartStyle.editBackground);
        }
        if(actionButtons[0]!=null){ //edit, delete
            for(int j = 0; j<buttonCount; j++){
                actionButtons[j].setSelected(j+1==(mode-100));
            }
        }
    }
    /**
     * The mode argument shadows the static field, which is read as EntryToolbar.mode. afterUpdate
     * is true for refreshes after a change: it skips the rename and delete dialogs, although the
     * static mode is still 101 or 102, and rebuilds the list keeping that mode.
     */
    public static void handleEntry(int mode, int chartId, boolean afterUpdate){ //mode -1: derive from the rewriting flag
        final int chartItemId = chartId;
        if(mode==-1){
            mode = rewriting?MODE_NEW:MODE_BROWSE;
        }
        if(EntryToolbar.mode==101 && !afterUpdate){ // rename file entry / folder name
            final MenuItem entry = MenuItem.findById(MenuItem.rootItems, chartItemId);
            new InputDialog(0, AppGlobals.getResString(R.string.editTitle)+":", entry.title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String s = InputDialog.inputField.getText().toString();
                    entry.title = s;
                    if(entry.signData!=null){
                        entry.signData.title = s;
                    }
                    // With signIndex 0, parseNumberPrefix parses the new title again on the next
                    // sort and rebuilds shortName if a prefix is found.
                    entry.shortName = "";
                    entry.signIndex = 0;
                    handleEntry(-1, MenuItem.lastSelected[MenuItem.modeChart], true);
                    ChartManager.persistAll();
                }
            });
        }else if(EntryToolbar.mode==102 && !afterUpdate){ //delete file entry / folder
            final MenuItem entry = MenuItem.findById(MenuItem.rootItems, chartItemId);
            if(entry.examplesFlag==1){
                // predefined entry
                new MessageDialog( AppGlobals.getResString(R.string.doNotDeleteExamples), MessageDialog.TYPE_NOTICE );
            }else{
                // buildHtmlTree only adds to the counter, so it is reset before each build.
                deleteCount = 0;
                String deleteText = buildHtmlTree(entry);
                // The count shows only for more than one node, for example "[ 3 ] " for a folder
                // with two entries.
                String text = "<br>"+AppGlobals.getResString(R.string.delete)+""+(deleteCount>1?"[ "+deleteCount+" ] ":"")+"?<br>"+deleteText+"<br>";
                new MessageDialog(text, MessageDialog.TYPE_DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MenuItem.removeItem(ChartManager.chartItems, entry);
                        handleEntry(-1, MenuItem.lastSelected[MenuItem.modeChart], true);
                        ChartManager.persistAll();
                    }
                });
            }
        }else{
            // A mode of -1 keeps rewriting as it was, while an explicit MODE_BROWSE clears it.
            rewriting = mode==MODE_NEW;
            //execute preselected mode
            boolean rebuildSelectionList = true;
            if(chartItemId!=-1){
                final MenuItem entry = MenuItem.findById(ChartManager.chartItems, chartItemId);
                // list item pressed, load / save / overwrite
                if(entry.type==11){
                    //if file entry clicked
                    if(rewriting){ // ask before overwriting the entry
                        String text = "<br>"+AppGlobals.getResString(R.string.rewrite)+"<br><br>";
                        text += "<font color='gray'>✘ " + describeEntry(entry, 2) + "</font><br>";
                        // The replacement is copied from the chart shown in the first panel of the
                        // current group, and that live chart loses its link at once, before the
                        // user answers.
                        final MenuItem newEntry = new MenuItem();
                        newEntry.signData = new ChartData();
                        ChartRenderer coupleRenderer = SliderManager.currentGroup.panels.get(0);
                        newEntry.signData.copyFrom(coupleRenderer.chartObjects.get(coupleRenderer.viewMode));
                        coupleRenderer.chartObjects.get(coupleRenderer.viewMode).linkedChart = null;
                        text += "➜ " + describeEntry(newEntry, 2) + "<br>";
                        new MessageDialog(text, MessageDialog.TYPE_YES_NO, new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the copy taken when the dialog opened, not the chart as
                                // it is at confirm time.
                                entry.signData.copyFrom(newEntry.signData); // rewrite entry
                                rewriting = false;
                                handleEntry(-1, MenuItem.lastSelected[MenuItem.modeChart], true);
                                ChartManager.persistAll();
                            }
                        }); //rewrite dialog
                        rebuildSelectionList = false;
                    }else {
                        //load file entry
                        ChartRenderer coupleRenderer = SliderManager.currentGroup.panels.get(0);
                        // The loaded chart is recomputed and redrawn, and the list is left as it
                        // is.
                        coupleRenderer.chartObjects.get(coupleRenderer.viewMode).copyFrom(entry.signData); // load entry
                        coupleRenderer.chartObjects.get(coupleRenderer.viewMode).update();
                        coupleRenderer.chartObjects.get(coupleRenderer.viewMode).linkedChart = null;
                        coupleRenderer.invalidateView();
                        ChartManager.saveItem(null, false);
                        rebuildSelectionList = false;
                    }
                }
                // Runs for any tapped id, folder or entry, and lets MenuItem.selectIfMatches
                // decide which folder buttons are selected for the current chart.
                ChartRenderer coupleRenderer = SliderManager.currentGroup.panels.get(0);
                for(int i = 0; i<MenuItem.folderButtons.size(); i++){
                    //change selected folder button style
                    Button button = MenuItem.folderButtons.get(i);
                    button.setSelected(false);
                    MenuItem.selectIfMatches(coupleRenderer, MenuItem.folderItems.get(i), button);
                }
            }
            if(rebuildSelectionList){
                //rebuild entry list after simple delete, rewrite...
                host.removeAllViews();
                ButtonFactory.addModeRow(host, 3);
                ButtonFactory.addNewLine(host);
                MenuItem.showList(rewriting?MenuItem.modeTable:MenuItem.modeChart, host, ChartManager.chartItems, chartItemId, false);
                LinearLayout toolbar = ButtonFactory.addLinearLayout(host);
                // The numbers 99, 101 and 102 match the ids that onToolbarClick dispatches on, and
                // layoutMode picks between two icon sets.
                ButtonFactory.iconButton(AppGlobals.layoutMode>0?R.drawable.icon_add:R.drawable.icon_add_, toolbar, "", 3, 99, 1.25f);
                if(mode!=MODE_NEW){
                    actionButtons[0] = ButtonFactory.iconButton(AppGlobals.layoutMode>0?R.drawable.icon_edit:R.drawable.icon_edit_, toolbar, "", 3, 101, 1.25f);
                    actionButtons[1] = ButtonFactory.iconButton(AppGlobals.layoutMode>0?R.drawable.icon_delete:R.drawable.icon_delete_, toolbar, "", 3, 102, 1.25f);
                }
                // Re-applies the static mode, so the background and the new buttons' selection
                // match it after the rebuild.
                setMode(EntryToolbar.mode);
                saveButton = null; // ends the blink of a removed save button
                if(mode==MODE_NEW){
                    saveButton = ButtonFactory.iconButton(R.drawable.icon_save2, host, AppGlobals.getResString(R.string.saveHere), 3, 50, 1.5f);
                    // Restarting from 0 means the first tick leaves the new save button
                    // unselected.
                    blinkCount = 0;
                    handler.removeCallbacks(blinkRunnable);
                    handler.postDelayed(blinkRunnable, blinkInterval);
                    ButtonFactory.iconButton(R.drawable.icon_cancel2, host, AppGlobals.getResString(R.string.cancel), 3, 51, 1.5f);
                }
            }
        }
    }
    /**
     * Dispatches on the Integer tag of the tapped button. Folder creation and the edit and delete
     * toggles need a layoutMode other than 0; otherwise they show the tariff dialog.
     */
    public static void onToolbarClick(View v) {
        int id = (Integer)v.getTag();
        if(id==99){ // create folder
            if(AppGlobals.layoutMode!=0){
                new InputDialog(0, AppGlobals.getResString(R.string.newFolderTitle)+":", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = InputDialog.inputField.getText().toString();
                        // Empty names create nothing. Type 4 is what the comparator and
                        // buildHtmlTree treat as a folder.
                        if(s.length()>0){
                            new MenuItem(ChartManager.chartItems, MenuItem.lastSelected[MenuItem.modeChart], 4,s, 0);
                            handleEntry(-1, MenuItem.lastSelected[MenuItem.modeChart], true);
                            ChartManager.persistAll();
                        }
                    }
                });
            }else{
                showTariffDialog();
            }
        }else if(id==101){ // toggle edit mode
            if(AppGlobals.layoutMode!=0){
                // A second tap on the active button returns to mode 100.
                if(mode==101){
                    setMode(100);
                }else{
                    setMode(101);
                }
            }else{
                showTariffDialog();
            }
        }else if(id==102){ // toggle delete mode
            if(AppGlobals.layoutMode!=0){
                if(mode==102){
                    setMode(100);
                }else{
                    setMode(102);
                }
            }else{
                showTariffDialog();
            }
        }else if(id==51){ // cancel rewrite
            // The rebuild sets saveButton to null, which also stops the blink.
            rewriting = false;
            handleEntry(-1, MenuItem.lastSelected[MenuItem.modeChart], true);
        }else if(id==50){ // save current chart as a new entry
            ChartRenderer coupleRenderer = SliderManager.currentGroup.panels.get(0);
            ChartData signData = coupleRenderer.chartObjects.get(coupleRenderer.viewMode);
            signData.linkedChart = null;
            String title = signData.title;
            // The new entry goes into the last selected folder and is titled with the chart's
            // title. The copy is then updated on its own, so the live chart is not touched
            // apart from its cleared link.
            MenuItem entry = new MenuItem(ChartManager.chartItems, MenuItem.lastSelected[MenuItem.modeChart], 11, title, 0);
            entry.signData = new ChartData();
            entry.signData.copyFrom(signData);
            entry.signData.update();
            rewriting = false;
            handleEntry(-1, MenuItem.lastSelected[MenuItem.modeChart], true);
            ChartManager.persistAll();
        }
    }
}
