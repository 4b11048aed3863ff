/*
 * Draws a circular countdown: a filled background disc, a stroked arc whose sweep grows clockwise
 * from the three o'clock position, a unit caption at the centre and a seconds value below it.
 * startAnim drives the arc through a Handler that adds 3° per step and reposts itself until the
 * sweep reaches 360°, then stopAnim notifies the OnFinishAnimListener and clears pending
 * callbacks. setProgressNotInUiThread sets the sweep directly instead. Each frame onDraw repaints
 * from mSweepAngle and mProcessTime.
 */
package com.welvalix.work.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welvalix.work.R;

public class CostomCircleCountDown extends View {
    //圆的外接矩形
    private     RectF   mRectF;
    // 圆的画笔
    private Paint mPaint;

    private OnFinishAnimListener onFinishAnimListener;

    private float mSweepAngle;

    /**
     * Drawn as the seconds value; it stays 0, shown as 0s, until the first animation step.
     */
    private int mProcessTime = 0;


    private final int DEFAULT_PROCESS_WIDTH = 10;
    private final int DEFAULT_PROCESS_COLOR = Color.BLACK;
    private final int DEFAULT_CIRCLE_BG = Color.WHITE;
    private final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private final int DEFAULT_TEXT_SIZE = 30;
    private final int DEFAULT_MAX_TIME = 5;

    /**
     * 进度的颜色
     */
    private int mProcessColor;
    /**
     * 动画的Handler
     */
    private Handler mHandler;
    /**
     * 最大的时间
     */
    private int mMaxTime;
    /**
     *圆的背景
     */
    private int mCircleBgColor;

    /**
     * 进度条的宽度
     */
    private float mProcessWidth;
    /**
     * 字的颜色
     */
    private int mTextColor;
    /**
     * 字的大小
     */
    private float mTextSize;
    /**
     * 字的题字
     */
    private String mTextValue;
    /**
     * The styling fields keep their Java default of 0 here, and mMaxTime stays 0 until setmMaxTime
     * is called, which startAnim needs above 0.
     */
    public CostomCircleCountDown(Context context) {
        super(context);
        init();
    }

    public CostomCircleCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta  = context.obtainStyledAttributes(attrs, R.styleable.CostomCircleCountDown);
        mProcessColor = ta.getColor(R.styleable.CostomCircleCountDown_ccdArcColor, DEFAULT_PROCESS_COLOR);
        mCircleBgColor = ta.getColor(R.styleable.CostomCircleCountDown_ccdCircleBg,DEFAULT_CIRCLE_BG);
        mProcessWidth = ta.getDimension(R.styleable.CostomCircleCountDown_ccdArcWidth, DEFAULT_PROCESS_WIDTH);
        mTextColor = ta.getColor(R.styleable.CostomCircleCountDown_ccdTextColor,DEFAULT_TEXT_COLOR);
        mTextSize = ta.getDimension(R.styleable.CostomCircleCountDown_ccdTextSize,DEFAULT_TEXT_SIZE);
        mTextValue = ta.getString(R.styleable.CostomCircleCountDown_ccdUnitText);
        mMaxTime = ta.getInteger(R.styleable.CostomCircleCountDown_ccdTime,DEFAULT_MAX_TIME);
        init();
    }

    public void setOnFinishAnimListener(OnFinishAnimListener onFinishAnimListener){
        this.onFinishAnimListener = onFinishAnimListener;
    }

    private void init(){
        mPaint = new Paint();
        mRectF = new RectF();
        mPaint.setAntiAlias(true); //去除锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // Recomputed every frame, so size changes need no extra step; the order below paints
            // disc, then arc, then text on top.
            setReftF(width, height);
            drawCircleBg(canvas);
            drawCircleStroke(canvas);
            drawText(canvas, width, height);
    }

    private void setReftF(int width, int height){
        //外接矩形样式
        mRectF.left = mProcessWidth / 2;
        mRectF.top = mProcessWidth / 2;
        mRectF.right = width - mProcessWidth / 2;
        mRectF.bottom = height - mProcessWidth / 2;
    }

    private void drawCircleBg(Canvas canvas){
        //背景的圈
        mPaint.setColor(mCircleBgColor);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mRectF,0, 360,false,mPaint);
    }

    private void drawCircleStroke(Canvas canvas){
        //颜色改变的圈
        mPaint.setColor(mProcessColor);
        mPaint.setStrokeWidth(mProcessWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mRectF,0, mSweepAngle,false,mPaint);
    }

    private void drawText( Canvas canvas,int width, int height){
        drawUnitText(canvas, width, height);
        drawValueText(canvas, width, height);
    }

    private void drawValueText( Canvas canvas,int width, int height){
        //内部的文字样式 居中 通过宽和高来画
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        String value = mProcessTime + "s";
        // The same string is measured twice, so textUnitWidth equals textWidth and the baseline
        // sits below the centre by the value's own width, under the unit caption whose baseline is
        // the centre.
        int textWidth = (int) mPaint.measureText(value, 0, value.length());
        int textUnitWidth = (int) mPaint.measureText(value, 0, value.length());
        canvas.drawText(value, width / 2 - textWidth / 2, height /2 + textUnitWidth, mPaint);
    }

    private void drawUnitText( Canvas canvas,int width, int height){
        if (!TextUtils.isEmpty(mTextValue)) {
            mPaint.setTextSize(mTextSize);
            mPaint.setColor(mTextColor);
            mPaint.setStyle(Paint.Style.FILL);
            int textWidth = (int) mPaint.measureText(mTextValue, 0, mTextValue.length());
            canvas.drawText(mTextValue, width / 2 - textWidth / 2, height / 2, mPaint);
        }
    }

    /**
     * 开始动画
     */
    public void startAnim(){
        // mHandler is never cleared, so only the first call starts an animation; later calls, even
        // after stopAnim, do nothing.
        if (mHandler == null) {
            mHandler = new Handler();
            // Integer math: with mMaxTime 5, 5000 / 360 is 13, times 3 gives 39 ms per 3° step, so
            // the 120 steps take about 4.7 s.
            int time = mMaxTime * 1000 / 360 *3;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stopping needs mSweepAngle to land exactly on 360, which holds when it
                    // starts at a multiple of 3 below 360.
                    mSweepAngle += 3;
                    //提示界面发生了改变(draw())
                    postInvalidate();
                    // The cast applies to mSweepAngle before the integer division; with mMaxTime 5
                    // the divisor is 72, so 3° shows 6, 72° shows 5 and 360° shows 1.
                    mProcessTime = mMaxTime - (int) mSweepAngle / (360/mMaxTime)+1;
                    //如果结束条件成立没有,如果没有,继续消息延迟的发送
                    if (mSweepAngle == 360) {
                        //移除消息
                        stopAnim();
                    } else {
                        mHandler.postDelayed(this, time);
                    }
                }
            }, time);
        }
    }

    /**
     * 设置秒数
     * @param time
     */
    public void setmMaxTime(int time) {
        // The value shown starts one above mMaxTime, so passing 6 stores 5 and the first step
        // reads 6; anything 1 or below stores 1.
        if (time > 1) {
            mMaxTime = time - 1;
        } else {
            mMaxTime = 1;
        }
    }

    /**
     *  结束动画
     */
    public void stopAnim(){
        if(onFinishAnimListener!=null){
            onFinishAnimListener.onFinish();
        }
        cancleHandler();
    }

    public void cancleHandler() {
        // Nothing to remove if startAnim was never called.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 非ui线程设置progress
     * @param pro
     */
    public void setProgressNotInUiThread( int pro) {
        // With mMaxTime 5, each pro step adds 72° and pro 5 gives 360°.
        this.mSweepAngle = pro * 360f / mMaxTime;
        this.postInvalidate();
    }

    /**
     * 监听结束后的事件
     */
    public interface OnFinishAnimListener{
        void onFinish();
    }
}
