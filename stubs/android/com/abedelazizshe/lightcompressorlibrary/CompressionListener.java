// Stand-in for the LightCompressor library (not served here): only the members this app calls.
package com.abedelazizshe.lightcompressorlibrary;

/** Progress of VideoCompressor.start. onProgress runs on the worker thread, the rest on the main thread. */
public interface CompressionListener {
    void onStart();

    void onSuccess();

    void onFailure(String failureMessage);

    /** Percentage done, 0 to 100. */
    void onProgress(float percent);

    void onCancelled();
}
