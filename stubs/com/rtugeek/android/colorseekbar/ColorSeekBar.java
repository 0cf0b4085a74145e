// Stand-in for the ColorSeekBar library's view of the same name: a colour bar blending the seed
// colours and an optional alpha bar below it, each with a draggable thumb, reporting the picked
// colour to an OnColorChangeListener.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int[] seeds;
    private int maxPosition = 100;
    private int colorPosition;
    private int alphaPosition;
    private int alphaMin;
    /** Thumb radius and gap between the bars, in pixels. */
    private float radius = 8 * density;
    private float margin = 10 * density;
    private boolean showAlpha;
    private boolean draggingAlpha;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // attrs is ignored here, unlike the library's view, which reads its seeds, positions and
        // bar options from XML attributes.
        super(context, attrs);
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorSeeds(int arrayRes) {
        TypedArray array = getResources().obtainTypedArray(arrayRes);
        seeds = new int[array.length()];
        for (int i = 0; i < seeds.length; i++) {
            seeds[i] = array.getColor(i, 0);
        }
        array.recycle();
        invalidate();
    }

    public void setMaxPosition(int max) {
        maxPosition = Math.max(1, max);
        colorPosition = Math.min(colorPosition, maxPosition);
        invalidate();
    }

    public void setAlphaMinPosition(int min) {
        alphaMin = Math.max(0, Math.min(min, 255));
        alphaPosition = Math.max(alphaPosition, alphaMin);
        invalidate();
    }

    public void setColorBarPosition(int position) {
        colorPosition = Math.max(0, Math.min(position, maxPosition));
        changed();
    }

    public void setAlphaBarPosition(int position) {
        alphaPosition = Math.max(alphaMin, Math.min(position, 255));
        changed();
    }

    public void setShowAlphaBar(boolean show) {
        showAlpha = show;
        requestLayout();
        invalidate();
    }

    public void setThumbHeight(int dp) {
        radius = dp * density / 2;
        requestLayout();
        invalidate();
    }

    public void setBarMargin(int dp) {
        margin = dp * density;
        requestLayout();
        invalidate();
    }

    private void changed() {
        invalidate();
        if (listener != null && seeds != null && seeds.length > 0) {
            listener.onColorChangeListener(colorPosition, alphaPosition, color());
        }
    }

    /** The seeds blended at the colour position, with alpha 255 minus the alpha position. */
    private int color() {
        float at = (float) colorPosition / maxPosition * (seeds.length - 1);
        int i = (int) at;
        int from = seeds[i];
        int to = seeds[Math.min(i + 1, seeds.length - 1)];
        int rgb = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int a = from >> shift & 0xFF;
            int b = to >> shift & 0xFF;
            rgb |= Math.round(a + (b - a) * (at - i)) << shift;
        }
        return (255 - alphaPosition) << 24 | rgb;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float height = showAlpha ? 4 * radius + margin : 2 * radius;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(Math.round(height) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (seeds == null || seeds.length == 0) {
            return;
        }
        float y = getPaddingTop() + radius;
        int color = color();
        int opaque = color | 0xFF000000;
        drawBar(canvas, seeds, y, (float) colorPosition / maxPosition, opaque);
        if (showAlpha) {
            float alphaY = y + 2 * radius + margin;
            drawBar(canvas, new int[] {opaque, opaque & 0xFFFFFF}, alphaY, alphaPosition / 255f, color);
        }
    }

    /** Draws one bar of the given colours with its thumb at fraction at of its width. */
    private void drawBar(Canvas canvas, int[] colors, float y, float at, int thumb) {
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        if (colors.length > 1) {
            paint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(colors[0]);
        }
        canvas.drawRect(left, y - radius / 2, right, y + radius / 2, paint);
        paint.setShader(null);
        float x = left + (right - left) * at;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(thumb);
        canvas.drawCircle(x, y, radius * 0.75f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = getPaddingLeft() + radius;
        float width = getWidth() - getPaddingRight() - radius - left;
        float at = width > 0 ? Math.max(0, Math.min((event.getX() - left) / width, 1)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Below the middle of the gap between the bars is the alpha bar.
            draggingAlpha = showAlpha && event.getY() > getPaddingTop() + 2 * radius + margin / 2;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (draggingAlpha) {
            setAlphaBarPosition(Math.round(at * 255));
        } else {
            setColorBarPosition(Math.round(at * maxPosition));
        }
        return true;
    }
}
