/*
 * Static one-call wrappers around Android SurfaceControl, ImageReader, Insets and foreground
 * service APIs. The builder helpers configure a SurfaceControl.Builder in place. The transaction
 * helpers queue visibility and layer changes that take effect only once the caller applies the
 * transaction.
 */
package app.platform.bridge;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;

import com.weltetra.scannerapp.ScanBroadcastService;

public abstract class SurfaceHelpers {
    public static void applyNonOpaque(SurfaceControl.Builder builder) {
        // A non-opaque surface lets content behind it show through transparent pixels.
        builder.setOpaque(false);
    }

    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }

    public static Insets createBottomInsets(int bottom) {
        // Only the bottom edge is inset; left, top and right are zero.
        return Insets.of(0, 0, 0, bottom);
    }

    public static ImageReader newImageReader(int width, int height) {
        // Holds up to 7 images at once. PRIVATE format keeps the pixels out of CPU reach, and the
        // usage flag lets the buffers be sampled as GPU textures.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 7, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }

    public static SurfaceControl.Builder newSurfaceBuilder() {
        return new SurfaceControl.Builder();
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void noop() {
    }

    public static void applyFormat(SurfaceControl.Builder builder) {
        // RGBA_8888 carries an alpha channel, which the non-opaque setting relies on for
        // transparency.
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void applyBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    /**
     * The connected-device foreground service type passed here must match a type the service
     * declares for itself, or the platform refuses to start it in the foreground.
     */
    public static void startForegroundNotification(ScanBroadcastService service, Notification notification) {
        // 8402 is the notification id.
        service.startForeground(8402, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }

    public static ImageReader newReducedImageReader(int width, int height) {
        // Same as newImageReader, but holds at most 4 images, using less buffer memory.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 4, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void applyOverlayName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void setTopLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Layer 1000 places this surface above sibling surfaces under the same parent that have
        // lower layer values.
        transaction.setLayer(surfaceControl, 1000);
    }
}
