package app.callback;

/**
 * Receives the outcome of an operation that finishes later, such as an animation of the
 * verification keyboard.
 */
public interface ResultCallback<T> {
    /**
     * There is no failure method here, so only success is ever reported through this interface.
     */
    void onSuccess(T result);
}
