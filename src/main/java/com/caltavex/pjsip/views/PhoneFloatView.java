/*
 * A draggable floating call window that mirrors the current SIP call's state and opens the call
 * screen on a tap. On creation it reads the current call from PjsipCore, renders it with setView
 * and snaps to a screen edge. It then registers a CallListener, or, when there is no current call,
 * asks MyWindowManger to remove the "phoneWindow" popup. Each state change re-renders on the main
 * thread. An ended or absent call removes the registered account and removes the window a second
 * later. The static layoutParamsX and layoutParamsY keep the last snapped position, so
 * FileUtils.getCallphoneWindowLayoutParams places the next window there.
 */
package com.caltavex.pjsip.views;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.pjsip.R;
import com.caltavex.pjsip.inter.CallListener;
import sip.SipCall;
import sip.PjsipCore;
import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;
import util.FileUtils;
import com.caltavex.pjsip.windowmanager.MyWindowManger;

public class PhoneFloatView extends LinearLayout {

    /**
     * The same object is passed to MyWindowManger.updateViewLayout for "phoneWindow"; dragging and
     * snapping change it in place.
     */
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * move marks a drag in progress; left and right record the edge the window last snapped to.
     */
    private enum Direction{
        left,right,move
    }

    /** 当前窗口的方向 */
    private Direction mDirection = Direction.right;
    private RelativeLayout rl_phone;
    private ImageView img_phone;
    private TextView tv_phone;
    private Chronometer mChronometer;
    /**
     * Static so the position outlives this view; restoreLocation resets it to the top-left corner
     * (0,0).
     */
    public static int layoutParamsX;
    public static int layoutParamsY;

    public PhoneFloatView(Context context) {
        super(context);
        initView(context);
    }


    public static void restoreLocation(){
        layoutParamsX = 0;
        layoutParamsY = 0;
    }

    /**
     * 初始化悬浮窗
     * @param context
     */
    private void initView(Context context){

        View inflate = View.inflate(context, R.layout.view_phone_float, this);
        rl_phone = inflate.findViewById( R.id.rl_view_phone_float);
        img_phone = inflate.findViewById( R.id.img_view_phone_float);
        tv_phone = inflate.findViewById( R.id.tv_view_phone_float);
        mChronometer = inflate.findViewById(R.id.mChronometer_view_phone_float);


        // Both the account and its current call can be null, so each is checked before use; a null
        // call renders as an ended call.
        SipCall pjSipCall = null;
        if(PjsipCore.getInstance().getResgitAccount() != null && PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall() != null){
            pjSipCall = PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall();
        }

        setView(pjSipCall);

        mLayoutParams = FileUtils.getCallphoneWindowLayoutParams();

        // Snaps the saved x to an edge before the window is shown.
        handleDirection(mLayoutParams.x, mLayoutParams.y);

        setBackGround();

        if(PjsipCore.getInstance().getResgitAccount() != null && PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall() != null){
            // The listener is kept in a field so onDetachedFromWindow can remove the same
            // instance.
            myCallListener = new MyCallListener();
            PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall().addListener(myCallListener);
        }else{
            MyWindowManger.getInstance().removePopWindow("phoneWindow");
        }

    }

    private MyCallListener myCallListener;



    private class MyCallListener implements CallListener {

        @Override
        public void onCallState(final int state) {

            // The call object is read again from PjsipCore on the callback's thread and captured
            // as final for the Runnable; a null result renders the ended layout.
            final SipCall pjSipCall  = PjsipCore.getInstance().getResgitAccount() != null && PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall() != null
                    ? PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall() : null;

            //确保在主线程中运行
            FileUtils.runOnMainThread(new Runnable() {
                @Override public void run() {
                    // Views may only be touched on the main thread; runOnMainThread runs this at
                    // once there and posts it from any other thread.
                    setView(pjSipCall);
                }
            });

        }

    }


    private void setView(SipCall pjSipCall){
        if(pjSipCall != null){
            // State codes 1 and 2 show the waiting label, 3 shows the running timer and 4 ends the
            // call; any other code leaves the view unchanged.
            if(pjSipCall.getCallState() == 1 || pjSipCall.getCallState() == 2){
                img_phone.setBackgroundResource(R.mipmap.phone_green);
                tv_phone.setText("等待接听");
                tv_phone.setTextColor(FileUtils.getColor(R.color.caltavex_green));
                tv_phone.setVisibility(VISIBLE);
                mChronometer.setVisibility(GONE);
            }else if(pjSipCall.getCallState() == 3){
                img_phone.setBackgroundResource(R.mipmap.phone_green);
                tv_phone.setVisibility(GONE);
                mChronometer.setVisibility(VISIBLE);
                // Moves the chronometer base back by getTotalDuration() seconds so the display
                // continues from the call's elapsed time; for example, a duration of 65 starts the
                // display at 01:05.
                mChronometer.setBase( SystemClock.elapsedRealtime()-pjSipCall.getTotalDuration() *1000);
                mChronometer.start();
            }else if(pjSipCall.getCallState() == 4){
                img_phone.setBackgroundResource(R.mipmap.hangup_red);
                tv_phone.setText("通话结束");
                tv_phone.setTextColor( FileUtils.getColor(R.color.caltavex_red));
                tv_phone.setVisibility(VISIBLE);
                mChronometer.setVisibility(GONE);
                mChronometer.stop();
                // The account is removed at once, but the window stays for 1000 ms so the ended
                // label can be seen.
                PjsipCore.getInstance().removeRegistAccount(PjsipCore.getInstance().getResgitAccount());
                FileUtils.getHandler().postDelayed(new Runnable() {
                    @Override public void run() {
                        MyWindowManger.getInstance().removePopWindow("phoneWindow");
                    }
                },1000);

            }
        }else{
            // A missing call is shown and cleaned up exactly like state 4.
            img_phone.setBackgroundResource(R.mipmap.hangup_red);
            tv_phone.setText("通话结束");
            tv_phone.setTextColor( FileUtils.getColor(R.color.caltavex_red));
            tv_phone.setVisibility(VISIBLE);
            mChronometer.setVisibility(GONE);
            mChronometer.stop();
            PjsipCore.getInstance().removeRegistAccount(PjsipCore.getInstance().getResgitAccount());
            FileUtils.getHandler().postDelayed(new Runnable() {
                @Override public void run() {
                    MyWindowManger.getInstance().removePopWindow("phoneWindow");
                }
            },1000);
        }
    }

    private void setBackGround(){
        rl_phone.setBackgroundResource(R.drawable.solid_white_translucent_conner_8);
    }

    private void handleDirection(int x, int y){

        // Picks the edge nearer to x. Example: on a screen 1080 px wide, x 800 is past 540, so the
        // window goes right, at 1080 minus its measured width minus 5dp; x 300 sends it left, to
        // 5dp.
        if (x > FileUtils.getScreenWidth() / 2) {
            mDirection = Direction.right;
            mLayoutParams.x = FileUtils.getScreenWidth() - getMeasuredWidth() -  FileUtils.dpToPx(5);
        } else {
            mDirection = Direction.left;
            mLayoutParams.x = FileUtils.dpToPx(5);
        }

        // Saved statically so the next window built by getCallphoneWindowLayoutParams opens at
        // this snapped spot.
        layoutParamsX = mLayoutParams.x;
        layoutParamsY = mLayoutParams.y;

    }

    private void startSipActivity(){
        FileUtils.getAppContext()
                .startActivity(new Intent(
                        FileUtils.getAppContext(),
                        PjsipCallMainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        // The floating window is removed once the call screen has been started.
        MyWindowManger.getInstance().removePopWindow("phoneWindow");
    }


    /** 用于触摸滑动显示区域 */
    private int x, y;
    /**
     * startX, startY and startTime record the press so ACTION_UP can tell a tap from a drag; x and
     * y hold the previous raw position for the per-move deltas.
     */
    private int startX, startY;
    private long startTime;

    /**
     * 处理触摸事件
     * @param event 参数
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                int nowY = (int) event.getRawY();
                // Moves by the delta since the last event, not since the press, so the window
                // follows the finger even after a clamp.
                int movedX = nowX - x;
                int movedY = nowY - y;
                x = nowX;
                y = nowY;
                mLayoutParams.x = mLayoutParams.x + movedX;
                mLayoutParams.y = mLayoutParams.y + movedY;

                // 更新悬浮窗控件布局
                if(mLayoutParams.x < 0){
                    // Only the left and top edges are clamped, at 0; no upper bound is applied
                    // here.
                    mLayoutParams.x = 0;
                }
                if(mLayoutParams.y < 0){
                    mLayoutParams.y = 0;
                }

                // The first move switches to move mode; later moves skip this block.
                if (mDirection != Direction.move) {
                    mDirection = Direction.move;
                    setBackGround();
                }

                MyWindowManger.getInstance().updateViewLayout("phoneWindow", mLayoutParams);
                break;
            case MotionEvent.ACTION_UP:
                int lastX = (int) event.getRawX();
                int lastY = (int) event.getRawY();

                // The edge is chosen from the finger's raw position, not from the window's x.
                handleDirection(lastX,lastY);
                setBackGround();
                MyWindowManger.getInstance().updateViewLayout("phoneWindow", mLayoutParams);

                // A tap is a press shorter than 500 ms that moved less than 30 px on both axes.
                // For example, down at (100,200) and up at (120,215) after 300 ms opens the call
                // screen.
                if(System.currentTimeMillis() - startTime < 500){
                    if(Math.abs(lastX - startX) < 30 && Math.abs(lastY - startY) < 30){
                        //调起sip主界面
                        startSipActivity();
                    }
                }

                break;
        }

        // Returning true keeps this view receiving the MOVE and UP events of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the listener from whichever call is current at detach time, then drops the
        // reference.
        if(PjsipCore.getInstance().getResgitAccount() != null && PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall() != null){
            PjsipCore.getInstance().getResgitAccount().getCurrentPJSipCall().removeListener(myCallListener);
        }

        myCallListener = null;

    }
}
