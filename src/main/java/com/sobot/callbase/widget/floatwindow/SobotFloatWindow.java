/*
 * Builds overlay windows and keeps them in a static map by tag. A Builder collects the view,
 * position, width and move settings. build() stores a FloatWindowImpl, and get(tag) hands it back
 * for show() and updateX. Positions become pixels once, from the screen metrics at the time of
 * each setter call. Draggable windows put a touch listener on their view that rewrites the
 * window's layout params and pushes them to the WindowManager; move type 3 then animates x to the
 * nearer side. destroy takes the window off both the screen and the map.
 */
package com.sobot.callbase.widget.floatwindow;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 悬浮窗（系统悬浮层，需悬浮窗权限）
 * Float windows over every app (a system overlay: it needs the draw-over-apps permission), kept by
 * tag. Sizes and positions are given as a ratio of the screen width (type 0) or height (type 1).
 * Move types: 1 fixed, 3 dragged and then settling at the nearer side edge, any other dragged
 * freely.
 */
public class SobotFloatWindow {
    /**
     * Selectors for screenSize: a ratio of the width (0) or the height (1); any other value also
     * uses the height.
     */
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    private static final int MOVE_FIXED = 1;
    private static final int MOVE_SLIDE = 3;
    private static final String DEFAULT_TAG = "default_float_window_tag";

    /**
     * Shared by all builders and lookups; a tag maps to at most one window, the first one built
     * under it.
     */
    private static final Map<String, FloatWindowImpl> windows = new ConcurrentHashMap<>();

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    /**
     * Removes the window from the screen and forgets it.
     */
    public static void destroy(String tag) {
        // Removed from the map first, so get(tag) no longer returns the window while it is being
        // taken off the screen.
        FloatWindowImpl window = windows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static Builder with(Context context) {
        // The application context is kept, so a window held in the static map does not keep an
        // activity alive.
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        private final Context context;
        private View view;
        private String tag = DEFAULT_TAG;
        private int x;
        private int y;
        /**
         * Defaults: top-left corner, width wrapping its content, fixed in place, and a 300 ms
         * settle with the animator's default interpolator.
         */
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int moveType = MOVE_FIXED;
        private long moveDuration = 300;
        private TimeInterpolator moveInterpolator;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutId) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setX(int type, float ratio) {
            // Converted to px now, e.g. setX(0, 0.5f) on a 1080 px wide screen gives x = 540.
            x = screenSize(context, type, ratio);
            return this;
        }

        public Builder setY(int type, float ratio) {
            y = screenSize(context, type, ratio);
            return this;
        }

        public Builder setWidth(int type, float ratio) {
            width = screenSize(context, type, ratio);
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /**
         * How the window settles at a side edge after a drag (move type 3).
         */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            moveDuration = duration;
            moveInterpolator = interpolator;
            return this;
        }

        /**
         * The window is a system overlay and so always shows on the desktop as well; every
         * caller asks for that.
         */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        /**
         * Keeps the window under its tag, unless a window with that tag exists already; shown by
         * show().
         */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            // A second build() with an existing tag keeps the old window and drops the new
            // settings; destroy(tag) must come first to replace it.
            if (!windows.containsKey(tag)) {
                windows.put(tag, new FloatWindowImpl(this));
            }
        }
    }

    private static int screenSize(Context context, int type, float ratio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates toward zero, e.g. a height of 1920 × 0.25 gives 480.
        return (int) ((type == WIDTH ? metrics.widthPixels : metrics.heightPixels) * ratio);
    }

    private static class FloatWindowImpl implements IFloatWindow {
        private final Context context;
        private final View view;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final int moveType;
        private final long moveDuration;
        private final TimeInterpolator moveInterpolator;
        /**
         * Whether the view is attached to the WindowManager; this guards against adding it twice
         * and against updating or removing a detached view.
         */
        private boolean added;

        FloatWindowImpl(Builder builder) {
            context = builder.context;
            view = builder.view;
            moveType = builder.moveType;
            moveDuration = builder.moveDuration;
            moveInterpolator = builder.moveInterpolator;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // TYPE_APPLICATION_OVERLAY from Android 8.0 on, where apps can no longer use
            // TYPE_PHONE for overlays.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input goes to the app beneath. No-limits lets the window be
            // dragged partly off the screen.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            // START|TOP makes x and y offsets from the top-left corner, which the drag and slide
            // arithmetic relies on.
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = builder.width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = builder.x;
            params.y = builder.y;
            // Move type 1 gets no touch listener, so the view's own touch handling works as usual.
            if (moveType != MOVE_FIXED) {
                enableDrag();
            }
        }

        @Override
        public void show() {
            // Added only once; later calls just make the view visible again.
            if (!added) {
                windowManager.addView(view, params);
                added = true;
            }
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean isShowing() {
            // A window hidden by making its view invisible counts as not showing, even though it
            // stays attached.
            return added && view.getVisibility() == View.VISIBLE;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public int getX() {
            return params.x;
        }

        @Override
        public void updateX(int type, float ratio) {
            params.x = screenSize(context, type, ratio);
            update();
        }

        void dismiss() {
            if (added) {
                // Immediate removal, so the view is detached before destroy returns.
                windowManager.removeViewImmediate(view);
                added = false;
            }
        }

        private void update() {
            // Before show(), positions are only stored in params; they take effect when the view
            // is added.
            if (added) {
                windowManager.updateViewLayout(view, params);
            }
        }

        /**
         * The window follows the finger; a touch that does not move is a click on the view.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void enableDrag() {
            final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            view.setOnTouchListener(new View.OnTouchListener() {
                private float downX;
                private float downY;
                private int startX;
                private int startY;
                private boolean moved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw screen coordinates, because the view moves under the finger and
                            // view-relative positions would shift with it.
                            downX = event.getRawX();
                            downY = event.getRawY();
                            startX = params.x;
                            startY = params.y;
                            moved = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float dx = event.getRawX() - downX;
                            float dy = event.getRawY() - downY;
                            // Moves within the touch slop are ignored until one passes it; from
                            // then on every move is followed. E.g. with a 24 px slop, a finger at
                            // +30 px gives x = startX + 30.
                            if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                moved = true;
                                params.x = startX + (int) dx;
                                params.y = startY + (int) dy;
                                update();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A touch that never passed the slop is forwarded as a click, because
                            // returning true below consumes every event.
                            if (!moved) {
                                v.performClick();
                            } else if (moveType == MOVE_SLIDE) {
                                slideToEdge();
                            }
                            break;
                        default:
                            break;
                    }
                    // Consuming every event keeps the rest of the gesture coming to this listener.
                    return true;
                }
            });
        }

        private void slideToEdge() {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Settles on the side that holds the view's centre. E.g. screen 1080, width 200: at x
            // 300 the centre is 400 < 540, so end is 0; at x 500 the centre is 600, so end is 880.
            int end = params.x + view.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - view.getWidth();
            ValueAnimator animator = ValueAnimator.ofInt(params.x, end);
            animator.setDuration(moveDuration);
            if (moveInterpolator != null) {
                animator.setInterpolator(moveInterpolator);
            }
            // Each frame writes x and pushes the layout; y stays where the drag ended.
            animator.addUpdateListener(animation -> {
                params.x = (int) animation.getAnimatedValue();
                update();
            });
            animator.start();
        }
    }
}
