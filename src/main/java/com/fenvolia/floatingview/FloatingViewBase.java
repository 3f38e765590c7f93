/*
 * Provides a base for an overlay view that the window manager draws above other apps. It inflates
 * a subclass layout, positions it from percentages or pixels, and lets the user drag, click,
 * double-click, long-press or fling it away. init runs from the constructor by default: it builds
 * the layout, reads the drag and fling switches from subclass hooks, and posts a touch listener
 * that sends each event both to a GestureDetector (for flings) and to dragTray (for moves and
 * clicks). show and hide post their work to one UI handler, add or remove the view with fade
 * animations, and track isShown and isHiding. dismiss chains hide, reportDismiss and onDismissed.
 */
package com.fenvolia.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenvolia.common.App;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilScreen;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.Api;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FloatingViewBase extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * Per-axis speed a fling must exceed, in the pixels-per-second units GestureDetector reports
     * to onFling.
     */
    public static final int FLING_VELOCITY = 2000;
    private static final String TAG = "FloatingView";
    /**
     * Static, so a single lock is shared by every instance; hide tests and sets isHiding under it.
     */
    private static final Object hideLock = new Object();

    private int mPrevDragX;
    private int mPrevDragY;
    private Timer mTrayAnimationTimer;
    private TrayAnimationTimerTask mTrayTimerTask;

    /**
     * Current window layout params. getDefaultParams replaces them, and dragging mutates them in
     * place, so a dragged position survives until they are rebuilt.
     */
    WindowManager.LayoutParams params;
    private WindowManager windowManager;

    protected LinearLayout linearLayout;

    protected boolean blockTouchEvents;
    protected boolean dragInX;
    protected boolean dragInY;
    private Point size;
    private UIHandler handler;
    /**
     * Set by show before addView and cleared by hide only when the fade-out ends, so it stays true
     * while the hide animation plays.
     */
    private boolean isShown;

    GestureDetector gestureDetector;

    /**
     * Set when a fling dismisses the view, so the following ACTION_UP skips the snap back to the
     * default position.
     */
    boolean flinged = false;
    private boolean isHiding = false;
    private boolean flingOnNegativeX = true;
    private boolean flingOnPositiveX = true;
    private boolean flingOnNegativeY = true;
    private boolean flingOnPositiveY = true;

    public static boolean hasOverlayPermission() {
        return Util.canDrawOverlays();
    }

    /**
     * Computed once and cached in size. From API 17 getRealSize is used, which counts system
     * decorations; older versions fall back to DisplayMetrics.
     */
    public Point getScreenSize() {
        if (size == null) {
            size = new Point();
            if (!Api.isMin(17))
                checkDeprecatedDisplay();
            else
                getWindowManager().getDefaultDisplay().getRealSize(size);
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    private void checkDeprecatedDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        size.x = displayMetrics.widthPixels;
        size.y = displayMetrics.heightPixels;
    }

    private WindowManager getWindowManager() {
        return windowManager;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    /**
     * init runs during super construction, so subclass field initializers have not run yet when
     * hooks such as getLayoutResourceId are called. A subclass that returns false from
     * callInitInConstructor must call init itself.
     */
    public FloatingViewBase(Context context) {
        super(context);
        if (callInitInConstructor())
            init(context);
    }

    /**
     * Gathers the four subclass-supplied position and size values in one pass, for
     * getDefaultParams.
     */
    private class DefaultParamArgs {
        private Integer x;
        private Integer y;
        private Integer width;
        private Integer height;

        public Integer getX() {
            return x;
        }

        public Integer getY() {
            return y;
        }

        public Integer getWidth() {
            return width;
        }

        public Integer getHeight() {
            return height;
        }

        public DefaultParamArgs invoke() {
            x = getXPosition();
            y = getYPosition();
            width = getWidthPx();
            height = getHeightPixels();
            return this;
        }
    }

    /**
     * Also assigns the result to params, so every call replaces the current layout params with
     * ones rebuilt from the hooks.
     */
    public WindowManager.LayoutParams getDefaultParams() {
        DefaultParamArgs defaultParamArgs = new DefaultParamArgs().invoke();
        return params = getNewParams(defaultParamArgs.getX(), defaultParamArgs.getY(), defaultParamArgs.getWidth(), defaultParamArgs.getHeight());
    }

    protected int getCurrentXPosition() {
        return params.x;
    }

    protected int getCurrentYPosition() {
        return params.y;
    }

    protected Point getCurrentPosition() {
        return new Point(getCurrentXPosition(), getCurrentYPosition());
    }

    /**
     * x and y are screen percentages when arePositionsPercentages is true, otherwise pixels, and
     * the result is null if any argument is null. Percentage x centres the view on that point: 50
     * on a 1080 px wide screen with width 200 gives 540 - 100 = 440. With WRAP_CONTENT (-2) the
     * offset is -1, giving 541.
     */
    protected WindowManager.LayoutParams getNewParams(Integer xInPercentage, Integer yInPercentage, Integer width, Integer height) {

        if (xInPercentage == null || yInPercentage == null || width == null || height == null)
            return null;

        WindowManager.LayoutParams params = getWindowLayoutParams(width, height);
        // A position is computed only on the first build or when the subclass wants a return to
        // the original spot; otherwise the current, possibly dragged, position is copied over.
        if (this.params == null || returnToOriginalPosition()) {
            params.gravity = Gravity.LEFT | Gravity.TOP;

            if (arePositionsPercentages()) {
                Point screenSize = getScreenSize();
                params.x = (int) (((float) xInPercentage / 100) * screenSize.x) - width / 2;
                // With useDirectY (the default), y is taken unchanged as pixels, never as a
                // percentage; the default getYPosition already converts dp to pixels.
                params.y = useDirectY() ? yInPercentage : ((int) (((float) yInPercentage / 100) * screenSize.y) - height / 2);
            } else {
                params.x = xInPercentage;
                params.y = yInPercentage;
            }
        } else {
            params.x = this.params.x;
            params.y = this.params.y;
        }
        return params;
    }

    protected WindowManager.LayoutParams getWindowLayoutParams(Integer width, Integer height) {
        int flags = getFlags();
        int alertType = getAlertType();
        return new WindowManager.LayoutParams(width,
                height,
                alertType,
                flags,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Picks the overlay window type by API level, because from API 26 apps must use
     * TYPE_APPLICATION_OVERLAY for overlays.
     */
    protected int getAlertType() {
        return Api.isBelow(26) ?

                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    protected int dpToPixels(int dp) {
        return UtilScreen.dpToPixels(getContext(), dp);
    }

    protected int pixelsToDp(int px) {
        return UtilScreen.pixelsToDp(getContext(), px);
    }

    /**
     * linearLayout is inflated first because initViews, getScrollElement and addView all use it.
     * The window manager and drag flags are set before any touch can reach dragTray.
     */
    protected void init(Context context) {

        linearLayout = (LinearLayout) inflate(context, getLayoutResourceId(), null);


        windowManager = initWindowManager();

        resetShouldDrags();

        // Cached once. The touch listener returns this for handled actions, and true consumes the
        // events so the scroll element's own touch handling does not run.
        blockTouchEvents = shouldBlockTouchEventsOnScrollElement();

        initViews(context, linearLayout);

        initTouchListener(context);

        addView(linearLayout);

        initFlingDirections();
    }

    protected void resetShouldDrags() {
        dragInX = shouldDragInX();
        dragInY = shouldDragInY();
    }

    protected WindowManager initWindowManager() {
        return (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    protected abstract void initViews(Context context, LinearLayout linearLayout);

    protected boolean shouldBlockTouchEventsOnScrollElement() {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener(final Context context) {
        // The GestureDetector and listener are created in a runnable posted to the UI handler, so
        // the detector is built on that handler's thread.
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                gestureDetector = new GestureDetector(context, FloatingViewBase.this);
                getScrollElement().setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        final int action = event.getActionMasked();

                        // Every event reaches the detector first, so onFling can set flinged
                        // before dragTray handles the matching ACTION_UP.
                        gestureDetector.onTouchEvent(event);

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_CANCEL:
                                // Raw coordinates are screen-relative, so moving the window under
                                // the finger does not shift them.
                                dragTray(action, (int) event.getRawX(), (int) event.getRawY());
                                return blockTouchEvents;

                            default:
                                return false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Click-tracking state, used only by dragTray.
     */
    private long lastClickUpTime;
    private CountDownTimer clickTimer;
    private CountDownTimer longClickTimer;
    private int clickDownX;
    private int clickDownY;
    private boolean didDoubleClick;
    private boolean didClick;
    private boolean didLongClick;

    private void log(String string) {
        Log.v("Clicks", string);
    }

    /**
     * Builds dragging, click, double-click and long click from the raw down, move, up and cancel
     * stream.
     */
    private void dragTray(int action, int rawX, int rawY) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPrevDragX = rawX;
                mPrevDragY = rawY;

                clickDownX = rawX;
                clickDownY = rawY;

                // A single-tick timer that fires after 500 ms. It reports a long click only if the
                // tracked point stayed within 10 px of the down point. mPrevDragX and mPrevDragY
                // only change on axes that drag, so movement along a fixed axis never cancels a
                // long click.
                longClickTimer = new CountDownTimer(getLongClickWait(), getLongClickWait()) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (Math.abs(clickDownX - mPrevDragX) < 10 && Math.abs(clickDownY - mPrevDragY) < 10) {
                            didLongClick = true;
                            log("long click finished");
                            onLongClick();
                        }
                    }
                };
                longClickTimer.start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragInX) {
                    // Example: previous 100, raw 130 moves params.x by +30, or by -30 with
                    // invertDragX. mPrevDragX is updated so the next move is measured from 130.
                    float changeX = rawX - mPrevDragX;
                    if (invertDragX()) changeX = -changeX;
                    params.x += changeX;
                    mPrevDragX = rawX;
                }

                if (dragInY) {
                    float changeY = rawY - mPrevDragY;
                    if (invertDragY()) changeY = -changeY;
                    params.y += changeY;
                    mPrevDragY = rawY;
                }

                // Applies the position on every move, even when neither axis drags.
                windowManager.updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                // Snaps back to the default position on release, unless a fling has just dismissed
                // the view.
                if (!flinged && returnToOriginalPosition()) {
                    updateViewLayout();
                }

                onDragFinished(rawX, rawY);

                // Lifting the finger before 500 ms stops the pending long click.
                longClickTimer.cancel();

                // A release that ends a long click produces no click.
                if (!didLongClick) {
                    // With double-click detection, a tap is deferred 200 ms through clickTimer. A
                    // second tap that comes within 200 ms of the last release cancels that timer
                    // and fires onDoubleClick. Example: releases at 1000 and 1150 ms give a span
                    // of 150 < 200, which counts as a double click.
                    if (detectDoubleClick()) {
                        double doubleClick = getDoubleClickWait();
                        if (Math.abs(clickDownX - rawX) < 10 && Math.abs(clickDownY - rawY) < 10) {
                            long doubleClickTimespan = new Date().getTime() - lastClickUpTime;
                            if (doubleClickTimespan < doubleClick) {
                                log("double click detected: " + doubleClickTimespan);
                                if (clickTimer != null) {
                                    clickTimer.cancel();
                                    clickTimer = null;
                                }
                                onDoubleClick();

                            } else {
                                clickTimer = new CountDownTimer(getDoubleClickWait(), getDoubleClickWait()) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        didClick = true;
                                        log("click finished");
                                        onClick();
                                    }
                                };
                                clickTimer.start();
                            }
                        }
                    } else {
                        // Without double-click detection, a release within 10 px of the down point
                        // is a click at once.
                        if (Math.abs(clickDownX - rawX) < 10 && Math.abs(clickDownY - rawY) < 10) {
                            log("click detected");
                            onClick();
                        }
                    }

                }

                didLongClick = false;
                didDoubleClick = false;
                didClick = false;

                // Recorded on every release, drag or not, as the start of the next double-click
                // window.
                lastClickUpTime = new Date().getTime();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel only drops a pending long click; the window keeps its dragged position.
                if (longClickTimer != null)
                    longClickTimer.cancel();
                break;
        }
    }

    private long getDoubleClickWait() {
        return 200;
    }

    private int getLongClickWait() {
        return 500;
    }

    protected boolean invertDragX() {
        return false;
    }

    protected boolean invertDragY() {
        return false;
    }

    protected boolean detectDoubleClick() {
        return false;
    }

    protected void onDragFinished(int rawX, int rawY) {

    }

    protected abstract boolean returnToOriginalPosition();

    protected void onClick() {

    }

    protected void onDoubleClick() {

    }

    protected void onLongClick() {

    }

    /**
     * Defaults to false, so reportDismiss reports nothing unless a subclass opts in.
     */
    protected boolean shouldReportChatCancelledOnDismissed() {
        return false;
    }

    /**
     * Rebuilds params from the hooks. The position resets only when returnToOriginalPosition is
     * true (see getNewParams). Does nothing while hidden.
     */
    protected void updateViewLayout() {
        if (isShown())
            windowManager.updateViewLayout(this, getDefaultParams());
    }

    /**
     * Lets a caller mutate the current params in place and then applies them; does nothing while
     * hidden.
     */
    protected void updateViewLayout(Action<WindowManager.LayoutParams> params) {
        if (isShown()) {
            params.run(this.params);
            windowManager.updateViewLayout(this, this.params);
        }
    }

    protected abstract boolean shouldDragInX();

    protected abstract boolean shouldDragInY();

    protected View getScrollElement() {
        return linearLayout;
    }

    protected abstract int getLayoutResourceId();

    /**
     * Created lazily. show, hide, the touch setup and the tray animation all post through this one
     * handler.
     */
    private UIHandler getUiHandler() {
        if (handler == null)
            handler = new UIHandler();
        return handler;
    }

    /**
     * Read once during init, so later changes in the hook results do not affect onFling.
     */
    protected void initFlingDirections() {
        flingOnNegativeX = flingOnNegativeX();
        flingOnPositiveX = flingOnPositiveX();
        flingOnNegativeY = flingOnNegativeY();
        flingOnPositiveY = flingOnPositiveY();
    }

    protected boolean flingOnNegativeX() {
        return true;
    }

    protected boolean flingOnPositiveX() {
        return true;
    }

    protected boolean flingOnNegativeY() {
        return true;
    }

    protected boolean flingOnPositiveY() {
        return true;
    }

    /**
     * Returning true here lets GestureDetector keep tracking the gesture, which it needs in order
     * to report onFling.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * Keeps only the dominant axis and leaves both when they are equal. Example: velocityX -2500,
     * velocityY 1200 zeroes Y, and -2500 < -2000 flings on negative X if that direction is
     * enabled.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float absVelX = Math.abs(velocityX);
        float absVelY = Math.abs(velocityY);
        if (absVelX > absVelY) {
            velocityY = 0;
        } else if (absVelY > absVelX) {
            velocityX = 0;
        }
        boolean shouldFling = false;

        // The first enabled direction whose velocity exceeds the threshold decides the fling.
        shouldFling = flingOnNegativeX && velocityX < -FLING_VELOCITY;
        if (!shouldFling)
            shouldFling = flingOnPositiveX && velocityX > FLING_VELOCITY;
        if (!shouldFling)
            shouldFling = flingOnNegativeY && velocityY < -FLING_VELOCITY;
        if (!shouldFling)
            shouldFling = flingOnPositiveY && velocityY > FLING_VELOCITY;

        Log.v(TAG, "X:" + velocityX + ";Y:" + velocityY + ";AX:" + absVelX + ";AY:" + absVelY + ";isFlinged:" + shouldFling);

        // onFlinged runs for any qualifying fling; dismissal follows only if dismissOnFlinged is
        // true, and only then is the event consumed.
        if (shouldFling) {
            onFlinged();
            if (dismissOnFlinged()) {
                flinged = true;
                dismissAsync();
                return true;
            }
        }
        return false;
    }

    protected void onFlinged() {

    }

    protected abstract boolean dismissOnFlinged();

    /**
     * dismiss runs on a new thread. hide just posts to the UI handler, so reportDismiss and
     * onDismissed run on that thread without waiting for the fade-out.
     */
    public void dismissAsync() {
        new Thread() {
            @Override
            public void run() {
                dismiss();
            }
        }.start();
    }

    protected void dismiss() {
        hide();
        reportDismiss();
        onDismissed();
    }

    protected void onDismissed() {

    }

    /**
     * Reports only when an action name is supplied and the subclass opts in.
     */
    protected void reportDismiss() {
        String actionCancelledToReport = getActionToReportOnDismiss();
        if (actionCancelledToReport != null && shouldReportChatCancelledOnDismissed())
            Util.reportAction(getContext(), actionCancelledToReport);
    }

    protected abstract String getActionToReportOnDismiss();

    public boolean useDirectY() {
        return true;
    }

    /**
     * Each run moves params.x a third of the remaining distance to mDestX, the screen width.
     * Example with width 1080 starting at 0: 360, 600, 760. It stops once within 2 px, or when the
     * update throws IllegalStateException.
     */
    private class TrayAnimationTimerTask extends TimerTask {

        int mDestX;
        int mDestY;

        public TrayAnimationTimerTask() {
            super();

            mDestX = getScreenSize().x;
        }

        @Override
        public void run() {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Integer division truncates toward zero, so each step rounds toward mDestX.
                    params.x = (2 * (params.x - mDestX)) / 3 + mDestX;

                    try {
                        windowManager.updateViewLayout(FloatingViewBase.this, params);
                        if (Math.abs(params.x - mDestX) < 2 && Math.abs(params.y - mDestY) < 2) {
                            TrayAnimationTimerTask.this.cancel();
                            mTrayAnimationTimer.cancel();
                        }
                    } catch (IllegalStateException ex) {
                        TrayAnimationTimerTask.this.cancel();
                        mTrayAnimationTimer.cancel();
                    }
                }
            });
        }
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Runs on the UI handler. isShown is set before addView, so a second show posted meanwhile
     * does nothing. On BadTokenException or SecurityException, which addView throws when the
     * overlay cannot be added, any partly added view is removed, the subclass gets the error, and
     * isShown is cleared so show can be retried.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void show() {
        getUiHandler().post(() -> {
            if (!isShown) {
                isShown = true;
                try {

                    WindowManager.LayoutParams params = getDefaultParams();
                    getWindowManager().addView(this, params);
                    Animation fadeIn = AnimationUtils.loadAnimation(this.getContext(), getAnimationIn());
                    // The fade-in lasts getShowDelay (1000 ms by default); onIsShown runs when it
                    // ends.
                    fadeIn.setDuration(getShowDelay());
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.startAnimation(fadeIn);
                    fadeIn.setAnimationListener(new onAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onIsShown();
                        }
                    });

                } catch (WindowManager.BadTokenException | SecurityException e) {
                    try {
                        getWindowManager().removeView(FloatingViewBase.this);
                    } catch (Throwable ignored) {

                    }
                    handleFloatingWindowPermissionError(e, Util.getAllowOverlaysIntent());
                    isShown = false;
                }
            }
        });
    }

    protected int getAnimationOut() {
        return android.R.anim.fade_out;
    }

    protected int getAnimationIn() {
        return android.R.anim.fade_in;
    }

    protected abstract void handleFloatingWindowPermissionError(Exception e, Intent allowOverlaysIntent);

    protected void onIsShown() {

    }

    /**
     * Runs on the UI handler under hideLock. If the view is already hidden or hiding, the callback
     * runs at once. Otherwise the view is removed from the window manager, isShown is cleared, and
     * onHidden and the callback run only when the fade-out ends.
     */
    public void hide(final Runnable callback) {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (hideLock) {
                    if (!isShown || isHiding) {
                        if (callback != null)
                            callback.run();
                        return;
                    }
                    isHiding = true;
                    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), getAnimationOut());
                    fadeOut.setDuration(getHideDelay());
                    linearLayout.setVisibility(View.GONE);
                    linearLayout.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new onAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isHiding = false;
                            isShown = false;
                            getWindowManager().removeView(FloatingViewBase.this);
                            onHidden();
                            if (callback != null)
                                callback.run();
                        }
                    });
                }
            }
        });
    }

    protected int getHideDelay() {
        return 500;
    }

    protected int getShowDelay() {
        return 1000;
    }

    /**
     * NOT_FOCUSABLE sends key and input-method focus to the window beneath. LAYOUT_NO_LIMITS lets
     * the view be dragged past the screen edges. TURN_SCREEN_ON wakes the screen when the window
     * is shown.
     */
    protected int getFlags() {
        return WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ;
    }

    protected void onHidden() {

    }

    public void hide() {
        hide(null);
    }

    /**
     * WRAP_CONTENT by default, which makes the centring offset in getNewParams -1.
     */
    protected int getWidthPx() {
        return LayoutParams.WRAP_CONTENT;
    }

    protected int getHeightPixels() {
        return LayoutParams.WRAP_CONTENT;
    }

    /**
     * 50 percent, so the view is horizontally centred by default.
     */
    protected int getXPosition() {
        return 50;
    }

    protected boolean arePositionsPercentages() {
        return true;
    }

    protected int getYPosition() {
        return dpToPixels(getYDp());
    }

    protected abstract int getYDp();

    protected boolean callInitInConstructor() {
        return true;
    }

    /**
     * Adapter with empty start and repeat methods, so the anonymous listeners only implement
     * onAnimationEnd.
     */
    private static abstract class onAnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        public abstract void onAnimationEnd(Animation animation);

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


}
