/*
 * Resolves which camera id to open with the legacy Camera API. A negative request means the first
 * back-facing camera, or id 0 if none faces back. A non-negative request is returned if it is in
 * range, else -1. The result is also -1 when the device has no cameras.
 */
package app.camera;

import android.hardware.Camera;
import android.util.Log;

public final class CameraFinder {
    public static int findCameraId(int settingCameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            Log.w("CameraFinder", "No cameras!");
            return -1;
        }
        boolean explicitRequest = (settingCameraId >= 0);
        if (!explicitRequest) {
            settingCameraId = 0;
            while (settingCameraId < numberOfCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(settingCameraId, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
                settingCameraId++;
            }
        }
        if (settingCameraId < numberOfCameras)
            return settingCameraId;
        if (explicitRequest) {
            return -1;
        }
        return 0;
    }
}
