package com.pm.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color dots in density rings around the centre. Ring k (1..density) lies k gaps from the centre
 * and holds 6k dots, so the outer rings have more. Hue goes round each ring and saturation grows
 * ring by ring, from k/density near white in the middle to full color at the edge. A tap selects
 * the dot nearest to it.
 */
public class ColorPickerView extends View {
    /** Only FLOWER, the dot rings, is drawn. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private int density = 10;
    private int selectedColor = Color.WHITE;
    // Index of the marked dot, or -1 while no dot has been tapped.
    private int selectedIndex = -1;
    private OnColorSelectedListener listener;

    private float[] dotX = new float[0], dotY = new float[0];
    private int[] dotColor = new int[0];
    private float gap;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Number of rings, at least 1. */
    public void setDensity(int density) {
        this.density = Math.max(1, density);
        selectedIndex = -1;
        buildDots();
        invalidate();
    }

    /** The color reported until a dot is tapped. */
    public void setInitialColor(int color) {
        selectedColor = color;
        selectedIndex = -1;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width (300dp when unconstrained) and asks for the same height.
        int defaultSize = (int) (300 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildDots();
    }

    private void buildDots() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int count = w > 0 && h > 0 ? 3 * density * (density + 1) : 0;
        dotX = new float[count];
        dotY = new float[count];
        dotColor = new int[count];
        if (count == 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Half a gap is left outside the outer ring for its dots and the selection mark.
        gap = Math.min(w, h) / 2f / (density + 0.5f);

        float[] hsv = new float[]{0f, 0f, 1f};
        int i = 0;
        for (int k = 1; k <= density; k++) {
            int dots = 6 * k;
            float radius = k * gap;
            hsv[1] = (float) k / density;
            for (int j = 0; j < dots; j++) {
                double a = 2 * Math.PI * j / dots;
                dotX[i] = cx + (float) (radius * Math.cos(a));
                dotY[i] = cy + (float) (radius * Math.sin(a));
                hsv[0] = 360f * j / dots;
                dotColor[i] = Color.HSVToColor(hsv);
                i++;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = gap * 0.4f;
        // A faint outline keeps the near-white dots visible on a light dialog.
        strokePaint.setColor(0x40000000);
        strokePaint.setStrokeWidth(Math.max(1f, gap * 0.03f));
        for (int i = 0; i < dotColor.length; i++) {
            fillPaint.setColor(dotColor[i]);
            canvas.drawCircle(dotX[i], dotY[i], dotRadius, fillPaint);
            canvas.drawCircle(dotX[i], dotY[i], dotRadius, strokePaint);
        }
        if (selectedIndex >= 0 && selectedIndex < dotColor.length) {
            strokePaint.setColor(Color.DKGRAY);
            strokePaint.setStrokeWidth(gap * 0.08f);
            canvas.drawCircle(dotX[selectedIndex], dotY[selectedIndex], gap * 0.45f, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int nearest = nearestDot(event.getX(), event.getY());
            if (nearest >= 0) {
                selectedIndex = nearest;
                selectedColor = dotColor[nearest];
                invalidate();
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
            }
        }
        // Claims the whole gesture, so the ACTION_UP arrives here.
        return true;
    }

    /** Index of the dot whose centre is closest to (x, y), or -1 when there are no dots. */
    private int nearestDot(float x, float y) {
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < dotColor.length; i++) {
            float dx = dotX[i] - x, dy = dotY[i] - y;
            float d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }
}
