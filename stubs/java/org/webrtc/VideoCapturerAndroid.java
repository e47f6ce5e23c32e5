/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

/** A camera: the front one (1) or the back one (0), by device name. */
public class VideoCapturerAndroid {
    private static final String FRONT = "Camera 1, Facing front, Orientation 270";
    private static final String BACK = "Camera 0, Facing back, Orientation 90";

    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
    }

    /** The camera in use and whether it captures, so a run can see switches and stops. */
    public String deviceName;
    public boolean capturing = true;

    private VideoCapturerAndroid(String deviceName) {
        this.deviceName = deviceName;
    }

    public static String getNameOfFrontFacingDevice() {
        return FRONT;
    }

    public static String getNameOfBackFacingDevice() {
        return BACK;
    }

    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        return name == null ? null : new VideoCapturerAndroid(name);
    }

    public void switchCamera(CameraSwitchHandler switchHandler) {
        // The camera toggles at once and switchHandler is never called, whereas real WebRTC
        // switches on the camera thread and reports through the handler.
        deviceName = FRONT.equals(deviceName) ? BACK : FRONT;
    }
}
