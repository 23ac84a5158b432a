package app.lib.core.camera;

/**
 * Which camera a session opens.
 */
public enum CameraFacing {
    /**
     * The camera on the screen side; BACK opens the other one.
     */
    FRONT,
    BACK
}
