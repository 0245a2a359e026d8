/*
 * An EditText that can show an error state and a unit label. setError paints the field's whole
 * drawing area with the error colour behind the text and puts a drawable on the left, while
 * setUnitSymbol renders the unit text into a bitmap placed on the right. The hasError flag links
 * the parts: onDraw reads it to paint the background, isFilled treats an errored field as empty,
 * and gaining focus or calling reset clears both the flag and the text.
 */
package com.brasano.agpressurecalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText extension that supports an error state. Call setError to see the
 * effect.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Package-visible flag read by onDraw and isFilled; within this class only setError changes
     * it.
     */
    boolean hasError = false;
    private Rect drawingRect = new Rect();
    private Paint errorPaint = new Paint();
    private Context context;


    public CustomEditText(Context context,
                          AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        errorPaint = new Paint();
        errorPaint.setStyle(Paint.Style.FILL);
        errorPaint.setAntiAlias(true);
        errorPaint.setDither(true);
        errorPaint.setColor(getResources().getColor(R.color.michelin_error_background));
    }

    /**
     * When isError is true the drawable must be non-null, since its bounds are set from its
     * intrinsic size; setCompoundDrawables then sets the right slot to null, so any unit symbol
     * bitmap is dropped. Null or empty text leaves the current text in place.
     */
    public final void setError(boolean isError, String text, Drawable drawable) {

        if(isError) {
            this.hasError = true;
            if(text != null && text.length() != 0) {
                setText(text);
            }
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            setCompoundDrawables(drawable, null, null, null);
        }
        else {
            this.hasError = false;
        }

        invalidate();
    }

    public final boolean isFilled() {
        boolean result = (getText().toString().length() != 0);

        // An errored field counts as not filled even though it holds the error text shown by
        // setError.
        if(hasError) {
            result = false;
        }

        return result;
    }

    public final void reset() {
        getText().clear();
        setError(false, "", null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The error fill is drawn before super.onDraw so the text and compound drawables appear on
        // top of it.
        if(hasError) {
            getDrawingRect(drawingRect);
            canvas.drawRect(drawingRect, errorPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focusing an errored field removes the error text so the user starts typing into an empty
        // field.
        if(focused && hasError) {
            setError(false, "", null);
            getText().clear();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setUnitSymbol(String unitSymbol) {
        if(unitSymbol != null && unitSymbol.length() != 0) {
            float size = getTextSize();
            Paint mainPaint = new Paint();
            mainPaint.setStyle(Paint.Style.FILL);
            mainPaint.setAntiAlias(true);
            mainPaint.setDither(true);
            mainPaint.setColor(Color.GRAY);
            mainPaint.setTextSize(size);
            mainPaint.setTextAlign(Paint.Align.RIGHT);

            // Get the size of the unit string
            int width = (int) (mainPaint.measureText(unitSymbol) + 0.5f);
            int ascent = (int) (-mainPaint.ascent() + 0.5f);
            int descent = (int) (mainPaint.descent() + 0.5f);
            int height = ascent + descent;
            // Extra vertical room for glyphs beyond the nominal text size; e.g. with text size 40,
            // ascent 37 and descent 10, height is 47 and offset 7, so the bitmap is 54 high with
            // the baseline at 44.
            int offset = height - (int) (mainPaint.getTextSize() + 0.5f);

            // Create a bitmap of the unit string
            Bitmap bitmap = Bitmap.createBitmap(width, height + offset, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // With right alignment, x = width makes the text end at the bitmap's right edge.
            canvas.drawText(unitSymbol, width, ascent + offset, mainPaint);

            // Set the new unit image in the right view
            setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), bitmap), null);
        } else {
            // Both branches replace all four drawable slots, so a left error drawable set by
            // setError is removed as well.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
