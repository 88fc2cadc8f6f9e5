/*
 * Controls a wait indicator made of four views from the main activity's layout. Constructing a
 * WaitOverlay runs initViews, which looks the views up, hides the layout, clears the text and sets
 * a square icon. The static hide and setVisible use waitLayout, so they only work after that.
 */
package com.tormezo.astrology.Interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;

public class WaitOverlay {
    public static RelativeLayout waitLayout;
    public static ImageView waitImage;
    public static ProgressBar waitProgress;
    public static TextView waitText;

    public WaitOverlay() {
        initViews();
    }

    public static void hide() {
        setVisible(false);
    }

    public static void setVisible(boolean visible) {
        waitLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // bringToFront moves the layout above its siblings so the overlay is not covered while
            // shown.
            waitLayout.bringToFront();
        }
    }

    static void initViews() {
        waitLayout = (RelativeLayout) AppGlobals.mainActivity.findViewById(R.id.waitLayout);
        waitImage = (ImageView) AppGlobals.mainActivity.findViewById(R.id.waitImageView);
        waitProgress = (ProgressBar) AppGlobals.mainActivity.findViewById(R.id.waitProgressBar);
        waitText = (TextView) AppGlobals.mainActivity.findViewById(R.id.waitTextView);
        hide();
        waitText.setText("");
        Drawable icon = AppGlobals.appContext.getResources().getDrawable(R.drawable.icon_wait);
        // A marginUnit of 4.7 gives 47.
        int iconSize = (int) (DisplayScale.marginUnit * 10);
        icon.setBounds(0, 0, iconSize, iconSize);
        waitImage.setImageDrawable(icon);
    }
}
