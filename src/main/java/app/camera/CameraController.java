package app.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.ui.PermissionHelper;
import app.ui.ResourceIds5;

import app.camera2.CameraData;
import app.camera2.DeviceData;

import com.welrovel.android.photographerscompanion.Logger;

import androidx.core.math.MathUtils;

import color.ColorAccumulator;

@SuppressWarnings("HardCodedStringLiteral")
public final class CameraController {

    /**
     * Maps a display rotation constant to the degrees fed into getJpegOrientation. The values are
     * offset by 90 from the plain rotation, and getJpegOrientation adds 270 to cancel that, so the
     * table and that formula must change together.
     */
    private static final SparseIntArray   ORIENTATIONS = new SparseIntArray (4);

    static
        {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
        }


    public interface ExposureListener
        {
        void onExposureCalculated(double exposureValue, double luminance);
        }


    private final Activity                            activity;

    private String                                    cameraId;                              // ID of the current CameraDevice
    private boolean                                   frontFacing;
    private boolean                                   useSmallestSize;
    private CameraCaptureSession                      captureSession;                        // A CameraCaptureSession for camera preview.
    private CameraDevice                              cameraDevice;                          // A reference to the opened CameraDevice.
    private int                                       sensorOrientation;                     // the sensor orientation of the current camera

    private Rect                                      activeArraySize;

    private TextureView                               textureView;
    private final TextureView.SurfaceTextureListener  surfaceListener = new TextureView.SurfaceTextureListener()
        {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture texture,
                                              final int            width,
                                              final int            height)
            {
            try
                {
                openCamera (width, height);   // open the camera device
                }
            catch (final RuntimeException ignore)
                {
                //
                }
            }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture texture, final int width, final int height)
            {
            configureTransform(width, height);
            }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture texture)
            {
            return true;
            }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture texture)
            {
            //
            }
        };

    private Handler           backgroundHandler;
    private HandlerThread     backgroundThread;

    private ImageReader       imageReader;

    private ExposureListener  exposureListener;

    private boolean           exposureReady;     // set by the FOCUS_TAG capture callback, on the background thread
    private boolean           luminanceReady;    // set by onImageAvailable, on the background thread

    private CameraCharacteristics  cameraCharacteristics;

    private Size                              previewSize;
    private CaptureRequest.Builder            previewRequestBuilder;

    private SizeF sensorSize;        // Sensor physical size in mm
    private float focalLength;
    private int   equivalentFocalLength;
    private double horizontalViewAngle;
    private double verticalViewAngle;
    private float zoomedViewAngle;
    private float maxZoom = 1.0f;
    private float zoomFactor = 1.0f;
    private boolean zoomSupported = false;
    private double exposureTime;
    private double aperture;
    private int    iso;
    private double exposureValue;
    private double luminance;

    private final Semaphore  cameraOpenCloseLock = new Semaphore (1);  // a {@link Semaphore} guarding the opening and closing of the camera

    // A {@link CameraDevice.StateCallback} is invoked when the camera is opened, disconnected, or an error occurs

    private final CameraDevice.StateCallback  stateCallback = new CameraDevice.StateCallback()
        {
        @Override
        public void onOpened (final CameraDevice camera)
            {
            // The lock was taken in openCamera; each of the three callbacks must release it
            // exactly once, or closeCamera will block forever on acquire.
            cameraOpenCloseLock.release();   // This method is called when the camera is opened.  We start camera preview here.
            cameraDevice = camera;
            createCameraPreviewSession();
            }

        @Override
        public void onDisconnected (final CameraDevice camera)
            {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
            }

        @Override
        public void onError (final CameraDevice camera, final int error)
            {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
            }
        };

    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class SizeComparator implements Comparator<Size>
        {
        @SuppressWarnings("SameReturnValue")
        @Override
        public int compare (final Size lhs,
                            final Size rhs)
            {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum ((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
            }
        }


    public CameraController (final Activity activity)
        {
        this.activity = activity;
        }


    /* -------------------------------------------------------------------------------------------
     * Evaluates the colors of a captured still image and passes the results to the exposure listener.
     */

    private void onImageAvailable (@SuppressWarnings("TypeMayBeWeakened") final ImageReader reader)
        {
        // The reader holds at most 2 images; acquireLatestImage drops any older one still queued.
        final Image image = reader.acquireLatestImage();

        // A closed reader gives no image: closeCamera ran before this queued callback.
        if (image == null)
            {
            return;
            }

        final ByteBuffer    buffer = image.getPlanes()[0].getBuffer();
        final byte[]        bytes  = new byte[buffer.capacity()];

        buffer.get (bytes);

        // The bytes have already been copied out, so the Image can be returned to the reader
        // before the slower decode.
        image.close();

        final Bitmap bitmap = BitmapFactory.decodeByteArray (bytes, 0, bytes.length, null);

        final ColorAccumulator  ca = new ColorAccumulator();

        final int height = bitmap.getHeight();
        final int width  = bitmap.getWidth();

        final int[] pixels = new int[width];

        // Samples every second pixel of every second row, a quarter of the image. A 4000 x 3000
        // capture gives 2000 x 1500 = 3,000,000 samples.
        for (int y = 0; y < height; y += 2)
            {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);

            for (int x = 0; x < width; x += 2)
                {
                ca.addPixel (pixels[x]);
                }
            }

        final double  r     = ca.sumRed;
        final double  g     = ca.sumGreen;
        final double  b     = ca.sumBlue;
        final double  p     = 0.19553008688 * r - 0.04362427298 * g - 0.22446422756 * b;
        final double  q     = 0.10085853480 * r + 0.50835402795 * g - 0.13653103010 * b;
        double        ratio = p / q;

        if (Double.isNaN (ratio))       // If all input values are zero
            {
            // Substitute used when p and q are both zero, so the luminance formula still gets a
            // finite input.
            ratio = -0.1535038;
            }

        ratio = -ratio;

        luminance = 6253.80338 * Math.exp (ratio / 0.92159) + 28.70599 * Math.exp (ratio / 0.20039) + 0.00004 * Math.exp (ratio / 0.07125) - 949.86315;

        luminanceReady = true;

        if (exposureListener != null  &&  exposureReady)
            {
            // exposureValue was stored by the FOCUS_TAG capture callback in takePicture, which runs
            // on the same thread; this method only reads it.
            exposureListener.onExposureCalculated (exposureValue, luminance);
            }

        // Detaching the listener means later images reaching the reader are not evaluated until
        // takePicture attaches it again.
        reader.setOnImageAvailableListener (null, backgroundHandler);
        }


    /* -------------------------------------------------------------------------------------------
     * A helper method to open the camera device.
     */

    @SuppressLint("MissingPermission")
    private void openCamera (final int width,
                             final int height)
        {
        // Check for camera permission, ask for it if we don't have it

        if (!PermissionHelper.requestPermission (activity, Manifest.permission.CAMERA, ResourceIds5.CAMERA_PERMISSION, (byte) 6))
            {
            // Without permission the camera is not opened, and nothing in this class retries.
            return;
            }

        // The outputs must be set up first: configureTransform needs previewSize, and the session
        // creation that follows the open needs imageReader.
        setUpCameraOutputs (width, height, useSmallestSize);
        configureTransform (width, height);

        final CameraManager  manager = (CameraManager) activity.getSystemService (Context.CAMERA_SERVICE);

        try
            {
            // The permit stays held until a state callback releases it, so closeCamera cannot tear
            // the camera down while an open is still in flight. On timeout the RuntimeException is
            // caught by the callers of openCamera.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                {
                Toast.makeText (activity.getApplicationContext(), "Time out waiting to lock camera opening.", Toast.LENGTH_SHORT).show();
                throw new RuntimeException ("Time out waiting to lock camera opening.");
                }

            manager.openCamera (cameraId, stateCallback, backgroundHandler);
            }
        catch (final CameraAccessException ignore)
            {
            cameraOpenCloseLock.release();
            }
        catch (final InterruptedException ignore)
            {
            //
            }
        }


    private void adjustAspectRatio (final int width,
                                    final int height,
                                    final int previewWidth,
                                    final int previewHeight)
        {
        // Desired aspect ratio

        final float  desiredRatio = (float) previewHeight / previewWidth;

        // Initialize required texture view sizes

        int  textureViewWidth  = width;
        int  textureViewHeight = height;

        // Measured aspect ratio

        final float  measuredRatio = ((float) width) / height;

        // Calculate required dimensions for the texture view

        if (measuredRatio > desiredRatio)
            {
            // Limited by narrow width; restrict height

            textureViewHeight = (int) (textureViewWidth / desiredRatio);
            }
        else
            {
            // Limited by short height; restrict width

            textureViewWidth = (int) (textureViewHeight * desiredRatio);
            }

        // Calculate and set layout params for the texture view so that it is centered

        final int  xoffset = textureViewWidth  - width;
        final int  yoffset = textureViewHeight - height;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textureView.getLayoutParams();

        layoutParams.width  = textureViewWidth;
        layoutParams.height = textureViewHeight;

        // Negative margins centre the oversized view on its parent. For the 1125-wide example
        // xoffset is 45 and each side margin is -22, since the integer halving drops the odd
        // pixel.
        layoutParams.leftMargin   = -xoffset / 2;
        layoutParams.topMargin    = -yoffset / 2;
        layoutParams.rightMargin  = -xoffset / 2;
        layoutParams.bottomMargin = -yoffset / 2;

        textureView.setLayoutParams (layoutParams);
        }


    private void setUpCameraOutputs (final int width,
                                     final int height,
                                     final boolean useSmallestSize)
        {
        try
            {
            final StreamConfigurationMap map = cameraCharacteristics.get (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);  // Provides a map of available output sizes

            if (map == null)
                {
                return;
                }

            /*
             * For still image captures, we use the largest available size unless the smallest one is requested.
             */

            final List<Size>  sizes = Arrays.asList (map.getOutputSizes(ImageFormat.JPEG));  // Arrays.asList() makes a fixed size list.
            final Size        largest = Collections.max (sizes, new SizeComparator());

        /*
         * Create an ImageReader for the still image captures.
         */

            if (useSmallestSize)
                {
                final Size  smallest = Collections.min (sizes, new SizeComparator());

                imageReader = ImageReader.newInstance (smallest.getWidth(), smallest.getHeight(), ImageFormat.JPEG, 2);
                }
            else
                {
                imageReader = ImageReader.newInstance (largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                }

            // No listener yet, so frames reaching this reader are not processed until takePicture
            // installs one.
            imageReader.setOnImageAvailableListener (null, backgroundHandler);

        /*
         * Choose the preview size, limited to the display size and to at most 1920x1080.
         */

            final Point displaySize = new Point();        // Display size & rotation information

            activity.getWindowManager().getDefaultDisplay().getSize (displaySize);

            final int     displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            final boolean swapped = (displayRotation == Surface.ROTATION_0  ||  displayRotation == Surface.ROTATION_180)
                                    == (sensorOrientation == 90  ||  sensorOrientation == 270);

            int maxPreviewWidth  = swapped ? displaySize.y : displaySize.x;
            int maxPreviewHeight = swapped ? displaySize.x : displaySize.y;

            // The cap is applied per axis to the display size in sensor orientation. A portrait
            // 1080 x 2340 display with a landscape sensor yields limits of 1920 x 1080.
            if (maxPreviewWidth  > 1920)  maxPreviewWidth  = 1920;
            if (maxPreviewHeight > 1080)  maxPreviewHeight = 1080;

            previewSize = chooseOptimalSize (map.getOutputSizes(SurfaceTexture.class), swapped ? height : width, swapped ? width : height, maxPreviewWidth, maxPreviewHeight, largest);

            adjustAspectRatio (width, height, previewSize.getWidth(), previewSize.getHeight());
            }
        catch (final NullPointerException ignore)
            {
            //
            }
        }


    /* -------------------------------------------------------------------------------------------
     */

    private void startBackgroundThread()
        {
        backgroundThread = new HandlerThread ("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler (backgroundThread.getLooper());
        }

    private void stopBackgroundThread()
        {
        if (backgroundThread != null)
            {
            // quitSafely lets already-queued messages run before the looper stops; join then waits
            // for the thread to end.
            backgroundThread.quitSafely();

            try
                {
                backgroundThread.join();
                }
            catch (final InterruptedException ignore)
                {
                //
                }
            finally
                {
                // Cleared even if the join was interrupted, so a later start always creates a
                // fresh thread and handler.
                backgroundThread  = null;
                backgroundHandler = null;
                }
            }
        }


    /* -------------------------------------------------------------------------------------------
     * Retrieves the JPEG orientation from the current screen rotation.
     *
     * @return The JPEG orientation (one of 0, 90, 180 and 270)
     */

    private int getJpegOrientation()
        {
        final int currentOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int jpegOrientation = ORIENTATIONS.get (currentOrientation);  // Map the display rotation to degrees
        jpegOrientation = frontFacing ? 180 - jpegOrientation : jpegOrientation;  // Reverse device orientation for front-facing cameras

        // Adds 270 rather than subtracting 90, so the sum can never go negative: the smallest case
        // is -90 + 0 + 270 = 180. Example: ROTATION_0 maps to 90; with a back sensor at 90 the
        // result is (90 + 90 + 270) % 360 = 90. For a front sensor at 270 it is (90 + 270 + 270)
        // % 360 = 270.
        return (jpegOrientation + sensorOrientation + 270) % 360;    // Calculate desired JPEG orientation relative to camera orientation to make the image upright relative to the device orientation
        }


    /* -------------------------------------------------------------------------------------------
     * Sets up member variables related to camera.
     *
     * @param lens int             Integer code for the lens facing we are interested in.
     */

    public void selectCameraByFacing (final int lens)
        {
        // If no camera matches the requested facing, cameraId stays "0" while
        // cameraCharacteristics holds whatever the last listed camera returned.
        cameraId = "0";

        final CameraManager  manager = (CameraManager) activity.getSystemService (Context.CAMERA_SERVICE);

        try
            {
            for (final String id : manager.getCameraIdList())
                {
                cameraCharacteristics = manager.getCameraCharacteristics (id);
                final Integer facing = cameraCharacteristics.get (CameraCharacteristics.LENS_FACING);

                if (cameraCharacteristics != null  &&  facing != null && facing == lens)
                    {
                    cameraId = id;

                    final Integer orientation = cameraCharacteristics.get (CameraCharacteristics.SENSOR_ORIENTATION);

                    sensorOrientation = (orientation == null) ? 0 : orientation;

                    frontFacing = (facing == CameraCharacteristics.LENS_FACING_FRONT);

                    activeArraySize = cameraCharacteristics.get (CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                    if (activeArraySize == null)
                        {
                        maxZoom = 1.0f;
                        zoomSupported = false;
                        }
                    else
                        {
                        final Float maxDigitalZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

                        maxZoom = (maxDigitalZoom == null) ? 1.0f : maxDigitalZoom;

                        // Zoom counts as supported only when the crop array is known and the
                        // maximum exceeds 1.0; setZoom relies on activeArraySize being non-null
                        // whenever this is true.
                        zoomSupported = Float.compare (maxZoom, 1.0f) > 0;
                        }

                    final SizeF size = cameraCharacteristics.get (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

                    sensorSize = size;
                    sensorSize = (size == null) ? new SizeF (36f, 24f) : size;      // Supply default if we don't know sensor size

                    /*
                     * Determine a number of key parameters for the selected camera:
                     */

                    final float[] focalLengths = cameraCharacteristics.get (CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

                    if (focalLengths != null  &&  focalLengths.length > 0)
                        {
                        // Only the first listed focal length is used, even when the lens reports
                        // several.
                        focalLength = focalLengths[0];

                        final double  diagonalWidth = Math.sqrt ((sensorSize.getWidth() * sensorSize.getWidth()) + (sensorSize.getHeight() * sensorSize.getHeight()));   // mm

                        // The constant is the diagonal of a 36 x 24 mm frame, so this scales to
                        // the full-frame equivalent. Example: a 6.17 x 4.55 mm sensor (diagonal
                        // 7.67) with a 4.0 mm lens gives 4.0 x 43.27 / 7.67 = 22.6, stored as 23.
                        equivalentFocalLength = (int) Math.round ((focalLength * 43.26661530556787) / diagonalWidth);

                        // Full angle from the half-width over the focal length. Example: 6.17 mm
                        // wide at 4.0 mm gives 2 x atan(0.771) = 75.3 degrees.
                        horizontalViewAngle = Math.toDegrees (2 * Math.atan (sensorSize.getWidth()  / (focalLength * 2.0)));
                        verticalViewAngle   = Math.toDegrees (2 * Math.atan (sensorSize.getHeight() / (focalLength * 2.0)));

                        // Narrows the vertical angle by working on the half-angle tangent.
                        // Example: 50 degrees at zoom 2 gives tan 25 = 0.466, halved to 0.233, so
                        // 2 x 13.1 = 26.2 degrees. zoomFactor is whatever setZoom last stored, 1.0
                        // before any zoom.
                        zoomedViewAngle = (float) Math.toDegrees (2 * Math.atan (Math.tan (Math.toRadians (0.5 * verticalViewAngle)) / zoomFactor));
                        }

                    break;
                    }
                }
            }
        catch (final CameraAccessException ignore)
            {
            //
            }
        }


    /* -------------------------------------------------------------------------------------------
     * Sets up the exposure listener to receive callback with calculated light metrics.
     *
     * @param listener ExposureListener    Callback interface to use for the bind.
     */

    public void setExposureListener (final ExposureListener listener)
        {
        exposureListener = listener;
        }


    /* -------------------------------------------------------------------------------------------
     * Adjusts the zoom factor and applies it to the current viewer display.
     *
     * @param factor float                 New zoom factor.
     */

    public void setZoom (final float factor)
        {
        // Does nothing until a preview session has been built, so a factor set earlier is not
        // stored.
        if (zoomSupported  &&  previewRequestBuilder != null)
            {
            // Kept between 1.0 and maxZoom so the crop never exceeds the active array nor shrinks
            // past the camera's limit.
            zoomFactor = MathUtils.clamp (factor, 1.0f, maxZoom);

            final int centerX    = (int) (activeArraySize.width()  / 2f);
            final int centerY    = (int) (activeArraySize.height() / 2f);
            final int deltaX     = (int) ((0.5f * activeArraySize.width())  / zoomFactor);
            final int deltaY     = (int) ((0.5f * activeArraySize.height()) / zoomFactor);
            // Example: a 4000 x 3000 active array at zoom 2 gives centre (2000, 1500) and
            // half-size (1000, 750), so the crop is (1000, 750, 3000, 2250). At zoom 1 it covers
            // the whole array.
            final Rect zoomRect = new Rect (centerX - deltaX, centerY - deltaY, centerX + deltaX, centerY + deltaY);

            previewRequestBuilder.set (CaptureRequest.SCALER_CROP_REGION, zoomRect);

            try
                {
                captureSession.setRepeatingRequest (previewRequestBuilder.build(), null, backgroundHandler);
                }
            catch (final CameraAccessException | NullPointerException ignore)
                {
                //
                }
            }
        }


    /* -------------------------------------------------------------------------------------------
     * Resumes the preview process by opening the camera for viewing by the specified TextureView.
     *
     * @param viewId int            Resource ID that specifies the TextureView view.
     * @param useSmallestSize boolean   True to enforce setting up a camera output of the smallest possible size.
     */

    @SuppressWarnings("BooleanParameter")
    public void startPreview (final int viewId,
                              final boolean useSmallestSize)
        {
        if (textureView == null)
            {
            textureView = (TextureView) activity.findViewById (viewId);
            }

        if (textureView != null)
            {
            this.useSmallestSize = useSmallestSize;

            // A new background thread is started on every call, so closeCamera has to run between
            // calls to stop the previous one.
            startBackgroundThread();

            // When the screen is turned off and turned back on, the SurfaceTexture is already available, and "onSurfaceTextureAvailable" will not be called.
            // In this case, we can open a camera and start preview from here (otherwise, we wait until the surface is ready in the SurfaceTextureListener).

            if (textureView.isAvailable())
                {
                try
                    {
                    openCamera (textureView.getWidth(), textureView.getHeight());
                    }
                catch (final RuntimeException ignore)
                    {
                    //
                    }
                }
            else
                {
                textureView.setSurfaceTextureListener (surfaceListener);
                }
            }
        }


    /* -------------------------------------------------------------------------------------------
     * Closes the current CameraDevice.
     */

    public void closeCamera()
        {
        try
            {
            // Blocks until any pending open has called back, so the device reference is not torn
            // down mid-open.
            cameraOpenCloseLock.acquire();

            if (captureSession != null)
                {
                // The session goes first, then the device and the reader whose surface it targets.
                captureSession.close();
                captureSession = null;
                }

            if (cameraDevice != null)
                {
                cameraDevice.close();
                cameraDevice = null;
                }

            if (imageReader != null)
                {
                imageReader.close();
                imageReader = null;
                }

            if (textureView != null)
                {
                // Clearing the view makes the next startPreview look it up again by id.
                textureView = null;
                }
            }
        catch (final InterruptedException ignore)
            {
            //
            }
        finally
            {
            cameraOpenCloseLock.release();
            }

        // Runs after the lock is released; stopping the thread waits for queued camera callbacks
        // to finish.
        stopBackgroundThread();
        }


    public int getCameraCount()
        {
        final CameraManager  manager = (CameraManager) activity.getSystemService (Context.CAMERA_SERVICE);
        int count = 0;

        try
            {
            count = manager.getCameraIdList().length;
            }
        catch (final CameraAccessException ignore)
            {
            //
            }

        return (count);
        }


    public void takePicture()
        {
        if (cameraDevice == null  ||  imageReader == null  ||  captureSession == null)
            {
            return;
            }

        try
            {
            final CaptureRequest.Builder  captureBuilder = cameraDevice.createCaptureRequest (CameraDevice.TEMPLATE_STILL_CAPTURE);   // Set still picture request

            captureBuilder.addTarget (imageReader.getSurface());
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation());

            // The listener is attached only for this capture; onImageAvailable removes it again,
            // so exactly one still image is evaluated per takePicture call.
            exposureReady  = false;
            luminanceReady = false;

            imageReader.setOnImageAvailableListener (this::onImageAvailable, backgroundHandler);

            final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
                {
                @Override
                public void onCaptureCompleted (final CameraCaptureSession session, final CaptureRequest request, final TotalCaptureResult result)
                    {
                    super.onCaptureCompleted (session, request, result);

                    if (request.getTag() == "FOCUS_TAG")
                        {
                        if (previewRequestBuilder != null)
                            {
                            final Float value = result.get(CaptureResult.LENS_APERTURE);

                            aperture = (value == null) ? 2.8 : value;

                            final Long lens = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);

                            // Exposure time arrives in nanoseconds; 10,000,000 ns becomes 0.01 s,
                            // which is also the fallback.
                            exposureTime = (lens == null) ? 0.01D : (lens / 1000000000D);

                            final Integer iso0 = result.get(CaptureResult.SENSOR_SENSITIVITY);

                            iso = (iso0 == null) ? 100 : iso0;

                            // Example: f/2.8, 0.01 s and ISO 100 give 2.8 x 212 x 2.8 / (0.01 x
                            // 100) = 1662.08. Zero exposure time or ISO would divide by zero; the
                            // fallbacks are both non-zero.
                            exposureValue = aperture * 212.0 * aperture / (exposureTime * iso);

                            exposureReady = true;

                            if (exposureListener != null  &&  luminanceReady)
                                {
                                exposureListener.onExposureCalculated (exposureValue, luminance);
                                }

                            try
                                {
                                // Restarts the preview with the builder built in
                                // createCameraPreviewSession, so continuous autofocus resumes. A
                                // session that closeCamera has closed meanwhile is left closed.
                                session.setRepeatingRequest (previewRequestBuilder.build(), null, null);
                                }
                            catch (final CameraAccessException | IllegalStateException ignored)
                                {
                                //
                                }
                            }
                        }
                    }
                };

            // The preview repeating request is stopped so the autofocus-trigger capture is not
            // interleaved with preview frames; the capture callback restarts it.
            captureSession.stopRepeating();

            captureBuilder.set (CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            captureBuilder.set (CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            // Starts an autofocus scan for this one still capture, while the preview keeps
            // CONTINUOUS_PICTURE.
            captureBuilder.set (CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            captureBuilder.setTag("FOCUS_TAG");

            captureSession.capture (captureBuilder.build(), captureCallback, backgroundHandler);
            }
        catch (final CameraAccessException ignore)
            {
            //
            }
        }


    /* -------------------------------------------------------------------------------------------
     * Returns the maximum digital zoom of the selected camera.
     */

    public float getMaxZoom()
        {
        return maxZoom;
        }


    /* -------------------------------------------------------------------------------------------
     * Get specifications of camera on this device.
     *
     * @return An instance of DeviceData holding a CameraData that describes the camera with its parametric limits.
     */

    public static DeviceData getDeviceInfo (final Context context,
                                            final String  cameraName)
        {
        double     largestWidth  = 36.00;    // Sensor size
        double     largestHeight = 24.00;    // Sensor size
        int        lowestMegaPixel = 6000;
        int        lowestMegaPixelH = 4000;
        int        lowestISO     = 100;      // Default values
        int        highestISO    = 25600;
        int        leastExposure = 30;
        int        highestExposure = 4000;

        try
            {
            final CameraManager manager = (CameraManager) context.getSystemService (Context.CAMERA_SERVICE);

            if (manager != null)
                {
                for (final String id : manager.getCameraIdList())
                    {
                    final CameraCharacteristics characteristics = manager.getCameraCharacteristics (id);
                    final Integer               facing = characteristics.get (CameraCharacteristics.LENS_FACING);

                    if (facing != null  &&  facing == CameraCharacteristics.LENS_FACING_BACK)
                        {
                        final SizeF size = characteristics.get (CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

                        if (size == null)
                            {
                            largestWidth  = 36.00;    // Sensor size
                            largestHeight = 24.00;    // Sensor size
                            }
                        else
                            {
                            largestWidth  = size.getWidth();
                            largestHeight = size.getHeight();
                            }

                        final StreamConfigurationMap map = characteristics.get (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                        if (map != null)
                            {
                            long max = 0L;

                            // Keeps the JPEG size with the largest area; the long product avoids
                            // int overflow.
                            for (Size x : map.getOutputSizes(ImageFormat.JPEG))
                                {
                                final long area = (long) x.getWidth() * x.getHeight();

                                if (area > max)
                                    {
                                    lowestMegaPixel  = x.getWidth();
                                    lowestMegaPixelH = x.getHeight();
                                    max = area;
                                    }
                                }
                            }

                        final Range<Integer>  range0 = characteristics.get (CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

                        if (range0 == null)
                            {
                            lowestISO    = 100;
                            highestISO   = 25600;
                            }
                        else
                            {
                            lowestISO  = range0.getLower();
                            highestISO = range0.getUpper();
                            }

                        final Range<Long>  range1 = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);

                        if (range1 == null)
                            {
                            leastExposure = 30;
                            highestExposure = 4000;
                            }
                        else
                            {
                            // The longest exposure time becomes whole seconds when over one
                            // second, otherwise the reciprocal denominator. Example: 30e9 ns gives
                            // 30, while 0.5e9 ns gives 2, read as 1/2.
                            leastExposure   = (range1.getUpper() / 1e9 > 1.0) ? (int) Math.round (range1.getUpper() / 1e9) : (int) Math.round (1e9 / range1.getUpper());
                            // Same rule for the shortest time. Example: 125,000 ns gives 1e9 /
                            // 125,000 = 8000.
                            highestExposure = (range1.getLower() / 1e9 > 1.0) ? (int) Math.round (range1.getLower() / 1e9) : (int) Math.round (1e9 / range1.getLower());
                            }

                        // Only the first back-facing camera is read; without one, every default
                        // above is kept.
                        break;
                        }
                    }
                }
            }
        catch (final CameraAccessException | RuntimeException exception)
            {
            Logger.log (String.format ("   Error get device camera sensor size : %s", exception.getLocalizedMessage()));
            }

        final CameraData  cameraData = new CameraData ("D",
                                                       Math.round (largestWidth  * 100.0) / 100.0,
                                                       Math.round (largestHeight * 100.0) / 100.0,
                                                       lowestMegaPixel,
                                                       lowestMegaPixelH,
                                                       lowestISO,
                                                       highestISO,
                                                       leastExposure,
                                                       highestExposure);

        cameraData.indexCoC = 0;
        cameraData.customCoC = 0.0;
        cameraData.stopInc = 220;
        cameraData.focalEquiMode = 0;
        cameraData.stabStops = 0.0;
        cameraData.drone = false;
        cameraData.favorite = true;

        Logger.log (String.format ("   Get device camera sensor : ANDROID %s [%s]", cameraName, cameraData));

        return (new DeviceData ("ANDROID", cameraName, "U", cameraData));
        }


    /* -------------------------------------------------------------------------------------------
     * Helpers to determine optimum frame dimensions.
     */

    /**
     * Given a list of {@code choices} and a target {@code width} & {@code height}, choose the optimal size for preview.
     * <p>
     * Only sizes within the maximum dimensions and with the aspect ratio of {@code aspectRatio} are considered. The optimal size will be the smallest of those which is at least as
     * large as the view width/height. If no such size exists, the largest of the smaller ones will be chosen instead.
     *
     * @param choices The list of sizes that the camera supports. We must use one of these as the preview size.
     * @param width The width of the TextureView. This specifies how wide the preview needs to be.
     * @param height The height of the TextureView. This specifies how high the preview needs to be.
     * @param maxWidth The maximum width that can be chosen
     * @param maxHeight The maximum height that can be chosen
     * @param aspectRatio The size whose aspect ratio the chosen size must have.
     *
     * @return The optimal {@code Size}, or the first choice if no size matches.
     */

    private Size chooseOptimalSize (final Size[] choices,
                                    final int width,
                                    final int height,
                                    final int maxWidth,
                                    final int maxHeight,
                                    final Size aspectRatio)
        {
        // Collect the supported resolutions that are at least as big as the preview Surface

        final List<Size> bigEnough    = new ArrayList<>();
        final List<Size> notBigEnough = new ArrayList<>();
        final int        w = aspectRatio.getWidth();
        final int        h = aspectRatio.getHeight();

        for (final Size option : choices)
            {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight)
                {
                // Integer aspect test against the largest JPEG size. With 4000 x 3000, 1440 x 1080
                // passes (1440 x 3000 / 4000 = 1080) while 1920 x 1080 is rejected (1440 is not
                // 1080).
                if (option.getHeight() == option.getWidth() * h / w)
                    {
                    if (option.getWidth() >= width && option.getHeight() >= height)
                        {
                        bigEnough.add(option);
                        }
                    else
                        {
                        notBigEnough.add(option);
                        }
                    }
                }
            }

        // Pick the smallest of those big enough. If there is no one big enough, pick the largest of those not big enough.

        if (bigEnough.size() > 0)
            {
            return (Collections.min (bigEnough, new SizeComparator()));
            }

        if (notBigEnough.size() > 0)
            {
            return (Collections.max (notBigEnough, new SizeComparator()));
            }

        // Reached when no size fits both the limits and the aspect ratio; this choice is not
        // checked against maxWidth or maxHeight.
        return (choices[0]);
        }


    /**
     * Configures the necessary {@link android.graphics.Matrix} transformation to {@code textureView}.
     * This method should be called after the camera preview size is determined in setUpCameraOutputs and also the size of {@code textureView} is fixed.
     *
     * @param viewWidth The width of {@code textureView}
     * @param viewHeight The height of {@code textureView}
     */

    private void configureTransform (final int viewWidth,
                                     final int viewHeight)
        {
        if (textureView != null  &&  previewSize != null)
            {
            final int  rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            final Matrix matrix = new Matrix();
            final RectF  viewRect = new RectF (0, 0, viewWidth, viewHeight);
            // The sensor buffer is landscape, so its width and height are swapped to compare it
            // with the view.
            final RectF  bufferRect = new RectF (0, 0, previewSize.getHeight(), previewSize.getWidth());  // Swap width and height
            final float  centerX = viewRect.centerX();
            final float  centerY = viewRect.centerY();

            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation)   // Landscape
                {
                bufferRect.offset (centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect (viewRect, bufferRect, Matrix.ScaleToFit.FILL);

                // BufferSize is swapped because orientation is 90 or 270
                // Scale partially so that it fits entirely & then continue filling

                final float  scale = Math.max ((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());

                matrix.postScale (scale, scale, centerX, centerY);
                // ROTATION_90 (1) gives -90 degrees and ROTATION_270 (3) gives +90, turning the
                // buffer back against the display rotation.
                matrix.postRotate (90 * (rotation - 2), centerX, centerY);
                }

            else if (Surface.ROTATION_180 == rotation)
                {
                matrix.postRotate (180, centerX, centerY);
                }

            textureView.setTransform (matrix);
            }
        }


    /* -------------------------------------------------------------------------------------------
     */

    // Create a new CameraCaptureSession to render a camera preview

    private void createCameraPreviewSession()
        {
        if (textureView == null  ||  previewSize == null  ||  cameraDevice == null  ||  imageReader == null)
            {
            return;
            }

        try
            {
            final SurfaceTexture  texture = textureView.getSurfaceTexture();

            // Must be set before the Surface is created so the preview stream is delivered at the
            // chosen preview size.
            texture.setDefaultBufferSize (previewSize.getWidth(), previewSize.getHeight());        // Set default buffer size to the preview size

            final Surface  previewSurface = new Surface (texture);

            previewRequestBuilder = cameraDevice.createCaptureRequest (CameraDevice.TEMPLATE_PREVIEW);  // Set up Surface as the output of the preview request

            previewRequestBuilder.addTarget (previewSurface);

            // Create a CameraCaptureSession for camera preview on the screen and staging the JPEG frames

            cameraDevice.createCaptureSession (Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback()
                {
                @Override
                public void onConfigured (final CameraCaptureSession session)
                    {
                    // The camera is already closed

                    if (cameraDevice == null)
                        {
                        return;
                        }

                    // When the session is ready, we start displaying the preview and ready to accept a user command to capture a picture

                    captureSession = session;
                    try
                        {
                        // Auto focus should be continuous for camera preview

                        previewRequestBuilder.set (CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                        captureSession.setRepeatingRequest (previewRequestBuilder.build(), null, backgroundHandler);
                        }
                    catch (final CameraAccessException ignore)
                        {
                        //
                        }
                    }

                @Override
                public void onConfigureFailed (final CameraCaptureSession session)
                    {
                    //
                    }

                }, null
            );
            }
        catch (final CameraAccessException | NullPointerException ignore)
            {
            //
            }
        }

    }
