/*
 * Shows a text prompt with OK and Cancel buttons and keeps its state in static fields, so only the
 * latest prompt is reachable through them. The constructor builds and shows the dialog at once; OK
 * runs from the positive button or the keyboard Done key. The back key goes through the key
 * listener, which for type 1 also runs MainActivity.onBackAction. A dismiss listener clears active
 * and exitOnDismiss, and a delayed task opens the keyboard and selects the initial text.
 */
package com.tormezo.astrology.Interfaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.MainActivity;
import com.tormezo.astrology.R;

public class InputDialog {
    public static EditText inputField;
    public static AlertDialog.Builder builder;
    public static AlertDialog dialog;
    public static String defaultText = "", message = "";
    /**
     * True while a prompt is showing; MessageDialog's listeners also clear it.
     */
    public static boolean active = false;

    /**
     * Set for type 1; while true, the back key and MessageDialog's default listeners also run
     * MainActivity.onBackAction.
     */
    public static boolean exitOnDismiss = false;


    public InputDialog(final int type, String caption, String text, final DialogInterface.OnClickListener okListener) {
        this(type, caption, text, okListener, null);
    }



    public InputDialog(final int type, String caption, String text, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        exitOnDismiss = type == 1;
        active = true;

        // Null listeners are replaced by MessageDialog's default, which clears active, dismisses
        // and hides the system UI.
        final DialogInterface.OnClickListener okAction = MessageDialog.orDefaultListener(okListener);
        final DialogInterface.OnClickListener cancelAction = MessageDialog.orDefaultListener(cancelListener);
        builder = new AlertDialog.Builder(AppGlobals.appContext);
        builder.setMessage(Html.fromHtml(caption));
        inputField = new EditText(AppGlobals.mainActivity);




        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputField.setText(text);
        // Done on the soft keyboard acts as OK; okAction receives a null dialog and 0 on this
        // path, so a supplied listener should not depend on those arguments.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    okAction.onClick(null, 0);
                    AppGlobals.hideKeyboard(inputField);
                    AppGlobals.mainActivity.hideSystemUi();
                    dialog.dismiss();
                    active = false;
                    return true;
                }
                return false;
            }
        });


        defaultText = text;
        builder.setView(inputField);
        // Подключаем обработчик события
        builder.setPositiveButton(AppGlobals.getResString(R.string.ok), okAction);
        // Задаем текст кнопки Отмена
        builder.setNegativeButton(AppGlobals.getResString(R.string.cancel), cancelAction);


        // Вывод диалогового окна на экран
        dialog = builder.show();
        // However the dialog closes (OK, Cancel, back), it is no longer active, and later dialogs
        // do not go back on its behalf.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                active = false;
                exitOnDismiss = false;
            }
        });
        // A cancel dismisses the dialog, which fires the dismiss listener above, and hides the
        // system UI again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                AppGlobals.mainActivity.hideSystemUi();
            }
        });
        // Back is consumed here, so it does not reach the cancel listener; exitOnDismiss is read
        // before dismissing, since the dismiss listener clears it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Called when a hardware key is dispatched to a view.
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (exitOnDismiss)
                        MainActivity.onBackAction();
                    dialog.dismiss();
                    AppGlobals.mainActivity.hideSystemUi();
                    result = true;
                }
                return result;
            }
        });
        // Posted 1 ms later so the keyboard and selection apply once the dialog is up; selection
        // failures, such as with null text, are ignored.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AppGlobals.showKeyboard(inputField);
                try {
                    inputField.setSelection(0, defaultText.length());
                } catch (Exception ex) {}
            }
        };
        new Handler().postDelayed(runnable, 1);

    }
}
