// Stand-in for the PhotoEditor library (not served here): the brush layer of PhotoEditorView.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Draws finger strokes while drawing is enabled; the eraser clears earlier strokes. */
class BrushDrawingView extends View {

    /** One finished or ongoing stroke. */
    static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    interface StrokeListener {
        void onStrokeStarted();

        void onStrokeFinished(Stroke stroke);
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private StrokeListener strokeListener;

    private boolean drawingEnabled;
    private boolean erasing;
    private int color = Color.BLACK;
    private float size = 25f;
    private int opacity = 255;
    private float lastX;
    private float lastY;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setStrokeListener(StrokeListener listener) {
        strokeListener = listener;
    }

    void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        if (enabled) {
            erasing = false;
        }
    }

    void setErasing() {
        drawingEnabled = true;
        erasing = true;
    }

    void setColor(int color) {
        this.color = color;
        erasing = false;
    }

    void setSize(float size) {
        this.size = size;
    }

    /** Opacity in percent; the brush dialog's seek bar goes past 100, which stays opaque. */
    void setOpacityPercent(int percent) {
        opacity = Math.min(255, Math.round(percent * 2.55f));
    }

    void addStroke(Stroke stroke) {
        strokes.add(stroke);
        invalidate();
    }

    void removeStroke(Stroke stroke) {
        strokes.remove(stroke);
        invalidate();
    }

    void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        if (erasing) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
            paint.setAlpha(opacity);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Own layer, so the eraser clears strokes only and not the picture below.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                strokeListener.onStrokeStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    Stroke finished = current;
                    current = null;
                    strokes.add(finished);
                    strokeListener.onStrokeFinished(finished);
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
