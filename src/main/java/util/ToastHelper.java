/*
 * Builds and shows a short toast whose view is a padded LinearLayout, framed by the platform's
 * toast background, holding one white TextView with the icon drawn to the left of its text. Every
 * size is given in dp and turned into pixels with the display density.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Toasts that show an icon beside their text.
 */
public class ToastHelper {
    public static void show(Context context, String text, int iconRes) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        // setCompoundDrawables draws with whatever bounds the drawable already has, so they are
        // fixed here at 24 dp square; at density 2 that is 48 by 48 pixels, with 24 pixels of
        // padding.
        icon.setBounds(0, 0, Math.round(24 * density), Math.round(24 * density));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(padding);
        textView.setCompoundDrawables(icon, null, null, null);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(android.R.drawable.toast_frame);
        layout.addView(textView);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
