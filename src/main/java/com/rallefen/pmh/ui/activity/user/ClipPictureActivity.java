/*
 * Shows a picked image full screen, lets the user drag and pinch-zoom it behind a crop frame, and
 * returns a 300 by 300 cut of the screen as the result. onCreate reads the image Uri from the
 * launching Intent, then initViews decodes it, wires the buttons and touch listener, and centres
 * the image once against the display size. Touch events rebuild the shared matrix from
 * savedMatrix, the snapshot taken when a gesture starts, according to the mode field. Confirming
 * captures the window's drawing cache, cuts the square from the middle of the clip view shifted
 * down by the bars measured in readWindowOffsets, and puts it in the result Intent under "data".
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.ClipView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.ImageUtil;
import unnamed.LogUtil;

public class ClipPictureActivity extends ActivityBase implements View.OnClickListener, View.OnTouchListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.head_image_cut);
        // The Uri must be read before initViews, which decodes it.
        loadImageFromIntent();
        initViews();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.src_pic);
        sureButton = (Button) findViewById(R.id.sure);
        backButton = (Button) findViewById(R.id.back);
        sureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bitmap = ImageUtil.decodeUri(imageUri);
        if (bitmap == null) {
            showMessage(getString(R.string.my_paidui_user_image_load_fail));
            finish();
        }
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(this);
        // centerImage centres against the display size held here, not against the ImageView size.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        centerImageBoth();
        imageView.setImageMatrix(matrix);
    }

    private void loadImageFromIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            LogUtil.logDebug(TAG, "Intent 数据位null");
            finish();
        }
        imageUri = intent.getData();
    }

    // 这里是确认编辑图片之后就退出该Activity，并将此图片返回到上级界面的ImageView所在控件
    private static final String TAG = "ClipPictureActivity";
    private ImageView imageView;
    private Button sureButton;
    private Button backButton;
    private Bitmap bitmap;
    /**
     * Current image transform shown by the ImageView; savedMatrix is its copy at the start of a
     * drag or zoom, so each move is computed from that fixed start rather than added to the
     * previous step.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private static final int NONE = 0; // default mode
    private static final int DRAG = 1; // drag a image
    private static final int ZOOM = 2; // zoom a image
    private int mode = NONE;
    /**
     * Side of the square crop in pixels; the same values are passed to the ClipView so the drawn
     * frame and the cut match.
     */
    private final int outputX = 300;
    private final int outputY = 300;
    private DisplayMetrics displayMetrics;
    private final PointF startPoint = new PointF();
    private final PointF midPoint = new PointF();
    /**
     * Finger distance when the second pointer went down; the zoom scale is the current distance
     * divided by this.
     */
    private float oldDistance = 1f;
    private Uri imageUri;

    /**
     * Distance between the first two pointers, e.g. (0,0) and (3,4) give 5; the event must hold at
     * least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Writes the centre of the first two pointers into point, e.g. (0,0) and (10,20) give (5,10);
     * zooming scales around this fixed point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK drops the pointer index bits so second-finger down and up events reach their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // 點下圖片
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // 複數點的觸碰
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch only starts when the fingers are more than 10 px apart, which keeps the
                // later division away from near-zero distances.
                oldDistance = spacing(event);
                if (spacing(event) > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so after a pinch the remaining finger does not
            // drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            // Drag or zoom.
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the down point and applied to savedMatrix, so a
                    // finger 30 px right of where it landed puts the image 30 px right of its
                    // position at touch down.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == ZOOM) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        // E.g. fingers 100 px apart at the start and 150 px apart now give scale
                        // 1.5 about midPoint.
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        imageView.setImageMatrix(matrix);
        limitZoom();
        return true;
    }

    /**
     * MSCALE_X holds the x scale factor; in ZOOM mode a value above 20 reverts matrix to
     * savedMatrix, and because onTouch has already applied matrix, the reverted state reaches the
     * ImageView on the next touch event.
     */
    private void limitZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        if (mode == ZOOM) {
            // 大于20倍，拒绝再放大
            if (values[Matrix.MSCALE_X] > 20) {
                matrix.set(savedMatrix);
            }
        }
    }

    private void centerImageBoth() {
        centerImage(true, true);
    }

    /**
     * Maps the bitmap bounds through the current matrix and shifts it so an image smaller than the
     * display is centred on that axis, while a larger one has any gap at its leading or trailing
     * edge closed. E.g. a 1080 px wide display and an image drawn 540 px wide at left 0 give a
     * shift of (1080 - 540) / 2 - 0 = 270. Any exception, such as a null bitmap, finishes the
     * activity.
     */
    protected void centerImage(boolean horizontally, boolean vertically) {
        Matrix m = new Matrix();
        m.set(matrix);
        try {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            m.mapRect(rect);

            float height = rect.height();
            float width = rect.width();
            float top = 0;
            float bottom = 0;
            float left = 0;
            float right = 0;

            if (vertically) {
                int screenHeight = displayMetrics.heightPixels;
                if (height < screenHeight) {
                    top = ((screenHeight - height) / 2) - rect.top;
                } else if (rect.top > 0) {
                    top = -rect.top;
                } else if (rect.bottom < (screenHeight)) {
                    bottom = imageView.getHeight() - rect.bottom;
                }
            }

            if (horizontally) {
                int screenWidth = displayMetrics.widthPixels;
                if (width < screenWidth) {
                    left = ((screenWidth - width) / 2) - rect.left;
                } else if (rect.left > 0) {
                    left = -rect.left;
                } else if (rect.right < screenWidth) {
                    right = screenWidth - rect.right;
                }
            }
            // Per axis only one of each pair can be non-zero, so each sum is the single shift for
            // that axis.
            matrix.postTranslate(left + right, top + bottom);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Both are filled by readWindowOffsets just before cropping and added to the crop's top edge.
     */
    private int statusBarHeight; // 通知栏高度
    private int titleBarHeight; // 系统标题栏高度，（标题内容自定义）

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击确定裁剪按钮
            case R.id.sure:
                // The crop runs inside the action handed to postDedupedMessage under a fixed key
                // rather than directly in the click handler.
                postDedupedMessage("2131100076", new PdwActivityBase.ClickAction() {
                    @Override
                    public void execute() {
                        Bitmap clipBitmap = clipBitmap();
                        // When cropping yields no bitmap no result is set, so the caller gets the
                        // default RESULT_CANCELED.
                        if (clipBitmap != null) {
                            Intent intent = new Intent();
                            intent.putExtra("data", clipBitmap);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                });
                break;
            // 点击取消按钮
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private ClipView clipView;

    // 读取裁剪框边长并截图
    private Bitmap clipBitmap() {
        Bitmap output = null;
        readWindowOffsets();
        // The drawing cache can come back null, so one retry is made before giving up.
        Bitmap screenBitmap = captureScreen();
        if (screenBitmap == null) {
            LogUtil.logDebug(TAG, "获取缓存图片失败，再次调用方法获取图片");
            screenBitmap = captureScreen();
        }

        if (screenBitmap != null) {
            clipView = (ClipView) findViewById(R.id.clipview);
            clipView.setmOutputX(outputX);
            clipView.setmOutputY(outputY);

            // The square is centred in the clip view: a 720 x 1200 view gives x = (720 - 300) / 2
            // = 210 and y = (1200 - 300) / 2 = 450 plus the two bar heights.
            int screenWidth = clipView.getWidth();
            int screenHeight = clipView.getHeight();
            int width = screenWidth - outputX;
            int height = screenHeight - outputY;
            try {
                output = Bitmap.createBitmap(screenBitmap, width / 2,
                        (height / 2) + titleBarHeight + statusBarHeight,
                        outputX, outputY);
            } catch (Exception e) {
                // createBitmap throws if the square runs past the capture's edges; the activity
                // then closes with no result set.
                output = null;
                finish();
            }
        }

        return output;
    }

    /** 读窗体的偏移位置 **/
    private void readWindowOffsets() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible frame's top is taken as the status bar height, and the content view's top
        // minus that as the title bar height.
        statusBarHeight = rect.top;
        int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        titleBarHeight = contentViewTop - statusBarHeight;
        LogUtil.logInfo("debug", "statusBarHeight = " + statusBarHeight
                + ", titleBarHeight = " + titleBarHeight);
    }

    // 获取Activity界面的截图
    private Bitmap captureScreen() {
        View view = getWindow().getDecorView();
        Bitmap screen = null;
        if (view != null) {
            // The cache is enabled and built before it is read; getDrawingCache returns null when
            // the cache cannot be built.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            screen = view.getDrawingCache();
        }
        return screen;
    }

}
