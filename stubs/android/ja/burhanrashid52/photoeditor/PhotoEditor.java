// Stand-in for the PhotoEditor library (not served here): only the members this app calls.
// A drawing and overlay helper over PhotoEditorView: brush strokes, text, emoji and image items
// with undo/redo, colour filters on the picture, and saving the composed picture to a file.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditor {

    /** Result of saveAsFile, delivered on the main thread. */
    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private final Context context;
    private final PhotoEditorView parentView;
    private final ImageView imageView;
    private final BrushDrawingView brushDrawingView;
    private final boolean pinchTextScalable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Placed items, oldest first: a View (text, emoji, image) or a BrushDrawingView.Stroke. */
    private final List<Object> addedItems = new ArrayList<>();
    private final List<Object> redoItems = new ArrayList<>();
    private OnPhotoEditorListener listener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        imageView = parentView.getSource();
        brushDrawingView = parentView.getBrushDrawingView();
        pinchTextScalable = builder.pinchTextScalable;
        brushDrawingView.setStrokeListener(new BrushDrawingView.StrokeListener() {
            @Override
            public void onStrokeStarted() {
                if (listener != null) {
                    listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
                }
            }

            @Override
            public void onStrokeFinished(BrushDrawingView.Stroke stroke) {
                addedItems.add(stroke);
                redoItems.clear();
                if (listener != null) {
                    listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                    listener.onAddViewListener(ViewType.BRUSH_DRAWING, addedItems.size());
                }
            }
        });
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    //region brush

    public void setBrushDrawingMode(boolean enabled) {
        brushDrawingView.setDrawingEnabled(enabled);
    }

    public void setBrushColor(int color) {
        brushDrawingView.setColor(color);
    }

    public void setBrushSize(float size) {
        brushDrawingView.setSize(size);
    }

    /** Brush opacity, 0 (invisible) to 100. */
    public void setOpacity(int opacity) {
        brushDrawingView.setOpacityPercent(opacity);
    }

    /** Switches the brush to erasing earlier strokes. */
    public void brushEraser() {
        brushDrawingView.setErasing();
    }

    //endregion

    //region items

    public void addText(String text, TextStyleBuilder styleBuilder) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        textView.setPadding(16, 8, 16, 8);
        styleBuilder.applyStyle(textView);
        addItemView(textView, ViewType.TEXT);
    }

    /** Changes a text item placed with addText. */
    public void editText(View view, String text, TextStyleBuilder styleBuilder) {
        TextView textView = (TextView) view;
        textView.setText(text);
        styleBuilder.applyStyle(textView);
    }

    public void addEmoji(String emoji) {
        TextView textView = new TextView(context);
        textView.setText(emoji);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        addItemView(textView, ViewType.EMOJI);
    }

    public void addImage(Bitmap bitmap) {
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        addItemView(image, ViewType.IMAGE);
    }

    private void addItemView(View view, ViewType type) {
        brushDrawingView.setDrawingEnabled(false);
        view.setTag(type);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(view, params);
        view.setOnTouchListener(new ItemTouchListener(view, type));
        addedItems.add(view);
        redoItems.clear();
        if (listener != null) {
            listener.onAddViewListener(type, addedItems.size());
        }
    }

    /** Removes every placed item and stroke; the picture stays. */
    public void clearAllViews() {
        for (Object item : addedItems) {
            if (item instanceof View) {
                parentView.removeView((View) item);
            }
        }
        addedItems.clear();
        redoItems.clear();
        brushDrawingView.clear();
    }

    /** True when nothing has been placed and nothing is waiting to be redone. */
    public boolean isCacheEmpty() {
        return addedItems.isEmpty() && redoItems.isEmpty();
    }

    /** Takes back the last placed item or stroke; false when there is none. */
    public boolean undo() {
        if (addedItems.isEmpty()) {
            return false;
        }
        Object item = addedItems.remove(addedItems.size() - 1);
        hide(item);
        redoItems.add(item);
        if (listener != null) {
            listener.onRemoveViewListener(typeOf(item), addedItems.size());
        }
        return true;
    }

    /** Puts back the last item taken by undo; false when there is none. */
    public boolean redo() {
        if (redoItems.isEmpty()) {
            return false;
        }
        Object item = redoItems.remove(redoItems.size() - 1);
        show(item);
        addedItems.add(item);
        if (listener != null) {
            listener.onAddViewListener(typeOf(item), addedItems.size());
        }
        return true;
    }

    private void hide(Object item) {
        if (item instanceof View) {
            parentView.removeView((View) item);
        } else {
            brushDrawingView.removeStroke((BrushDrawingView.Stroke) item);
        }
    }

    private void show(Object item) {
        if (item instanceof View) {
            parentView.addView((View) item);
        } else {
            brushDrawingView.addStroke((BrushDrawingView.Stroke) item);
        }
    }

    private static ViewType typeOf(Object item) {
        return item instanceof View ? (ViewType) ((View) item).getTag() : ViewType.BRUSH_DRAWING;
    }

    //endregion

    /** Applies an effect to the picture (not to the placed items); NONE takes it off. */
    public void setFilterEffect(PhotoFilter filter) {
        ColorMatrix matrix = filter.colorMatrix();
        imageView.setColorFilter(matrix == null ? null : new ColorMatrixColorFilter(matrix));
        imageView.setScaleX(filter == PhotoFilter.FLIP_HORIZONTAL ? -1f : 1f);
        imageView.setScaleY(filter == PhotoFilter.FLIP_VERTICAL ? -1f : 1f);
    }

    /**
     * Draws the picture with its items and strokes into a bitmap and writes it to imagePath as a
     * JPEG on a background thread.
     */
    public void saveAsFile(final String imagePath, SaveSettings saveSettings, final OnSaveListener onSaveListener) {
        final Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!saveSettings.isTransparencyEnabled()) {
            canvas.drawColor(Color.WHITE);
        }
        parentView.draw(canvas);
        if (saveSettings.isClearViewsEnabled()) {
            clearAllViews();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try (OutputStream out = new FileOutputStream(imagePath)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        failure = new IOException("could not encode the picture");
                    }
                } catch (IOException e) {
                    failure = e;
                }
                final Exception result = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            onSaveListener.onSuccess(imagePath);
                        } else {
                            onSaveListener.onFailure(result);
                        }
                    }
                });
            }
        }, "PhotoEditor-save").start();
    }

    /** Emoji offered by the emoji picker: faces, hands, hearts and a few symbols. */
    public static ArrayList<String> getEmojis(Context context) {
        int[][] ranges = {
                {0x1F600, 0x1F64F}, // faces and gestures
                {0x1F910, 0x1F92F}, // more faces
                {0x1F440, 0x1F450}, // eyes and hands
                {0x1F493, 0x1F49F}, // hearts
                {0x1F525, 0x1F525}, // fire
                {0x1F389, 0x1F38A}, // party
                {0x2B50, 0x2B50},   // star
                {0x2764, 0x2764},   // red heart
        };
        ArrayList<String> emojis = new ArrayList<>();
        for (int[] range : ranges) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emojis.add(new String(Character.toChars(codePoint)));
            }
        }
        return emojis;
    }

    /** Moves an item with one finger, scales it with two, and reports taps on text items. */
    private class ItemTouchListener implements View.OnTouchListener {
        private final View view;
        private final ViewType type;
        private final GestureDetector tapDetector;
        private final ScaleGestureDetector scaleDetector;
        private float downRawX;
        private float downRawY;
        private float startTranslationX;
        private float startTranslationY;

        ItemTouchListener(final View view, final ViewType type) {
            this.view = view;
            this.type = type;
            tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (type == ViewType.TEXT && listener != null) {
                        TextView textView = (TextView) view;
                        listener.onEditTextChangeListener(view, textView.getText().toString(),
                                textView.getCurrentTextColor());
                    }
                    return true;
                }
            });
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(0.3f, Math.min(8f, view.getScaleX() * detector.getScaleFactor()));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (type != ViewType.TEXT || pinchTextScalable) {
                scaleDetector.onTouchEvent(event);
            }
            tapDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    startTranslationX = view.getTranslationX();
                    startTranslationY = view.getTranslationY();
                    if (listener != null) {
                        listener.onStartViewChangeListener(type);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        view.setTranslationX(startTranslationX + event.getRawX() - downRawX);
                        view.setTranslationY(startTranslationY + event.getRawY() - downRawY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onStopViewChangeListener(type);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /** Builds a PhotoEditor over a PhotoEditorView from the layout. */
    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        /** Whether text items can be scaled with two fingers (emoji and images always can). */
        public Builder setPinchTextScalable(boolean scalable) {
            pinchTextScalable = scalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
