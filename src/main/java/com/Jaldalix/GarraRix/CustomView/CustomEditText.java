/*
 * An EditText that loads a bundled font and can draw stroke borders on chosen sides. Both
 * constructors apply line spacing, then the font, then init, which reads the border attributes
 * into fields that onDraw uses on every draw. The sides to draw come from a bitmask built from the
 * BORDER_ flags.
 */
package com.Jaldalix.GarraRix.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.Jaldalix.GarraRix.R;

public class CustomEditText extends EditText {

    /**
     * These are bit flags for the borderSides attribute and can be combined; for example, 5 (TOP |
     * BOTTOM) draws only the top and bottom lines.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_LEFT = 8;

    private int borderColor;
    private float borderWidth;
    private int borderMask;
    /**
     * One Paint is reused for every draw, and onDraw sets its style, color and width each time
     * before drawing.
     */
    private Paint paint = new Paint();

    private static final String TAG = "TextView";

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLineSpacing(5,1f);
        setCustomFont(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLineSpacing(5,1f);
        setCustomFont(context, attrs);
        init(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // The typeface is applied even if loading failed (falls back to default)
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/Exo2-BlackItalic.otf");
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
        }
        setTypeface(tf);
    }

    /**
     * Returns false and keeps the current typeface if the asset fails to load; returns true after
     * applying the new one.
     */
    public boolean setCustomFont(Context ctx, String asset){
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }


    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // Only the attributes actually set in the XML are visited, so unset ones keep the field
        // defaults: mask 0 (no borders drawn), color 0 and width 0.
        int attrCount = ta.getIndexCount();

        for (int i = 0; i < attrCount; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.CustomEditText_borderSides:
                    borderMask = ta.getInt(attr, 0);
                    break;
                case R.styleable.CustomEditText_borderColor:
                    borderColor = ta.getColor(attr, 0);
                    break;
                case R.styleable.CustomEditText_borderWidth:
                    borderWidth = ta.getDimension(attr, 1);
                    break;
            }
        }

        // The TypedArray goes back to the pool here and must not be read after this call.
        ta.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the border lines are drawn on top of it.
        super.onDraw(canvas);

        if (borderMask != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);

            // The top and right lines are inset by borderWidth so the centered stroke stays inside
            // the view; for example, with width 4 on a 100 px view, the top line runs from (0,4)
            // to (96,4) and the right line sits at x = 96.
            if ((borderMask & BORDER_TOP) == BORDER_TOP)
                canvas.drawLine(0, borderWidth, getWidth()-borderWidth, borderWidth, paint);

            if ((borderMask & BORDER_RIGHT) == BORDER_RIGHT)
                canvas.drawLine(getWidth()-borderWidth, 0, getWidth()-borderWidth, getHeight(), paint);

            if ((borderMask & BORDER_BOTTOM) == BORDER_BOTTOM)
                canvas.drawLine(0, getHeight()-borderWidth, getWidth(), getHeight()-borderWidth, paint);

            // The left line sits at x = 0, so half of its stroke falls outside the view.
            if ((borderMask & BORDER_LEFT) == BORDER_LEFT)
                canvas.drawLine(0, 0, 0, getHeight()-borderWidth, paint);

        }
    }
}
