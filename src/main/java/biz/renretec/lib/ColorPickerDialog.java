/*
 * Builds its whole content in the constructor as a horizontal LinearLayout of eight square
 * TextView swatches. Each swatch's click listener captures that swatch's own colour, reports it,
 * then dismisses the dialog, so one tap both answers and closes.
 */
package biz.renretec.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a row of solid colour swatches. A tap on a swatch hands its colour to the listener
 * and closes the dialog. The initial colour's swatch carries a check mark.
 */
public class ColorPickerDialog extends Dialog {

    private static final int[] COLORS = {Color.WHITE, Color.LTGRAY, Color.BLACK, Color.RED,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE};

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        LinearLayout palette = new LinearLayout(context);
        // Converts 36 dp to pixels, truncating toward zero, e.g. a density of 2.0 gives 72 px.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        for(int color : COLORS) {
            TextView swatch = new TextView(context);
            swatch.setBackgroundColor(color);
            swatch.setGravity(Gravity.CENTER);
            // An initial colour that is not in COLORS marks no swatch.
            if(color == initialColor) {
                // The inverted colour keeps the mark readable on any swatch.
                swatch.setText("\u2713");
                // XOR with 0x00ffffff flips the red, green and blue bytes and keeps alpha, so
                // yellow 0xFFFFFF00 gets a 0xFF0000FF mark.
                swatch.setTextColor(color ^ 0x00ffffff);
            }
            swatch.setOnClickListener(v -> {
                listener.onColorSelected(color);
                dismiss();
            });
            palette.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(palette);
    }

}
