/*
 * Builds and shows an alert whose HTML message can contain images and clickable links, choosing
 * its title and buttons from a dialog type code. Null listeners are replaced by orDefaultListener,
 * which InputDialog also uses, so closing either dialog clears InputDialog.active and may run
 * MainActivity.onBackAction. The constructor shows the dialog at once and keeps no reference to
 * it.
 */
package com.tormezo.astrology.Interfaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.MainActivity;
import com.tormezo.astrology.R;

public class MessageDialog {

    /**
     * Titles indexed by dialog type; only the entry at TYPE_OK is used as a title by the
     * constructor.
     */
    public static String[]
            messages = {
            AppGlobals.getResString(R.string.deleteRecord),
            AppGlobals.getResString(R.string.error)+":",
            "",
            "Подсказка",
            "",
            "Удалить группу?"
    };

    /**
     * Type codes passed to the constructor; each selects a title and button set below.
     */
    public static int
            TYPE_DELETE = 0,
            TYPE_OK = 1,
            TYPE_NOTICE = 2,
            TYPE_HINTS_OFF = 3,
            TYPE_YES_NO = 4,
            TYPE_DELETE_GROUP = 5,
            TYPE_TARIFF = 6,
            TYPE_NEWS = 7,
            TYPE_CONFIRM_YES = 8;
    public MessageDialog(String message, int dialogType) {
        this(message, dialogType, null);
    }


    public MessageDialog(String message, int dialogType, DialogInterface.OnClickListener okListener) {
        this(message, dialogType, okListener, null);
    }



    public MessageDialog(String message, final int dialogType, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.appContext);
        builder.setMessage(Html.fromHtml(message, new HtmlImageGetter(), null));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppGlobals.mainActivity.hideSystemUi();
            }
        });
        okListener = orDefaultListener(okListener);
        cancelListener = orDefaultListener(cancelListener);
        // Among the named types only TYPE_OK passes this test, so it alone gets a title.
        if (dialogType != TYPE_NOTICE && dialogType != TYPE_NEWS && dialogType != TYPE_CONFIRM_YES && dialogType != TYPE_HINTS_OFF
                && dialogType != TYPE_YES_NO && dialogType != TYPE_DELETE && dialogType != TYPE_DELETE_GROUP
                && dialogType != TYPE_TARIFF)
            builder.setTitle(messages[dialogType]);
        // Positive button label by type: delete, yes, tariff info, OK, or a fixed literal for
        // hints off.
        if (dialogType == TYPE_DELETE || dialogType == TYPE_DELETE_GROUP)
            builder.setPositiveButton(AppGlobals.getResString(R.string.delete), okListener);
        else if (dialogType == TYPE_YES_NO || dialogType == TYPE_CONFIRM_YES)
            builder.setPositiveButton(AppGlobals.getResString(R.string.yes), okListener);
        else if (dialogType == TYPE_TARIFF)
            builder.setPositiveButton(AppGlobals.getResString(R.string.tariffInfo), okListener);
        else if (dialogType == TYPE_OK || dialogType == TYPE_NOTICE || dialogType == TYPE_NEWS)
            builder.setPositiveButton(AppGlobals.getResString(R.string.ok), okListener);
        else if (dialogType == TYPE_HINTS_OFF)
            builder.setPositiveButton("Ок, спасибо", okListener);
        // Negative button: cancel for delete, tariff and confirm types, no for yes/no, and custom
        // handlers for news and hints off; TYPE_OK and TYPE_NOTICE get none.
        if (dialogType == TYPE_DELETE || dialogType == TYPE_DELETE_GROUP || dialogType == TYPE_TARIFF || dialogType == TYPE_CONFIRM_YES)
            builder.setNegativeButton(AppGlobals.getResString(R.string.cancel), cancelListener);
        else if (dialogType == TYPE_YES_NO)
            builder.setNegativeButton(AppGlobals.getResString(R.string.no), cancelListener);
        else if (dialogType == TYPE_NEWS)
            builder.setNegativeButton(AppGlobals.getResString(R.string.stopNews), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    InputDialog.active = false;
                    AppGlobals.mainActivity.saveVersion();
                }
            });
        else if (dialogType == TYPE_HINTS_OFF)
            builder.setNegativeButton("Стоп", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new MessageDialog("Вы уверены, что хотите отключить подсказки?", MessageDialog.TYPE_YES_NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            InputDialog.active = false;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            InputDialog.active = false;
                        }
                    });
                }
            });

        dialog = builder.create();
        dialog.show();
        // The message view can be found only after show, so link handling is attached afterwards;
        // LinkMovementMethod makes anchors in the HTML clickable.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Returns the given listener, or for null a default that clears InputDialog.active, runs
     * MainActivity.onBackAction when InputDialog.exitOnDismiss is set, dismisses and hides the
     * system UI.
     */
    public static DialogInterface.OnClickListener orDefaultListener(DialogInterface.OnClickListener listener) {
        if (listener == null)
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputDialog.active = false;
                    if (InputDialog.exitOnDismiss)
                        MainActivity.onBackAction();
                    dialog.dismiss();
                    AppGlobals.mainActivity.hideSystemUi();
                }
            };
        return listener;
    }


    /**
     * Resolves an img source as a drawable name, first in the app package and then in the
     * framework's android package, and returns null when neither has it. Found images are scaled
     * to 80% of the screen's shorter side with their aspect ratio kept. Example: a 1080x1920
     * screen and a 200x100 drawable give bounds 864 by 432.
     */
    private class HtmlImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String s) {
            Drawable drawable;
            int
                    id = AppGlobals.appContext.getResources().getIdentifier(s, "drawable", AppGlobals.appContext.getPackageName());
            if (id == 0)
                id = AppGlobals.appContext.getResources().getIdentifier(s, "drawable", "android");
            if (id == 0)
                drawable = null;
            else {
                drawable = AppGlobals.appContext.getResources().getDrawable(id);
                DisplayMetrics
                        displayMetrics = new DisplayMetrics();
                AppGlobals.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int
                        screenWidth = displayMetrics.widthPixels,
                        screenHeight = displayMetrics.heightPixels,
                        w = (int) Math.floor(Math.min(screenWidth, screenHeight) * 0.8);
                drawable.setBounds(0, 0, w, (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * w));
            }
            return drawable;
        }
    }
}
