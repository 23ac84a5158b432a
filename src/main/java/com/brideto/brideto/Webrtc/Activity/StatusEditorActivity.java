/*
 * Hosts an image editor for building a status picture and returns the saved file path to the
 * screen that started it. onCreate binds the views, loads any image passed in the launch intent,
 * and wires the tool and filter lists and the brush, emoji and sticker dialogs to this activity.
 * It then builds the PhotoEditor that every later callback acts on. Picking a tool in
 * onToolSelected opens a dialog or switches a mode, and each dialog callback applies its choice to
 * the editor and updates the tool label. Saving writes a JPEG into the temp media directory and
 * finishes with its path in the status_image extra, while filterShown links the filter panel to
 * Back handling.
 */
package com.brideto.brideto.Webrtc.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.editor.dialogs.EmojiDialog;
import app.editor.dialogs.PropertiesDialog;
import app.editor.dialogs.StickerDialog;
import app.lib.core.editor.TextInputDialog;
import app.editor.base.BaseActivity;
import app.editor.callback.EditorCallback;
import app.lib.core.editor.callback.FilterAdapter;
import app.editor.tools.ToolType;
import app.editor.tools.ToolsAdapter;
import app.gallery.util.FileNameFactory;
import app.storage2.StorageDirs;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.IOException;

public class StatusEditorActivity extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener, PropertiesDialog.PropertiesListener, EmojiDialog.EmojiListener, StickerDialog.StickerListener, ToolsAdapter.OnToolSelectedListener, EditorCallback {

    private static final String TAG = StatusEditorActivity.class.getSimpleName();
    /**
     * This is the source for sharing: shareImage shows a message and stops while it is null.
     */
    Uri imageUri;
    /**
     * Built at the end of onCreate. Every drawing, text, filter, undo, redo and save call goes
     * through it, so each callback assumes onCreate has already run.
     */
    PhotoEditor editor;

    private TextView toolLabel;
    private RecyclerView toolsRecycler, filterRecycler;
    private PhotoEditorView photoEditorView;
    private PropertiesDialog brushDialog;
    private EmojiDialog emojiDialog;
    private StickerDialog stickerDialog;

    private ConstraintLayout rootView;

    /**
     * True while the filter list is slid into view. onBackPressed checks it so that Back hides the
     * panel before doing anything else.
     */
    private boolean filterShown;
    /**
     * Constructed with this activity as its listener, so tool picks arrive in onToolSelected.
     */
    private ToolsAdapter toolsAdapter = new ToolsAdapter(this);
    private FilterAdapter filterAdapter = new FilterAdapter(this);
    /**
     * Reused by toggleFilterPanel, which clones rootView's current constraints into it again on
     * each call.
     */
    private ConstraintSet constraintSet = new ConstraintSet();

    /**
     * Hands the saved image path back with RESULT_OK under the status_image key and closes the
     * editor.
     */
    private void returnStatusImage(String path) {
        Intent data = new Intent();
        data.putExtra("status_image", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Must run right after setContentView, because onCreate uses photoEditorView, toolsRecycler
     * and filterRecycler straight afterwards. Every top-bar icon is routed to onClick.
     */
    private void bindViews() {
        photoEditorView = findViewById(R.id.photoEditorView);
        toolLabel = findViewById(R.id.txtCurrentTool);
        toolsRecycler = findViewById(R.id.rvConstraintTools);
        filterRecycler = findViewById(R.id.rvFilterView);
        rootView = findViewById(R.id.rootView);

        ImageView imgUndo;
        ImageView imgRedo;
        ImageView imgCamera;
        ImageView imgGallery;
        ImageView imgSave;
        ImageView imgClose;
        ImageView imgShare;

        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);

        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);

        imgCamera = findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);

        imgGallery = findViewById(R.id.imgGallery);
        imgGallery.setOnClickListener(this);

        imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);

        imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);

        imgShare = findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
    }

    @SuppressLint("MissingPermission")
    private void saveImage() {
        if (checkOrRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            showProgressDialog("Posting Your Status...!");
            String fileName = FileNameFactory.createEditedImageFileName();
            // The generated edited file name gets a ".jpg" suffix and goes in the same temp media
            // directory that TrimmerActivity writes to.
            String path = StorageDirs.externalDirectory("heypickup/media/temp") + File.separator +
                    fileName + ".jpg";
            try {
                // Clear-views mode empties the editor's added views once the image is saved, and
                // transparency is kept in the written file.
                SaveSettings.Builder savesetting = new SaveSettings.Builder();
                savesetting.setClearViewsEnabled(true);
                savesetting.setTransparencyEnabled(true);
                SaveSettings saveSettings = savesetting.build();
                editor.saveAsFile(path, saveSettings, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(String imagePath) {
                        dismissProgressDialog();
                        showMessage("Posting Your Status");
                        returnStatusImage(imagePath);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        dismissProgressDialog();
                        showMessage("Failed to save Image");
                    }
                });
            } catch (Exception t) {
                t.printStackTrace();
                dismissProgressDialog();
                showMessage(t.getMessage());
            }
        }
    }


    /**
     * Turns the stored URI into a FileProvider content URI so the receiving app can read the file,
     * then lets the user pick a target through a chooser.
     */
    private void shareImage() {
        if (imageUri == null) {
            showMessage(getString(R.string.msg_save_image_to_share));
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,getFileUri(imageUri));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
    }

    /**
     * Offered by onBackPressed when the editor holds changes. Save runs saveImage, Cancel keeps
     * the user in the editor, and Discard finishes without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_save_image));
        builder.setPositiveButton("Save", (dialog, which) -> saveImage());
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton("Discard", (dialog, which) -> finish());
        builder.create().show();
    }

    @Override
    public void onColorChanged(int colorCode) {
        editor.setBrushColor(colorCode);
        toolLabel.setText(R.string.label_brush);
    }

    @Override
    public void onSizeChanged(int brushSize) {
        editor.setBrushSize(brushSize);
        toolLabel.setText(R.string.label_brush);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 52) {
                editor.clearAllViews();
                // With no output URI given, the camera app returns only a small bitmap in the data
                // extra, and that bitmap becomes the new source.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                photoEditorView.getSource().setImageBitmap(photo);
            } else if (requestCode == 53) {
                try {
                    editor.clearAllViews();
                    Uri uri = data.getData();
                    Toast.makeText(getApplicationContext(), String.valueOf(uri), Toast.LENGTH_SHORT).show();
                    // Decodes the picked content URI into a full bitmap. A read failure is only
                    // logged and the current picture stays in place.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    photoEditorView.getSource().setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the filter panel first. Otherwise the save dialog is offered when editor.isCacheEmpty()
        // is false, and only after that does the screen leave.
        if (filterShown) {
            toggleFilterPanel(false);
            // No tool is active once the panel closes, so the label goes back to the app name.
            toolLabel.setText(R.string.app_name);
        } else if (!editor.isCacheEmpty()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgUndo:
                editor.undo();
                break;

            case R.id.imgRedo:
                editor.redo();
                break;

            // Request codes 52 and 53 must match the ones checked in onActivityResult.
            case R.id.imgCamera:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 52);
                break;

            case R.id.imgGallery:

                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent1, "Select Picture"), 53);

                break;

            case R.id.imgSave:
                saveImage();
                break;

            case R.id.imgClose:
                // Close follows the same path as the Back key, including the filter-panel and
                // unsaved-changes checks.
                onBackPressed();
                break;

            case R.id.imgShare:
                shareImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_editor);

        bindViews();

        // Runs before the PhotoEditor is built and only sets the picture on the source ImageView.
        setImageFromIntent(photoEditorView.getSource());

        Typeface.createFromAsset(getAssets(), "beyond_wonderland.ttf");

        brushDialog = new PropertiesDialog();
        emojiDialog = new EmojiDialog();
        stickerDialog = new StickerDialog();
        // The dialogs are created once and reused, and each one reports back to this activity
        // through the listener set here.
        stickerDialog.setStickerListener(this);
        emojiDialog.setEmojiListener(this);
        brushDialog.setPropertiesListener(this);

        // Both lists scroll horizontally.
        LinearLayoutManager llmTools = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(llmTools);
        toolsRecycler.setAdapter(toolsAdapter);

        LinearLayoutManager llmFilters = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(llmFilters);
        filterRecycler.setAdapter(filterAdapter);

        // With pinch scaling on, text added to the picture can be resized with two fingers.
        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, photoEditorView);
        builder.setPinchTextScalable(true);
        editor = builder.build();
        editor.setOnPhotoEditorListener(this);
    }

    @Override
    public void onEmojiSelected(String str) {
        editor.addEmoji(str);
        toolLabel.setText(R.string.label_emoji);
    }

    /**
     * A picture is loaded only when the intent's MIME type starts with image/ and it carries a
     * data URI; otherwise the source view is left unchanged.
     */
    private void setImageFromIntent(ImageView imageView) {
        Intent intent = getIntent();
        //in case we received an intent from "Send" or "Open with"
        if (intent != null) {
            String type= intent.getType();
            //if the intent type is specified
            if(type!=null && type.startsWith("image/")){
                Uri uri = intent.getData();
                //open the given URI
                if(uri!=null){
                    imageView.setImageURI(uri);
                }
            }
        }
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // The add, remove and start- or stop-change events from the editor are only logged and
        // change no state.
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onOpacityChanged(int opacity) {
        editor.setOpacity(opacity);
        toolLabel.setText(R.string.label_brush);
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    /**
     * Treats the URI's path as a local file path, so only file-style URIs map correctly. The
     * authority string must match the FileProvider declared for the app, or getUriForFile throws.
     */
    private Uri getFileUri(Uri uri) {
        File file = new File(uri.getPath());
        return FileProvider.getUriForFile(this,"com.brideto.brideto.fileprovider",file);
    }

    //region stickers
    @Override
    public void onStickerSelected(Bitmap bitmap) {
        editor.addImage(bitmap);
        toolLabel.setText(R.string.label_sticker);
    }
    //endregion


    // Moves the filter list into the parent or pushes it past the parent's end, animated
    void toggleFilterPanel(boolean show) {
        // Set before the animation starts, so a Back press during the slide already sees the new
        // state.
        filterShown = show;

        // Cloning first keeps every other view's constraints, so only filterRecycler's start and
        // end anchors change.
        constraintSet.clone(rootView);

        if (show) {
            // Clearing START removes the parent-END anchor used while the panel is hidden. With
            // both ends then on the parent, the list spans the full width.
            constraintSet.clear(filterRecycler.getId(), ConstraintSet.START);
            constraintSet.connect(filterRecycler.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(filterRecycler.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            // Anchoring START to the parent's END puts the list's left edge on the right border,
            // so the list lies wholly outside the visible area.
            constraintSet.connect(filterRecycler.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(filterRecycler.getId(), ConstraintSet.END);
        }

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // beginDelayedTransition has to come before applyTo for ChangeBounds to animate the move,
        // which takes 350 ms with a slight overshoot.
        TransitionManager.beginDelayedTransition(rootView, changeBounds);

        constraintSet.applyTo(rootView);

    }

    @Override
    public void onEditTextChangeListener(View view, String text, int colorCode) {
        TextInputDialog.create(this, text, colorCode).setOnTextInputListener(new TextInputDialog.TextInputListener() {
            @Override
            public void onTextEntered(String inputText, int colorCode) {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);
                editor.editText(view, inputText, styleBuilder);
                toolLabel.setText(R.string.label_text);
            }
        });
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    //region permissions

    @Override
    public void onPermissionResult(boolean granted, String permission) {
        // Finishes a save that was waiting on the storage permission. A refusal leaves the editor
        // as it is.
        if (granted) saveImage();
    }

    //endregion

    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        editor.setFilterEffect(photoFilter);
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        switch (toolType) {
            case BRUSH:
                editor.setBrushDrawingMode(true);
                toolLabel.setText(R.string.label_brush);
                brushDialog.show(getSupportFragmentManager(), brushDialog.getTag());
                break;
            case TEXT:
                final TextInputDialog textInputDialog = TextInputDialog.create(this);
                textInputDialog.setOnTextInputListener(new TextInputDialog.TextInputListener() {
                    @Override
                    public void onTextEntered(String inputText, int colorCode) {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);
                        editor.addText(inputText, styleBuilder);
                        toolLabel.setText(R.string.label_text);
                    }
                });
                break;
            case ERASER:
                editor.brushEraser();
                toolLabel.setText(R.string.label_eraser_mode);
                break;
            case FILTER:
                toolLabel.setText(R.string.label_filter);
                // The filter panel stays open until Back hides it, and picks made in it reach
                // onFilterSelected.
                toggleFilterPanel(true);
                break;
            case EMOJI:
                emojiDialog.show(getSupportFragmentManager(), emojiDialog.getTag());
                break;
            case STICKER:
                stickerDialog.show(getSupportFragmentManager(), stickerDialog.getTag());
                break;
        }
    }
}
