/*
 * Draws a text string once into a bitmap of the given size and shows it through the
 * SpriteImageViewImpl base. It builds the base with the protected constructor and then adds itself
 * to the parent.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.velteno.liboffers.utils.OffersLog;

/**
 * SpriteTextImageViewImpl provides a view and interface for painting text views as image views
 */
public class SpriteTextImageViewImpl extends SpriteImageViewImpl {

    /**
     * Validates the arguments, then fills a bitmap with backgroundColour and draws the text
     * anchored at its horizontal centre. The bitmap is made only when both dimensions are
     * positive. Otherwise, or if drawing throws, the view is still added to the parent with no
     * image, and the Throwable is only logged.
     */
    public SpriteTextImageViewImpl(Context context, String identifier, String text, ViewGroup parent, Point dimensions, Paint.Align alignment, Typeface typeface, float fontSize, int textColour, int backgroundColour) throws IllegalArgumentException {
        super(context);

        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("Invalid text specified for Sprite");
        }

        if (parent == null) {
            throw new IllegalArgumentException("Invalid view group specified for Sprite");
        }

        if (fontSize <= 0) {
            throw new IllegalArgumentException("Invalid font size specified for Sprite");
        }

        if (dimensions.x <= 0 && dimensions.y <= 0) {
            throw new IllegalArgumentException("Invalid text dimensions specified for Sprite");
        }


        try {
            Paint textPaint = new Paint();
            textPaint.setTextSize(fontSize);
            textPaint.setColor(textColour);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(alignment);
            textPaint.setTypeface(typeface);

            // heightOffset is ascent plus descent, each truncated after adding 0.5; with ascent
            // -20 and descent 5 it becomes -19 and then -13.
            int heightOffset = (int) (textPaint.ascent() + 0.5f);
            heightOffset = (int)(heightOffset + textPaint.descent() + 0.5f);

            int width = dimensions.x;
            int height = dimensions.y;

            // If a size value was provided use it to size the text/image
            if (width > 0 && height > 0) {
                Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


                Canvas canvas = new Canvas(image);
                canvas.drawColor(backgroundColour);
                // The baseline is |heightOffset| + (heightOffset + height) / 2 in integer
                // arithmetic, so heightOffset -13 and height 40 give 13 + 13 = 26.
                canvas.drawText(text, width / 2, Math.abs(heightOffset) + (heightOffset + height) / 2, textPaint);

                if (image != null) {
                    setImageBitmap(image);
                }
            }
        } catch (Throwable th) {
            OffersLog.e("OffersSoriteText", "Error creating text for Sprite");
        }

        parent.addView(this);
    }
}
