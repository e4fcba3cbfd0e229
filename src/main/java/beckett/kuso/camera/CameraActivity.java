/*
 * Runs a full-screen camera screen that previews through a SurfaceView, takes a JPEG after
 * autofocus, shows it stretched to the display with an overlay picked from ghostImages on top,
 * lets the user drag that overlay, then saves or shares a screenshot of the result. The
 * SurfaceHolder callbacks own the Camera: surfaceCreated opens it, surfaceChanged applies the JPEG
 * format and flash mode and starts the preview, and surfaceDestroyed stops and releases it. The
 * accelerometer listener keeps mOrientation up to date until a shot freezes it, and that angle
 * sets the overlay's rotation. The taking flag blocks a second shutter press until restartCamera
 * or onRestart re-arms it.
 */
package beckett.kuso.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.more.CameraSettingsActivity;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One instance serves as the surface callback, the click listener for the buttons and the
 * accelerometer listener, so all three event streams share the fields below.
 */
@SuppressLint("NewApi")
public class CameraActivity extends Activity implements SurfaceHolder.Callback, OnClickListener, SensorEventListener {

    /**
     * Folder on external storage that ImageSaveThread uses as both the media bucket and the file
     * location; it is computed once, when the class loads.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    private static final Uri STORAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Stored by onSensorChanged when the device lies too flat to give an angle; the overlay then
     * turns by 270 - (-1) = 271 degrees.
     */
    public static final int ORIENTATION_UNKNOWN = -1;

    private Activity activity;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mImageView;
    private Bitmap mBitmap;
    private Camera mCamera;
    /**
     * Set true after startPreview in surfaceChanged and false in surfaceDestroyed.
     */
    private boolean mPreviewRunning;
    private ImageView mFlash;
    private ImageView mSettings;
    private ImageView mTake;
    /**
     * True while the live preview is up and a shot may start; the first take click clears it so
     * autofocus is not requested twice, and restartCamera and onRestart set it again.
     */
    private boolean taking = true;
    /**
     * Reloaded from preferences for each new picture and cleared by a double tap on the overlay;
     * dragging needs both this flag and the stored preference to be true.
     */
    private boolean isMoveable = true;
    private boolean isMenuShow = true;
    private boolean isShareLayoutVisable = false;
    private int mHeight;
    private int mWight;
    private int mCurrentOrientation;
    /**
     * Device tilt in whole degrees from 0 to 359, or ORIENTATION_UNKNOWN; onSensorChanged writes
     * it and the overlay rotation 270 - mOrientation reads it.
     */
    private int mOrientation;
    private int mBackTimes = 0;
    /**
     * Holds one of the FLASH_MODE_ constants; it is loaded in onCreate, cycled by the flash button
     * and saved in onStop.
     */
    private int flashMode;
    private DisplayMetrics dm;
    /**
     * The flash button cycles ON to OFF to AUTO and back to ON; any other stored value is applied
     * to the camera as auto and becomes ON on the next click.
     */
    private static final int FLASH_MODE_ON = 1;
    private static final int FLASH_MODE_OFF = 2;
    private static final int FLASH_MODE_AUTO = 3;

    /**
     * Overlay views: image index 5 is shown in ghostImage2 and every other index in ghostImage1,
     * though both receive the same bitmap.
     */
    private ImageView ghostImage1;
    private ImageView ghostImage2;
    private Handler handler;
    /**
     * Overlay height as a fraction of the width it is measured against; onCreate reads it and each
     * new picture reads it again.
     */
    private float size;
    /**
     * While true, onSensorChanged leaves mOrientation alone, so the overlay uses the angle from
     * the moment the take button was pressed.
     */
    private boolean mOrientationStop;
    private RelativeLayout mLayout2;
    private LinearLayout shareSaveLayout;
    private RelativeLayout saveImageView;
    private RelativeLayout shareImageView;
    private Uri mUri;
    private String mCurrentPath;
    private PreferencesManager preferencesManager;
    /**
     * Overlay drawables, indexed by preferencesManager.getGhostImageDraw1(); the stored index must
     * lie between 0 and 7.
     */
    private int[] ghostImages = new int[]{
            R.drawable.ghost1,
            R.drawable.ghost2,
            R.drawable.ghost3,
            R.drawable.ghost4,
            R.drawable.ghost5,
            R.drawable.ghost6,
            R.drawable.ghost7,
            R.drawable.ghost8};

    /**
     * Drag limits for the overlay; the height is the display height minus 50 pixels.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Screenshot shared by save and share, so both write the same picture; restartCamera and
     * onRestart clear it so the next shot takes a new capture.
     */
    private Bitmap tempBm;


    /**
     * Sets up the window and views before any surface callback can run; the accelerometer is
     * looked up here but only starts reporting once onResume registers the listener.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        preferencesManager = new PreferencesManager(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - 50;// 去掉上下栏的高度
        setTitle(getString(R.string.settings));
        ghostImage1 = (ImageView) findViewById(R.id.ghostImage1);
        ghostImage2 = (ImageView) findViewById(R.id.ghostImage2);
        // Read before initFlashView so the icon matches the restored mode.
        flashMode = preferencesManager.getFlashMode();
        mSurfaceView = (SurfaceView) findViewById(R.id.camera);
        mImageView = (ImageView) findViewById(R.id.image);
        mTake = (ImageView) findViewById(R.id.take);
        mLayout2 = (RelativeLayout) findViewById(R.id.layout2);
        shareSaveLayout = (LinearLayout) findViewById(R.id.camera_save_share_layout);
        saveImageView = (RelativeLayout) findViewById(R.id.save);
        shareImageView = (RelativeLayout) findViewById(R.id.share);
        mSettings = (ImageView) findViewById(R.id.settings);
        mFlash = (ImageView) findViewById(R.id.flash);
        mSettings.setOnClickListener(this);
        mFlash.setOnClickListener(this);
        mTake.setOnClickListener(this);
        saveImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.lockCanvas();
        // The surface callbacks registered here drive the whole camera lifecycle, from open
        // through preview to release.
        mSurfaceHolder.addCallback(this);
        // Push buffers let the camera draw its preview into this surface on older Android
        // releases.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mHeight = metric.heightPixels;
        mWight = metric.widthPixels;
        initFlashView();

        activity = this;

        size = preferencesManager.getGhostSize();
    }


    /**
     * Shows the icon for the current flashMode; a value outside the three constants leaves the
     * icon from the layout.
     */
    private void initFlashView() {
        if (flashMode == FLASH_MODE_ON) {
            mFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
        } else if (flashMode == FLASH_MODE_OFF) {
            mFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
        } else if (flashMode == FLASH_MODE_AUTO) {
            mFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_on_auto));
        }
    }

    /**
     * Runs after surfaceCreated and again whenever the surface size or format changes; it hides
     * any captured image, shows the controls, reapplies JPEG output and the flash mode, and
     * restarts the preview.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


        mImageView.setVisibility(View.GONE);
        mLayout2.setVisibility(View.VISIBLE);
        // mCamera is null when opening or binding failed in surfaceCreated; in that case nothing
        // is started.
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            p.setPictureFormat(PixelFormat.JPEG);
            if (flashMode == FLASH_MODE_ON) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else if (flashMode == FLASH_MODE_OFF) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            // A flash value the camera does not support makes setParameters throw; the exception
            // is swallowed so the preview still starts with the earlier settings.
            try {
                mCamera.setParameters(p);
            } catch (RuntimeException e) {

            }
            try {
                // If the preview cannot start, the activity finishes rather than showing a dead
                // surface.
                mCamera.startPreview();
            } catch (RuntimeException e) {
                finish();
            }
            mPreviewRunning = true;
            // Clears any per-frame callback; this screen needs only the final JPEG.
            mCamera.setPreviewCallback(null);
            Log.i("changed0------------", "change0000000000000000000");
        }

    }

    /**
     * Opens the default camera and binds it to this surface. If open fails the activity finishes
     * and mCamera stays null; if binding throws IOException the camera is released and nulled so
     * surfaceChanged does nothing.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            finish();
        }
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            mCamera.release();//每次打开摄像头时都要释放打开的那个摄像头以备他用
            mCamera = null;
        }
    }

    /**
     * Stops and releases the camera whenever the surface goes away, so other apps can open it;
     * surfaceCreated reopens it when the surface returns.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.i("des-------------------------", "des--------------------");
        }
        mPreviewRunning = false;
    }

    /**
     * Autofocus ends here; the picture is taken whether or not focus succeeded. Only the JPEG
     * callback is passed, so mPictureCallback is the one that gets data.
     */
    private AutoFocusCallback mAutoFocusCallBack = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            Log.v("AutoFocusCallback", "AutoFocusCallback" + success);

            // Uses the field mCamera rather than the callback's camera argument; both refer to the
            // device opened in surfaceCreated.
            Camera.Parameters p = mCamera.getParameters();
            p.setPictureFormat(PixelFormat.JPEG);
            mCamera.setParameters(p);
            mCamera.takePicture(null, null, mPictureCallback);

        }
    };
    /**
     * Turns the JPEG into the review screen. The photo is scaled to exactly the display size and
     * set as mImageView's background, the chosen overlay is scaled and rotated into ghostImage1 or
     * ghostImage2, the save and share buttons appear, and the preview stops until restartCamera.
     */
    PictureCallback mPictureCallback = new PictureCallback() {
        public void onPictureTaken(final byte[] jpegData, Camera camera) {

            isMenuShow = false;
            boolean moveInfo = preferencesManager.getMoveInfo();
            isMoveable = preferencesManager.getGhostMoveable();
            // The hint about moving the overlay shows once: the stored flag is set false right
            // after the dialog opens.
            if (moveInfo) {
                AlertDialog dialog = new AlertDialog.Builder(CameraActivity.this)
                        .setMessage(getString(R.string.image_can_move))
                        .setNegativeButton(getString(R.string.ok), null)
                        .show();
                dialog.show();
                preferencesManager.saveMoveInfo(false);
            }
            mBackTimes = 0;
            mImageView.setVisibility(View.VISIBLE);
            int imgW = getWindowManager().getDefaultDisplay().getWidth();
            int imgH = getWindowManager().getDefaultDisplay().getHeight();
            int ghostDraw = preferencesManager.getGhostImageDraw1();
            int alpha = preferencesManager.getGhostAlpha();
            size = preferencesManager.getGhostSize();


            // 显示拍照完毕后的相片。
            //1、获得相片字节流创建bitmap
            Bitmap bitMap;
            // If decoding runs out of memory, the activity finishes and returns before any view or
            // camera state changes.
            try {
                bitMap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            } catch (OutOfMemoryError e) {
                finish();
                return;
            }
            int h1 = bitMap.getHeight();
            int w1 = bitMap.getWidth();
            // The two axes are scaled separately, so aspect is not kept: a 2560x1920 photo on a
            // 720x1280 display gets scaleW 0.28125 and scaleH about 0.667 and comes out 720x1280.
            float scaleW = (float) imgW / w1;
            float scaleH = (float) imgH / h1;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleW, scaleH);
            bitMap = Bitmap.createBitmap(bitMap, 0, 0, w1, h1, matrix, false);
            BitmapDrawable drawable = new BitmapDrawable(bitMap);
            mImageView.setBackgroundDrawable(drawable);
            Bitmap bm = ImageUtil.drawable2Bitmap(mImageView.getBackground());
            int w = bm.getWidth();
            int h = bm.getHeight();
            //绘制肖像底图
            Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                    ghostImages[ghostDraw]);
            //绘制肖像
            int ww = bm2.getWidth();
            int wh = bm2.getHeight();
            // For the sixth entry of ghostImages the size is quartered and the second overlay view
            // is used instead of the first.
            if (ghostDraw == 5) {
                size = size * 0.25f;
                ghostImage1.setVisibility(View.GONE);
                ghostImage2.setVisibility(View.VISIBLE);
            } else {
                ghostImage1.setVisibility(View.VISIBLE);
                ghostImage2.setVisibility(View.GONE);
            }
            // Scaling: with imgW 720 and size 0.5 the target height sh is 360; for an overlay 600
            // pixels tall sw is 0.6 on both axes, so the overlay keeps its shape. The rotation is
            // then 270 when mOrientation is 0 and 0 when it is 270.
            float sh = imgW * size;
            float sw = sh / wh;
            Matrix matrix1 = new Matrix();
            matrix1.postScale(sw, sw);
            matrix1.postRotate(270 - mOrientation);
            Bitmap newbm = Bitmap.createBitmap(bm2, 0, 0, ww, wh, matrix1, true);
            ghostImage1.setImageBitmap(newbm);
            ghostImage1.setAlpha(alpha);
            // Both views share one listener, and with it one tap counter and one last-touch
            // position.
            ghostImage1.setOnTouchListener(movingEventListener);
            ghostImage2.setImageBitmap(newbm);
            ghostImage2.setAlpha(alpha);
            ghostImage2.setOnTouchListener(movingEventListener);
            shareSaveLayout.setVisibility(View.VISIBLE);
            isShareLayoutVisable = true;
            // Freezes the camera until restartCamera starts the preview again.
            mCamera.stopPreview();
        }

    };

    ShutterCallback mShutterCallback = new ShutterCallback() {

        public void onShutter() {
        }
    };

    /**
     * Drags an overlay view with the finger, and locks it in place on a double tap; its fields
     * keep values between touch events.
     */
    private OnTouchListener movingEventListener = new OnTouchListener() {
        long firClick;
        int lastX;
        int lastY;
        long secClick;
        int count = 0;

        public boolean onTouch(View v, MotionEvent event) {
            boolean ghostMoveable = preferencesManager.getGhostMoveable();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view itself moves, which would
                    // shift coordinates taken relative to the view.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    count++;
                    if (count == 1) {
                        firClick = System.currentTimeMillis();
                    } else if (count == 2) {
                        // The counter resets after every second tap, fast or slow, so after a slow
                        // pair the next tap starts a new pair; the lock lasts until the next
                        // picture reloads isMoveable.
                        secClick = System.currentTimeMillis();
                        // 一秒内双击后固定肖像位置
                        if (secClick - firClick < 1000) {
                            isMoveable = false;
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isMoveable && ghostMoveable) {
                        // Offsets are measured from the previous event, so each move shifts the
                        // view by only the latest step.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // 限制在屏幕范围内
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        // Clamping example: with screenWidth 720 and a 200-wide view, a left of
                        // 560 gives right 760, so right becomes 720 and left 520.
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // Places the view directly without changing its layout params, so a later
                        // layout pass of the parent can put it back where it was.
                        v.layout(left, top, right, bottom);
                        // Updated only after a real move, so while dragging is locked the offset
                        // from the last recorded point is not applied.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the view keeps receiving MOVE events after its DOWN.
            return true;
        }
    };

    /**
     * Captures the whole window through the decor view's drawing cache and returns that cache
     * bitmap, which can be null when the cache cannot be built; save and share check for null.
     */
    private Bitmap takeScreenShot() {

        // View是你需要截图的View
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        return view.getDrawingCache();
    }

    /**
     * Decodes the JPEG at the sample size from computeSampleSize and draws the overlay at the
     * top-left corner, scaled to the photo width times size and rotated by 270 - mOrientation. It
     * returns a copy of the result, or null when decoding fails or the copy runs out of memory.
     */
    private Bitmap disposePictrue(final byte[] jpegData) {
        //第一次和第二次缩放大图片解码，避免OOM

        BitmapFactory.Options opts = new BitmapFactory.Options();

        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
        // computeSampleSize reads outWidth and outHeight, which the decode just above filled in.
        opts.inSampleSize = computeSampleSize(opts);
        Log.i("inSampleSize", opts.inSampleSize + "-----------------");

        Bitmap bm1 = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
        if (bm1 == null) {
            return null;
        }
        int ghostDraw = preferencesManager.getGhostImageDraw1();
        //绘制肖像底图
        Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                ghostImages[ghostDraw]);
        //绘制肖像
        int w = bm1.getWidth();
        int h = bm1.getHeight();
        int ww = bm2.getWidth();
        int wh = bm2.getHeight();

        // The canvas has the photo's size; the photo goes in at the origin and the overlay is
        // painted over it.
        Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(bm1, 0, 0, null);
        Matrix matrix1 = new Matrix();
        // Here the overlay is sized against the photo's width, not the display width used on
        // screen.
        float sh = w * size;
        float sw = sh / wh;
        matrix1.postScale(sw, sw);
        matrix1.postRotate(270 - mOrientation);
        Bitmap newbm = Bitmap.createBitmap(bm2, 0, 0, ww, wh, matrix1, true);
        cv.drawBitmap(newbm, 0, 0, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        // The sources are recycled before the full-size copy so their memory can be reused for it.
        bm2.recycle();
        bm1.recycle();
        System.gc();
        Matrix matrix2 = new Matrix();
        Bitmap newbm2 = null;
        try {
            // On an out-of-memory error the activity finishes and newbm2 stays null, so the caller
            // gets null.
            newbm2 = Bitmap.createBitmap(newb, 0, 0, newb.getWidth(), newb.getHeight(), matrix2, true);
        } catch (OutOfMemoryError e) {
            finish();
        }
        newb.recycle();
        System.gc();
        return newbm2;
    }

    /**
     * 把View绘制成Bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Measures with UNSPECIFIED so the view takes the size it asks for, lays it out at the
        // origin and returns its drawing cache; this changes the view's current layout.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Uses the view's current layout with no new measure, so an unlaid-out view yields an empty or
     * null cache.
     */
    public static Bitmap convertViewToBitmap2(View view) {
        //打开图像缓存
        view.buildDrawingCache();
        /**获得可视组件的截图*/
        return view.getDrawingCache();
    }

    /**
     * Sets every pixel's alpha to number percent while keeping its RGB. With 50, 50 * 255 / 100 =
     * 127 after integer truncation. The input should be 0 to 100, and the result is a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap setAlpha(Bitmap sourceImg, int number) {
        // One int per pixel: a 2560x1920 image needs 4,915,200 ints, about 19.7 MB.
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                sourceImg.getWidth(), sourceImg.getHeight());
        number = number * 255 / 100;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
                sourceImg.getHeight(), Config.ARGB_8888);
        return sourceImg;
    }

    /**
     * Returns 1 unless the photo is at least 1.7 times the display on both axes; otherwise returns
     * photo width divided by display width, truncated. On a 720x1280 display a 2560x1920 photo
     * gets 1, since 1920 is below 2176, and a 3264x2448 photo gets 3264 / 720 = 4.53, truncated to
     * 4.
     */
    private int computeSampleSize(BitmapFactory.Options options) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        double decodeW = options.outWidth;
        double decodeH = options.outHeight;
        if (decodeW < screenWidth * 1.7 || decodeH < screenHeight * 1.7) {
            return 1;
        } else {
            return (int) (decodeW / screenWidth);
        }
    }

    /**
     * Combines a pixel budget and a minimum side, where -1 disables a limit. lowerBound is the
     * smallest factor that fits the budget and upperBound the largest that keeps the minimum side.
     * For 2048x1536 with a budget of 786432 pixels, lowerBound is ceil(sqrt(4)) = 2; with no side
     * limit, 2 is returned. Adding minSideLength 512 gives min(4, 3) = 3 instead.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel budget wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns from the review screen to the live preview: it hides the photo, the overlays and the
     * save and share buttons, restarts the preview, and re-arms the shutter and orientation
     * tracking. If the preview fails, the activity finishes. isMoveable is reloaded only by the
     * next picture.
     */
    private void restartCamera() {
        isMenuShow = true;
        mImageView.setVisibility(View.GONE);
        mLayout2.setVisibility(View.VISIBLE);
        shareSaveLayout.setVisibility(View.GONE);
        ghostImage1.setVisibility(View.GONE);
        ghostImage2.setVisibility(View.GONE);
        mSurfaceView.setBackgroundColor(0);
        try {
            mCamera.startPreview();
        } catch (RuntimeException e) {
            finish();
        }
        taking = true;
        mOrientationStop = false;
        tempBm = null;
    }

    /**
     * Back on the review screen goes back to the preview; back during preview finishes the
     * activity. False is returned for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!taking) {
                restartCamera();
            } else {
                finish();
            }
            if (mBitmap != null) {
                mBitmap.recycle();
                System.gc();
                mBitmap = null;
            }
            return false;
        }
        return false;
    }

    /**
     * Routes clicks from the buttons registered in onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take:
                // Freezes orientation before focusing, so the overlay rotation matches the angle
                // at the press; this happens even when taking is already false.
                mOrientationStop = true;
                if (taking) {
                    // Starts the chain autofocus, mAutoFocusCallBack, takePicture,
                    // mPictureCallback; clearing taking ignores further presses until the preview
                    // restarts.
                    mCamera.autoFocus(mAutoFocusCallBack);
                    mLayout2.setVisibility(View.GONE);
                    taking = false;
                }
                break;
            case R.id.min_image:
                // mCurrentPath is set only by ImageSaveThread, so with no saved path a toast is
                // shown instead.
                if (mCurrentPath != null) {
                    openImage(mCurrentPath);
                } else {
                    Toast.makeText(this, getString(R.string.sdcard_null), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.flash:
                if (flashMode == FLASH_MODE_ON) {
                    mFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
                    flashMode = FLASH_MODE_OFF;

                } else if (flashMode == FLASH_MODE_OFF) {
                    mFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_on_auto));
                    flashMode = FLASH_MODE_AUTO;
                } else {
                    mFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
                    flashMode = FLASH_MODE_ON;
                }
                // The new mode goes to the camera at once as well as to the icon.
                Camera.Parameters p = mCamera.getParameters();
                if (flashMode == FLASH_MODE_ON) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else if (flashMode == FLASH_MODE_OFF) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                // A camera without this flash mode rejects it and keeps its previous settings.
                try {
                    mCamera.setParameters(p);
                } catch (RuntimeException e) {

                }
                break;
            case R.id.settings:
                Intent intent = new Intent(this, CameraSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.save:
                FileUtils fileUtils = new FileUtils();
                // Needs external storage; otherwise only a toast is shown.
                if (FileUtils.existSDCard()) {
                    // The buttons are hidden before the screenshot so they do not appear in the
                    // saved picture.
                    shareSaveLayout.setVisibility(View.GONE);
                    if (tempBm == null) {
                        //需要在重新开始后将其设置为空
                        tempBm = takeScreenShot();
                    }
                    try {
                        if (tempBm != null) {
                            String path = fileUtils.getCameraPath();
                            long time = System.currentTimeMillis();
                            // The name is the folder path, the current time in milliseconds and
                            // .jpg, so quick repeats within one millisecond would reuse a name.
                            String name = path + time + ".jpg";
                            savePic(tempBm, name);
                            ToastManager.showLongToast(this, getString(R.string.save_to) + name);
                            // Afterwards the screenshot becomes the background and the overlay
                            // view is hidden, so the screen shows the saved composite as a single
                            // image.
                            ghostImage1.setVisibility(View.GONE);
                            shareSaveLayout.setVisibility(View.VISIBLE);
                            mImageView.setBackgroundDrawable(SystemUtils.bitmapToDrawble(tempBm));
                        } else {
                            ToastManager.showLongToast(this, getString(R.string.save_error));
                        }
                    } catch (IOException e) {
                        ToastManager.showLongToast(this, getString(R.string.save_error));
                        shareSaveLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }

                } else {
                    ToastManager.showLongToast(this, getString(R.string.sdcard_null));
                }
                break;
            case R.id.share:
                FileUtils fileUtils1 = new FileUtils();
                // Same flow as save, but the file goes to the image path and is then passed to
                // SystemUtils.share.
                if (FileUtils.existSDCard()) {
                    shareSaveLayout.setVisibility(View.GONE);
                    if (tempBm == null) {
                        //需要在重新开始后将其设置为空
                        tempBm = takeScreenShot();
                    }
                    if (tempBm != null) {
                        String path = fileUtils1.getImagePath();
                        long time = System.currentTimeMillis();
                        String name = path + time + ".jpg";
                        try {
                            savePic(tempBm, name);
                            SystemUtils.share(this, getString(R.string.app_name), null, SystemUtils.getSharePhotoMsg(this), name);
                            ghostImage1.setVisibility(View.GONE);
                            shareSaveLayout.setVisibility(View.VISIBLE);
                            mImageView.setBackgroundDrawable(SystemUtils.bitmapToDrawble(tempBm));
                        } catch (IOException e) {
                            ToastManager.showLongToast(this, getString(R.string.save_error));
                            shareSaveLayout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }

                } else {
                    ToastManager.showLongToast(this, getString(R.string.sdcard_null));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Background worker that draws the overlay onto a JPEG and hands the result and raw data to
     * ImageManager.addImage; it reads and writes the activity's fields, including mCurrentPath,
     * from its own thread.
     */
    class ImageSaveThread extends Thread {
        private byte[] jpegData;

        public byte[] getJpegData() {
            return jpegData;
        }

        public void setJpegData(byte[] jpegData) {
            this.jpegData = jpegData;
        }

        public ImageSaveThread(byte[] j) {
            jpegData = j;
        }

        public void run() {
            String path = SystemUtils.getCameraPath();
            String name = SystemUtils.getCameraName();
            // With no camera path from SystemUtils the thread ends without doing anything.
            if (path != null) {
                ContentResolver resolver = getContentResolver();
                int[] degree = new int[1];
                File f = new File(CAMERA_IMAGE_BUCKET_NAME, name);
                // Set before composing, so the min_image click can open this file.
                mCurrentPath = f.getAbsolutePath();
                Bitmap bitMap = disposePictrue(jpegData);
                ImageManager.addImage(resolver, name, System.currentTimeMillis(), null, CAMERA_IMAGE_BUCKET_NAME, name, bitMap, jpegData, degree, mOrientation);
                super.run();
            }
        }

        /**
         * Two-pass decode: first the bounds, then a sampled decode. The overlay is scaled to the
         * photo height times size, rotated by 270 - mOrientation and placed by device orientation;
         * returns null if the decode or the final copy fails.
         */
        private Bitmap disposePictrue(final byte[] jpegData) {
            //第一次和第二次缩放大图片解码，避免OOM

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds only: outWidth and outHeight are filled in without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
            opts.inSampleSize = computeSampleSize(opts);
            Log.i("inSampleSize", opts.inSampleSize + "-----------------");

            // Must be cleared, otherwise the next decode returns no bitmap.
            opts.inJustDecodeBounds = false;

            Bitmap bm1 = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
            if (bm1 == null) {
                return null;
            }
            int ghostDraw = preferencesManager.getGhostImageDraw1();
            //绘制肖像底图
            Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                    ghostImages[ghostDraw]);
            //绘制肖像
            int w = bm1.getWidth();
            int h = bm1.getHeight();
            int ww = bm2.getWidth();
            int wh = bm2.getHeight();

            Bitmap newb = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            cv.drawBitmap(bm1, 0, 0, null);
            Matrix matrix1 = new Matrix();
            // Example: a photo height of 1920 and size 0.3 give sh 576; for a 600-pixel-tall
            // overlay, sw is 0.96.
            float sh = h * size;
            float sw = sh / wh;
            int imgH = cv.getHeight();
            Log.i("length----------", "-------------" + imgH);
            matrix1.postScale(sw, sw);
            matrix1.postRotate(270 - mOrientation);
            Bitmap newbm = Bitmap.createBitmap(bm2, 0, 0, ww, wh, matrix1, true);
            //判断方向
            if (mOrientation <= 290 && mOrientation >= 70) {
                // For angles from 70 to 290 inclusive, the overlay sits 9 percent of the width
                // from the left and sh plus 5 percent of the height from the bottom; for a
                // 2560x1920 photo with sh 576 that is (230, 1248).
                cv.drawBitmap(newbm, (int) (w * 0.09), (int) (h - sh - 0.05 * h), null);
            } else {
                // Otherwise x is w - sh - 0.09h and y is 0.09h; for the same photo that is (1811,
                // 172).
                cv.drawBitmap(newbm, (int) (w - sh - 0.09 * h), (int) (h * 0.09), null);
            }
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            // All intermediate bitmaps are recycled once drawn, leaving only the returned copy.
            bm1.recycle();
            bm2.recycle();
            System.gc();
            Matrix matrix2 = new Matrix();
            Bitmap newbm2 = null;
            try {
                newbm2 = Bitmap.createBitmap(newb, 0, 0, newb.getWidth(), newb.getHeight(), matrix2, true);
            } catch (OutOfMemoryError e) {
                finish();
            }
            newb.recycle();
            newbm.recycle();
            System.gc();
            return newbm2;
        }
    }


    /**
     * Turns tilt tracking back on, hides both overlays and registers the accelerometer at UI rate;
     * onPause unregisters it, so the sensor reports only while the activity is in the foreground.
     */
    protected void onResume() {
        super.onResume();
        mOrientationStop = false;
        if (ghostImage1 != null) {
            ghostImage1.setVisibility(View.GONE);
        }
        if (ghostImage2 != null) {
            ghostImage2.setVisibility(View.GONE);
        }
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_UI);
        Log.i("res", "res----------------");
    }

    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Saves the flash mode so onCreate restores it next time.
     */
    protected void onStop() {
        super.onStop();
        Log.i("--------------stop", "----------stop");
        Log.i("=========flashMode", "===========" + flashMode);
        preferencesManager.saveFlashMode(flashMode);
    }

    /**
     * Re-arms the shutter and drops the cached screenshot when the activity returns after being
     * stopped; onResume hides the overlays.
     */
    protected void onRestart() {
        super.onRestart();
        taking = true;
        shareSaveLayout.setVisibility(View.GONE);
        tempBm = null;
    }

    private void openImage(String currentPath) {
        // Asks any app that views images to open the file; the new-task flag is added to the
        // intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(currentPath));
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the image reference and recycles mBitmap if one is held.
        mImageView.setImageBitmap(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            System.gc();
            mBitmap = null;
        }
    }

    /**
     * Obtained in onCreate; the listener is registered in onResume and removed in onPause.
     */
    private Sensor mSensor;
    private SensorManager mSensorManager;

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Turns accelerometer readings into a device angle. Held upright, values near (0, 9.8, 0) give
     * X 0 and Y -9.8, atan2 returns 90 degrees and mOrientation becomes 0. Values near (9.8, 0, 0)
     * give 180 degrees, so 90 - 180 = -90, which wraps to 270. Lying flat, near (0, 0, 9.8), the
     * angle is rejected and the value stays -1.
     */
    public void onSensorChanged(SensorEvent e) {
        if (!mOrientationStop) {
            float[] values = e.values;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;
            mOrientation = ORIENTATION_UNKNOWN;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                // 180 divided by pi, to turn radians from atan2 into degrees.
                double OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * (float) OneEightyOverPi;
                mOrientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (mOrientation >= 360) {
                    // One pass of either loop is enough, because 90 minus an angle between -180
                    // and 180 lies between -90 and 270.
                    mOrientation -= 360;
                }
                while (mOrientation < 0) {
                    mOrientation += 360;
                }
            }
        }
    }


    /**
     * Indices of the x, y and z axes in SensorEvent.values.
     */
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;

    public void fileScan(String fileName) {
        Uri data = Uri.parse("file://" + fileName);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * 得到Activity的截图
     *
     * @param activity
     * @return
     */
    public static Bitmap convertViewToBitmap3(Activity activity) {
        // Like convertViewToBitmap, but for the whole window: it re-measures and lays out the
        // decor view at the origin before reading its cache.
        View view = activity.getWindow().getDecorView();
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * @return Bitmap
     * @Description: 应用程序内截屏
     */
    public static Bitmap windowShot(Activity activity) {
        // 是在UI线程，View实现了DrawingCacheEnable
        View view = activity.getWindow().getDecorView();
        // 启用DrawingCache并创建位图
        view.setDrawingCacheEnabled(true);
        // After the cache is built, the status bar strip is cut off the top. On a 720x1280 display
        // with the visible frame starting at 50, the result is 720x1230 taken from y = 50; the
        // cache is then destroyed.
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 去掉状态栏
        Bitmap bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();
        return bp;

    }

    /**
     * Creates the file if it is missing, rotates the bitmap by 90 degrees, which swaps its width
     * and height, and writes it as PNG; PNG is lossless, so the quality value 90 has no effect.
     * The stream is closed in finally even if compress throws.
     */
    private static void savePic(Bitmap b, String strFileName) throws IOException {
        File file = new File(strFileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        Bitmap bm = b;
        Matrix m = new Matrix();
        m.postRotate(90);
        bm = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
