/*
 * Draws an endless spinner: an arc inside a square, with a filled dot at each end. It runs in two
 * phases. In the first phase the end runs ahead of the start, so the arc grows. In the second the
 * start catches up, so it shrinks. Each onDraw draws the current angles, moves them one step and
 * queues a handler message. That message increments time and calls postInvalidate, so every frame
 * schedules the next. The angles and time are shared by onDraw and the handler. At each phase
 * switch, time goes back to 1 and a new random color is picked.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class LoadingView extends View {

	private int mStrokeWidth = 8;

	/**
	 * Candidate colors for changePaint; the arc and its end dots always share one of them.
	 */
	private int[] COLORS = {0xFF00A331,0xFFF2AF31,0xFF448DEB,0xFFDA403F};
	
	private Paint mPaintBody;
	private Paint mPaintHead;

	private Handler mHandler = new MyHandler();
	
	private RectF mRectF;
	private int mSquareLength;
	private int mRadius;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		changePaint();
		
		startAngle = 0;
		sweepAngle = 10f;
		
		time = 1;
		bPrelude = true;
		
	}
	
	private float startAngle;
    private float sweepAngle;
    private float stopAngle;
    private int accelerate;
    private int time;
    
    private boolean bPrelude;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Geometry is worked out once, on the first draw, and later size changes do not update it.
		if(mRectF == null) {
			// The side is the larger canvas dimension, for example 300 for a 300x200 canvas.
			mSquareLength = (canvas.getWidth() - canvas.getHeight()) > 0 ? canvas.getWidth() : canvas.getHeight();
			// The rect inset by the stroke width on each side has width L - 2s, so L/2 - s is the
			// radius of the arc's centerline, which is where the end dots are placed.
			mRadius = mSquareLength / 2 - mStrokeWidth;
			mRectF = new RectF(mStrokeWidth, mStrokeWidth, mSquareLength - mStrokeWidth, mSquareLength - mStrokeWidth);
		}

		canvas.drawArc(mRectF, startAngle, sweepAngle, false, mPaintBody);
		
		float[] pointStartCoord = getCoordByAngle(startAngle);
		// A dot of radius half the stroke width caps each end of the arc, so the ends look
		// rounded.
		canvas.drawCircle(pointStartCoord[0], pointStartCoord[1], mStrokeWidth / 2, mPaintHead);
		
		float[] pointStopCoord = getCoordByAngle(startAngle + sweepAngle);
		canvas.drawCircle(pointStopCoord[0], pointStopCoord[1], mStrokeWidth / 2, mPaintHead);
		
		if(bPrelude) {
			startAngle += 8f;
			// Integer division makes the end speed up quadratically: time 1 and 2 add 0 degrees,
			// time 3 adds 1, time 10 adds 20.
			accelerate = time*time / 5;
			stopAngle += accelerate;
			sweepAngle = stopAngle - startAngle;
			// This is true once the sweep passes 300 degrees; the sweep is then held at exactly
			// 300 and the arc starts shrinking after a 50 ms pause.
			if(stopAngle - 360 - startAngle > -60) {
				bPrelude = false;
				time = 1;
				stopAngle = startAngle + 360 - 60;
				sweepAngle = stopAngle - startAngle;
				changePaint();
				mHandler.sendEmptyMessageDelayed(0, 50);
				return;
			}
		} else {
			stopAngle += 8f;
			// The start moves 30 - 20/time degrees per frame: 10 at time 1, 20 at time 2, close to
			// 30 later. Since the end moves 8, the arc shrinks by 2 to 22 degrees per frame.
			accelerate = -(20/time) + 30;
			startAngle += accelerate;
			sweepAngle = stopAngle - startAngle;
            // Below 30 degrees the sweep is held at 30, and growth resumes after an 80 ms pause.
            if(stopAngle - startAngle < 30) {
            	bPrelude = true;
            	time = 1;
            	startAngle = stopAngle - 30;
                sweepAngle = stopAngle - startAngle;
                changePaint();
                mHandler.sendEmptyMessageDelayed(0, 80);
                return;
            }
		}

		mHandler.sendEmptyMessageDelayed(0, 15);
	}
	
	private void changePaint() {

        int color = COLORS[new Random().nextInt(COLORS.length)];

		mPaintBody = new Paint();
		mPaintBody.setColor(color);
		mPaintBody.setStyle(Paint.Style.STROKE);
		mPaintBody.setAntiAlias(true);
		mPaintBody.setStrokeWidth(mStrokeWidth);
		mPaintHead = new Paint();
		mPaintHead.setColor(color);
		mPaintHead.setStyle(Paint.Style.FILL);
		mPaintHead.setAntiAlias(true);
		mPaintHead.setStrokeWidth(1);
	}
	
	/**
	 * Maps a Canvas angle (clockwise from 3 o'clock, with y pointing down) to a point on the
	 * centerline circle. Each quadrant folds into 0 to 90 degrees. For example, 135 uses 45 and
	 * gives centre minus cos*r, centre plus sin*r, which is lower left.
	 */
	private float[] getCoordByAngle(float angle) {
		float[] retVal = new float[2];
		angle = angle % 360f;
		if(angle < 90f) {
			retVal[0] = (float) (mSquareLength / 2 + Math.cos(getAngleForTrigonometric(angle)) * mRadius);
			retVal[1] = (float) (mSquareLength / 2 + Math.sin(getAngleForTrigonometric(angle)) * mRadius);
		} else if(angle < 180) {

			retVal[0] = (float) (mSquareLength / 2 - Math.cos(getAngleForTrigonometric(180f - angle)) * mRadius);
			retVal[1] = (float) (mSquareLength / 2 + Math.sin(getAngleForTrigonometric(180f - angle)) * mRadius);
		} else if(angle < 270f) {

			retVal[0] = (float) (mSquareLength / 2 - Math.cos(getAngleForTrigonometric(angle - 180f)) * mRadius);
			retVal[1] = (float) (mSquareLength / 2 - Math.sin(getAngleForTrigonometric(angle - 180f)) * mRadius);
		} else {

			retVal[0] = (float) (mSquareLength / 2 + Math.cos(getAngleForTrigonometric((360f- angle))) * mRadius);
			retVal[1] = (float) (mSquareLength / 2 - Math.sin(getAngleForTrigonometric((360f- angle))) * mRadius);
		}
		return retVal;
	}
	
	private double getAngleForTrigonometric(float angle) {
		return angle * Math.PI / 180;
	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Growing time is what speeds up each phase.
			time ++;
			
			postInvalidate();
		}
	}
}
