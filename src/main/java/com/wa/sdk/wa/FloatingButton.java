/*
 * Shows a draggable button added straight to the activity's window through WindowManager and
 * placed by layoutParams x/y in pixels from the top-start corner. init loads the drawables and
 * posts showAt to the decor view, so the decor size is read after layout. showAt sets the
 * horizontal range so half the button can hang past either edge, restores the saved position
 * through loadPosition and adds the view. On release, onTouch animates x to the nearer edge and
 * clamps y; snapToEdge then swaps in the edge drawable, saves x/y to shared preferences and
 * notifies the listener. The removal flag set by remove is checked by the animation, moveTo and
 * the cutout update so none of them updates a detached view.
 */
package com.wa.sdk.wa;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.resources.DrawableLoader;

public class FloatingButton extends AppCompatButton
        implements View.OnTouchListener {


    public interface PositionListener {
        void onPositionChanged(int x, int y);
    }


    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private int screenHeight;
    private int screenWidth;
    /**
     * Half the button's pixel size; with x at minX or maxX, half the button lies off screen.
     */
    private int halfSize;
    private int minX;
    private int maxX;

    private Drawable edgeDrawable;
    private Drawable iconDrawable;
    private WASharedPrefHelper prefHelper;
    private PositionListener positionListener;

    /**
     * Raw pointer position at ACTION_DOWN; moves are measured from here.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * layoutParams position at ACTION_DOWN; each move adds the full offset to these, so rounding
     * does not build up across events.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Set on down and cleared once the pointer moves 5 px or more on either axis; while it is set,
     * smaller moves are swallowed so a tap does not nudge the button.
     */
    private boolean isDragging = false;

    private boolean isLandscape;
    // For notch screen
    private int safeInsetSize;
    /**
     * Set only after removeViewImmediate succeeds.
     */
    private boolean isRemoved;


    private FloatingButton(Context context, int iconRes, int edgeRes, int sizeDpResId) {
        super(context);
        init(context, iconRes, edgeRes, sizeDpResId);
    }

    public static FloatingButton create(Activity activity, int iconRes, int edgeRes, int sizeDpResId, View.OnClickListener onClickListener, PositionListener positionListener) {
        FloatingButton floatingButton = new FloatingButton(activity, iconRes, edgeRes, sizeDpResId);
        // The listeners are stored before showAt runs, because showAt is posted and runs later.
        floatingButton.setUpdateViewListener(positionListener);
        floatingButton.setOnClickListener(onClickListener);
        return floatingButton;
    }

    /**
     * Called whenever the button comes to rest; the saved keys are what loadPosition reads the
     * next time a button is shown.
     */
    private void snapToEdge() {
        this.setBackground(edgeDrawable);

        int moveX = layoutParams.x;
        int moveY = layoutParams.y;
        prefHelper.saveInt("sp_key_floating_web_x", moveX);
        prefHelper.saveInt("sp_key_floating_web_y", moveY);
        if (positionListener != null) {
            positionListener.onPositionChanged(moveX, moveY);
        }
    }

    private void init(Context context, int iconRes, int edgeRes, int sizeDpResId) {
        int viewSize = getResources().getDimensionPixelSize(sizeDpResId);
        // Integer division rounds down, e.g. a 45 px size gives halfSize 22.
        halfSize = viewSize / 2;

        iconDrawable = DrawableLoader.loadDrawable(context, iconRes);
        edgeDrawable = DrawableLoader.loadDrawable(context, edgeRes);
        this.setBackground(iconDrawable);
        this.setOnTouchListener(this);

        // The cast needs an Activity; create always passes one.
        Activity activity = (Activity) context;
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");

        // The window size is only known after layout, so the button is added from a post
        final View decorView = activity.getWindow().getDecorView();
        // Orientation is captured once here; showAt and fixForCutout rely on this value, not on
        // the current one.
        isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        decorView.post(() -> showAt(activity, decorView, viewSize));
    }

    private void showAt(Activity activity, final View decorView, int viewSize) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // Notch screen processing
        if (isLandscape) {
            DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                int left = cutout.getSafeInsetLeft();
                int top = cutout.getSafeInsetTop();
                int right = cutout.getSafeInsetRight();
                int bottom = cutout.getSafeInsetBottom();

                // Rotation 90 takes the left inset and 270 the right; any other rotation leaves
                // safeInsetSize at 0, and then fixForCutout returns at once.
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90) {          // Horizontal screen, left cutout
                    safeInsetSize = left;
                } else if (rotation == Surface.ROTATION_270) {  // Horizontal screen, right cutout
                    safeInsetSize = right;
                }
                LogUtil.i(LogTags.TAG, "FloatingButton", activity + ", 刘海屏 Rotation(1-l,3-r):" + rotation
                        + ", SafeSize：" + safeInsetSize
                        + ", left: " + left + ", top: " + top
                        + ", right: " + right + ", bottom: " + bottom);
            }
        }

        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // Define the allowed range for moving the floating ball
        screenWidth = width;
        screenHeight = height;
        // E.g. width 1080 and size 100 give halfSize 50, minX -50 and maxX 1030.
        minX = -halfSize;
        maxX = width - halfSize;

        // loadPosition reads screenWidth, screenHeight, minX and maxX, so it must run after they
        // are set above.
        int[] startPosition = loadPosition();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = viewSize;
        layoutParams.height = viewSize;
        layoutParams.x = startPosition[0];
        layoutParams.y = startPosition[1];
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the activity's own window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;                // Support transparent
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        this.setBackground(
                FloatingWebManager.isFloatingShown ? iconDrawable : edgeDrawable
        );
        windowManager.addView(this, layoutParams);

        // Fix if Surface changed. (ROTATION_90 OR ROTATION_270)
        fixForCutout(0);
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++
    //++++++++++++++++ Animation move ++++++++++++++++++++
    //++++++++++++++++++++++++++++++++++++++++++++++++++++

    private void onMoveAnimation(boolean needFixY, int startY, int finalPositionY, int moveX, ValueAnimator it) {
        // Animation callback
        if (isRemoved) {
            // Cancelling when the view has been removed stops later frames from calling
            // updateViewLayout on a view that is no longer attached.
            it.cancel();
            return;
        }
        layoutParams.x = Math.round((Float) it.getAnimatedValue());
        if (needFixY) {
            // Y is interpolated with the animator's fraction. At a fraction of 0.5, startY 100
            // and target 0 give y = 50.
            layoutParams.y = (int) (startY
                    + (finalPositionY - startY) * it.getAnimatedFraction());
        }
        windowManager.updateViewLayout(this, layoutParams);

        // The edge drawable and position save happen only on the frame where the animated value
        // equals moveX.
        if ((Float) it.getAnimatedValue() == moveX) {
            // Animation stop
            LogUtil.v(LogTags.TAG, "FloatingButton", hashCode() + " move finish, moveX:" + moveX);
            snapToEdge();
        }
    }



    //++++++++++++++++++++++++++++++++++++++++++++++++++++
    //++++++++++++++++++ Fix position +++++++++++++++++++++
    //++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * Constrain coordinates
     */
    private int[] clampPosition(int sourceX, int sourceY) {
        // x stays in [minX, maxX] and y in [0, screenHeight - halfSize]. E.g. with height 1920 and
        // halfSize 50, y 2000 becomes 1870 and y -10 becomes 0.
        int[] position = new int[2];
        int targetX;
        int targetY;

        if (sourceX < 0) {
            targetX = Math.max(minX, sourceX);
        } else {
            targetX = Math.min(maxX, sourceX);
        }

        if (sourceY < 0) {
            targetY = 0;
        } else {
            targetY = Math.min(screenHeight - halfSize, sourceY);
        }
        position[0] = targetX;
        position[1] = targetY;

        if (sourceX != targetX || sourceY != targetY) {
            // If it is inconsistent, the position needs to be corrected
            LogUtil.v(LogTags.TAG, "FloatingButton", hashCode()
                    + " need fix, source x:" + sourceX + ", y:" + sourceY
                    + ", target x:" + targetX + ", y:" + targetY);
        }
        return position;
    }

    /**
     * Only the side of the saved x is used: x above half the width starts at maxX, otherwise at
     * minX. With no saved value the default is -halfSize and mid-height. When the floating page is
     * shown, the button is moved halfSize inward and the y cap lowered by halfSize so it is fully
     * visible. E.g. width 1080 and halfSize 50 with saved x 900 give 1030, or 980 when shown.
     */
    private int[] loadPosition() {
        final int halfSize = this.halfSize;

        int defaultX = -halfSize;
        int defaultY = screenHeight / 2 - halfSize;
        int x = prefHelper.getInt("sp_key_floating_web_x", defaultX);
        int y = prefHelper.getInt("sp_key_floating_web_y", defaultY);

        final boolean showFull = FloatingWebManager.isFloatingShown;

        int startX = x > screenWidth / 2 ? maxX : minX;
        if (showFull) {
            startX = startX == maxX ? startX - halfSize : startX + halfSize;
        }
        int startY;
        if (y < 0) {
            startY = 0;
        } else {
            startY = Math.min(y, screenHeight - halfSize - (showFull ? halfSize : 0));
        }

        int[] startPoint = new int[]{startX, startY};

        LogUtil.v(LogTags.TAG, "FloatingButton", getContext()
                + ", 起点, x:" + startPoint[0] + ", y:" + startPoint[1]
                + ", Activity width:" + screenWidth + ", height:" + screenHeight
                + ", remember x:" + x + ", y:" + y
                + ", isShowFull:" + showFull);
        return startPoint;
    }

    /**
     * @see DisplayCutout
     */
    public void fixForCutout(int delayMillis) {
        // Does nothing unless the screen was landscape at creation and a nonzero inset was found.
        if (!isLandscape || safeInsetSize == 0) {
            LogUtil.v(LogTags.TAG, "FloatingButton", "无需更新刘海屏适配, mIsLandscape:" + isLandscape + ", mSafeSize:" + safeInsetSize);
            return;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRemoved) {
                    // Has been removed from the parent view, which cannot be updated
                    LogUtil.w(LogTags.TAG, "FloatingButton", "无需更新刘海屏适配, mIsRemove:" + isRemoved);
                    return;
                }

                int rotation = windowManager.getDefaultDisplay().getRotation();
                float offset = 0;
                if (rotation == Surface.ROTATION_90) { // Horizontal screen, left cutout
                    // horizontalMargin is a fraction of the width, so the float cast is needed;
                    // integer division would give 0. E.g. inset 80 on a width of 1080 gives about
                    // -0.074. Any rotation other than 90 sets it back to 0.
                    offset = -safeInsetSize / (float)screenWidth;
                }
                layoutParams.horizontalMargin = offset;

                windowManager.updateViewLayout(FloatingButton.this, layoutParams);
                LogUtil.i(LogTags.TAG, "FloatingButton", hashCode()
                        + ", 更新刘海屏适配 horizontalMargin:" + layoutParams.horizontalMargin + ", rotation:" + rotation);
            }
        }, delayMillis);
    }


    /**
     * Move to the specified position
     * @param x x position
     * @param y y position
     */
    public void moveTo(int x, int y) {
        // Unlike a drag, this jumps straight to the nearer edge with no animation, and it neither
        // saves the position nor calls the listener.
        if (isRemoved) {
            // Has been removed from the parent view, which cannot be updated
            LogUtil.w(LogTags.TAG, "FloatingButton", "无需更新刘海屏适配 update, mIsRemove:" + isRemoved);
            return;
        }

        int[] position = clampPosition(x, y);
        int startX = position[0];
        int startY = position[1];
        int endX = startX > screenWidth / 2 ? maxX : minX;
        layoutParams.x = endX;
        layoutParams.y = startY;
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * 移除 View
     */
    public void remove() {
        try {
            windowManager.removeViewImmediate(this);
            // The flag is set only when removal succeeds; a failure is logged and the flag stays
            // false.
            isRemoved = true;
        } catch (Exception e) {
            LogUtil.w(LogTags.TAG, "FloatingButton", "remove view fail, error:" + LogUtil.getStackTrace(e));
        }
    }


    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    startX = layoutParams.x;// Start position
                    startY = layoutParams.y;
                    isDragging = true;
                    // The full icon shows while touched; snapToEdge swaps the edge drawable back
                    // in on rest.
                    FloatingButton.this.setBackground(iconDrawable);
                    break;
                case MotionEvent.ACTION_MOVE: {
                    boolean isXEqual = Math.abs(event.getRawX() - touchDownX) < 5;
                    boolean isYEqual = Math.abs(event.getRawY() - touchDownY) < 5;
                    // Once a move of 5 px or more clears isDragging, every later move in this
                    // gesture follows the pointer, even small ones.
                    if (isDragging && isXEqual && isYEqual) {
                        return true;
                    }
                    isDragging = false;

                    int dx = (int) (event.getRawX() - touchDownX);
                    int dy = (int) (event.getRawY() - touchDownY);
                    layoutParams.x = startX + dx;
                    layoutParams.y = startY + dy;

                    windowManager.updateViewLayout(FloatingButton.this, layoutParams);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // Despite its name, isClick is true when the pointer moved more than 5 px.
                    // Returning true consumes the up event, so the click listener does not fire
                    // after a drag, while a tap returns false and lets the click through.
                    boolean isClick = Math.abs(event.getRawX() - touchDownX) > 5
                            || Math.abs(event.getRawY() - touchDownY) > 5;

                    int moveX;
                    int finalPositionY;
                    int startX;
                    int startY;

                    // E.g. width 1080: x 600 goes to maxX and x 400 to minX.
                    moveX = layoutParams.x > screenWidth / 2 ? maxX : minX;
                    if (layoutParams.y < 0) {
                        finalPositionY = 0;
                    } else {
                        finalPositionY = Math.min(layoutParams.y, screenHeight - halfSize);
                    }
                    startX = layoutParams.x;
                    startY = layoutParams.y;

                    // needFixY is true only when y is above 0 or below screenHeight - halfSize,
                    // and then y is animated together with x.
                    boolean needFixY = layoutParams.y != finalPositionY;
                    // Already at rest on an edge with y in range, so it saves and notifies without
                    // animating.
                    if (layoutParams.x == moveX && !needFixY) {
                        snapToEdge();
                        return isClick;
                    }

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, moveX);
                    valueAnimator.setDuration(250);
                    // needFixY, startY, finalPositionY and moveX are final in effect, so the
                    // lambda captures this release's values.
                    valueAnimator.addUpdateListener(animation -> onMoveAnimation(needFixY, startY, finalPositionY, moveX, animation));
                    valueAnimator.start();

                    return isClick;
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and the touch falls through to return false.
            LogUtil.w(LogTags.TAG, "FloatingButton onTouch Error:" + e);
        }
        return false;
    }

    public void setUpdateViewListener(PositionListener listener) {
        this.positionListener = listener;
    }
}
