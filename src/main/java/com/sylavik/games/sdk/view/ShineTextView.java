/*
 * Paints glowing text. An inner TextView, built with the same constructor arguments, holds a copy
 * of the text and is drawn first with a thick orange fill-and-stroke. This view's own text is then
 * drawn over it with a shadow layer in the shine colour. onMeasure keeps the copy's text equal to
 * this view's text and measures it with the same specs, and onLayout gives it the same bounds, so
 * both renderings line up in onDraw.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.sylavik.games.sdk.R;

/**
 * <p>文字闪动View</>
 */

public class ShineTextView extends AppCompatTextView {

    /**
     * Never added to a parent; it is only measured, laid out and drawn by hand from this view's
     * callbacks.
     */
    public TextView innerTextView;

    public ShineTextView(Context context) {
        super(context);
        innerTextView = new TextView(context);
    }

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerTextView = new TextView(context, attrs);
    }

    public ShineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerTextView = new TextView(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = innerTextView.getPaint();
        // A 6-pixel stroke with FILL_AND_STROKE makes the orange copy bolder than the text drawn
        // over it.
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        innerTextView.setTextColor(getResources().getColor(R.color.ujoy_color_orange));
        innerTextView.setGravity(getGravity());
        innerTextView.draw(canvas);
        setCompoundDrawables(null,null,null,null);
        setShadowLayer(12,0,0,getResources().getColor(R.color.ujoy_color_shine));
        super.onDraw(canvas);
        // Asks for another draw at the end of each draw, so onDraw keeps running frame after frame
        // while the view is shown.
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        innerTextView.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence shadowViewText = this.innerTextView.getText();
        if (shadowViewText == null || !shadowViewText.equals(getText())) {
            innerTextView.setText(getText());
            this.postInvalidate();
        }
        innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
