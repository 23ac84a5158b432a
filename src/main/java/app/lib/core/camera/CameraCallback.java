package app.lib.core.camera;

/**
 * Events of a camera session. They may arrive on a background thread, so anything that touches
 * views has to go through the UI thread.
 */
public interface CameraCallback {
    void onPreviewStarted();

    void onFlashAvailable(boolean available);

    /**
     * Like every event here, it may arrive off the UI thread.
     */
    void onError(Exception e);

    /**
     * The file passed to startRecording is complete.
     */
    void onRecordingFinished();

    /**
     * The camera was released; a new session may be built now.
     */
    void onCameraClosed();
}
