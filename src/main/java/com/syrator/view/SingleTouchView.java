/*
 * Runs a touch-coverage check. Once the view has a size, createRect lays out square cells along
 * all four edges, one at the center, and four staggered chains running out from the center. Each
 * down or move event marks any cell that contains the touch point as passed, and it records the
 * finger path as strokes that onDraw paints over the cells. isPass then checks whether every cell
 * has passed; the first time they all have, mTestPass is set, further touches are ignored and the
 * CallBack is told.
 */
package com.syrator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SingleTouchView extends View {

    private CallBack mCallBack;

    /**
     * A move must shift at least 4 px on x or y from the last recorded point before a new stroke
     * point is stored. Cell hit-testing still uses every move event. For example, from (100,100),
     * a move to (102,103) is not stored, but a move to (104,101) is.
     */
    private float mRecordStep = 4;

    private float mPointX;
    private float mPointY;
    private float mLastPointX;
    private float mLastPointY;

    /**
     * Every stroke, each stored as a list of points. mCurrentLine is the same list object as the
     * last entry, so points added on move show up in mLines.
     */
    private ArrayList<ArrayList<PT>> mLines;
    private ArrayList<PT> mCurrentLine;
    private ArrayList<TestRect> mRects;

    /**
     * Side length of each cell in pixels. setRectWidth accepts 40 to 240.
     */
    private int mRectWidth = 120;
    private int mLineWidth = 1;

    /**
     * Once true, touches are ignored and rebuilt cells start out passed. Nothing in this class
     * sets it back to false.
     */
    private boolean mTestPass = false;

    public SingleTouchView(Context context) {
        this(context, null);
    }

    public SingleTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private int mNormalColor = Color.RED;
    private int mPassColor = Color.GREEN;
    private int mLineColoe = Color.BLACK;
    private Paint mNormalPaint = new Paint();
    private Paint mPassPaint;
    private Paint mLinePaint;

    /**
     * The lists start empty so that onDraw and touch handling work before the first layout. Cells
     * are drawn as outlines, and strokes use a 1 px paint with round caps and joins.
     */
    public SingleTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalPaint.setColor(mNormalColor);
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setStyle(Paint.Style.STROKE);

        mPassPaint = new Paint();
        mPassPaint.setColor(mPassColor);
        mPassPaint.setAntiAlias(true);
        mPassPaint.setStyle(Paint.Style.STROKE);

        mLinePaint = new Paint();
        mLinePaint.setColor(mLineColoe);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mRects = new ArrayList<>();
        mLines = new ArrayList<>();
        mCurrentLine = new ArrayList<>();
    }

    /**
     * Builds a fresh cell list from the current size; call it only when width and height are
     * positive. Example with width 720, height 1280 and cell size 120: the top and bottom rows get
     * 6 cells each, and the side columns cover y = 120 to 1080 with 10 cells each. The center cell
     * spans x 300 to 420 and y 580 to 700, and each diagonal chain adds 4 cells.
     */
    private void createRect() {
        mRects = new ArrayList<>();

        int width = getWidth();
        int height = getHeight();

        // Top and bottom rows, inset by 1 px so that neighboring outlines do not overlap.
        for (int i = 0; i < width; i = i + mRectWidth) {
            TestRect testRect = new TestRect();
            testRect.top = 1;
            testRect.left = i + 1;
            testRect.right = i + mRectWidth - 1;
            testRect.bottom = mRectWidth - 1;
            mRects.add(testRect);

            TestRect testRect1 = new TestRect();
            testRect1.top = height - mRectWidth - 1;
            testRect1.left = i + 1;
            testRect1.right = i + mRectWidth - 1;
            testRect1.bottom = height - 1;

            mRects.add(testRect1);
        }

        // The side columns skip the first and last bands, which the rows already cover.
        for (int i = mRectWidth; i < height - mRectWidth; i = i + mRectWidth) {
            TestRect testRect = new TestRect();
            testRect.top = i - 1;
            testRect.left = 1;
            testRect.right = mRectWidth - 1;
            testRect.bottom = i + mRectWidth - 1;
            mRects.add(testRect);

            TestRect testRect1 = new TestRect();
            testRect1.top = i - 1;
            testRect1.left = width - mRectWidth - 1;
            testRect1.right = width - 1;
            testRect1.bottom = i + mRectWidth - 1;
            mRects.add(testRect1);
        }

        int centerX = width / 2;
        int centerY = height / 2;

        TestRect testRect = new TestRect();
        testRect.top = centerY - mRectWidth / 2;
        testRect.left = centerX - mRectWidth / 2;
        testRect.right = centerX + mRectWidth / 2;
        testRect.bottom = centerY + mRectWidth / 2;
        mRects.add(testRect);

        int createX = centerX;
        int createY;

        int top = centerY - mRectWidth/2;

        // Chain up and to the left of the center. Each cell sits one cell higher and half a cell
        // further left than the one before. Example: top 580 gives cells with bottoms 580, 460,
        // 340 and 220 and right edges 360, 300, 240 and 180, and the loop stops at 100, which is
        // not above 120.
        for (int i = top; i > mRectWidth; i = i - mRectWidth) {
            TestRect testRect1 = new TestRect();
            testRect1.top = i - mRectWidth;
            testRect1.left = createX - mRectWidth;
            testRect1.right = createX;
            testRect1.bottom = i;
            mRects.add(testRect1);
            createX = createX - mRectWidth/2;
        }
        // 以center为基准向上创建

        createX = centerX;
        // Chain up and to the right, starting one cell above the center's top edge and shifting
        // half a cell right per step.
        createY = centerY - mRectWidth / 2 - mRectWidth;

        for (int i = createY; i > 0; i = i - mRectWidth) {
            TestRect testRect1 = new TestRect();
            testRect1.top = i;
            testRect1.left = createX;
            testRect1.right = createX + mRectWidth;
            testRect1.bottom = i + mRectWidth;
            mRects.add(testRect1);

            createX = createX + mRectWidth/2;
        }
        // 以center为基准向下创建

        createX = centerX;
        createY = centerY + mRectWidth / 2;

        // The two downward chains start at the center's bottom edge and stop before the bottom
        // row's band, mirroring left and right.
        for (int i = createY; i < height - mRectWidth; i = i + mRectWidth) {
            TestRect testRect1 = new TestRect();
            testRect1.top = i;
            testRect1.left = createX - mRectWidth;
            testRect1.right = createX;
            testRect1.bottom = i + mRectWidth;
            mRects.add(testRect1);
            createX = createX - mRectWidth/2;
        }

        createX = centerX;
        createY = centerY + mRectWidth / 2;

        for (int i = createY; i < height - mRectWidth; i = i + mRectWidth) {
            TestRect testRect1 = new TestRect();
            testRect1.top = i;
            testRect1.left = createX;
            testRect1.right = createX + mRectWidth;
            testRect1.bottom = i + mRectWidth;
            mRects.add(testRect1);
            createX = createX + mRectWidth/2;
        }

        // Keeps a finished test shown as passed when a resize or a new width rebuilds the cells.
        if (mTestPass) {
            for (TestRect testRect2 : mRects) {
                testRect2.isPass = true;
            }
        }
    }

    /**
     * count stops at the first unpassed cell, so it equals the list size only when every cell has
     * passed. Only the touch handlers call this, and they skip it once mTestPass is set, so a
     * touch completes the test only once.
     */
    private void isPass() {
        int count = 0;
        for (TestRect testRect : mRects) {
            if (!testRect.isPass) {
                break;
            } else {
                count++;
            }
        }

        if (count == mRects.size()) {
            mTestPass = true;
            if (mCallBack != null) {
                mCallBack.onTestCompleted();
            }
        }
    }

    /**
     * Marks every cell that contains the point, so a point on a shared edge passes both
     * neighboring cells.
     */
    private void testRectPass(float x, float y) {
        for (TestRect rect : mRects) {
            if (!rect.isPass && rect.contain(x, y)) {
                rect.isPass = true;
            }
        }
    }

    public int getRectWidth() {
        return mRectWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are drawn first, so the strokes are painted on top of them.
        for (int i = 0; i < mRects.size(); i++) {
            TestRect testRect = mRects.get(i);
            Paint paint = testRect.isPass ? mPassPaint : mNormalPaint;
            canvas.drawRect(testRect.left, testRect.top, testRect.right, testRect.bottom, paint);
        }

        float oldX = 0;
        float oldY = 0;

        for (int i = 0; i < mLines.size(); i++) {
            ArrayList<PT> points = mLines.get(i);

            for (int j = 0; j < points.size(); j++) {
                PT pt = points.get(j);
                // A stroke with a single point has no segment, so it is drawn as a dot.
                if (points.size() == 1) {
                    canvas.drawPoint(pt.mX, pt.mY, mLinePaint);
                } else {
                    // oldX and oldY carry over from the previous stroke, but they are only used
                    // when j > 0, so strokes are never joined to each other.
                    if (j > 0) {
                        canvas.drawLine(oldX, oldY, pt.mX, pt.mY, mLinePaint);
                    }
                    oldX = pt.mX;
                    oldY = pt.mY;
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cell positions depend on getWidth and getHeight, so cells are built only once there is a
        // real size.
        if (w > 0 && h > 0) {
            createRect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mTestPass) {
                    mPointX = event.getX();
                    mPointY = event.getY();
                    mLastPointX = mPointX;
                    mLastPointY = mPointY;

                    // Each press starts a new stroke. The press point also counts as a touch, so a
                    // tap alone can pass a cell.
                    mCurrentLine = new ArrayList<>();
                    mCurrentLine.add(new PT(mPointX, mPointY));
                    mLines.add(mCurrentLine);
                    testRectPass(mPointX, mPointY);
                    isPass();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mTestPass) {
                    mPointX = event.getX();
                    mPointY = event.getY();

                    if (Math.abs(mPointX - mLastPointX) >= mRecordStep || Math.abs(mPointY - mLastPointY) >= mRecordStep) {
                        mCurrentLine.add(new PT(mPointX, mPointY));
                        mLastPointX = mPointX;
                        mLastPointY = mPointY;
                    }

                    testRectPass(mPointX, mPointY);
                    isPass();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture, including after the
        // test passes.
        return true;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setRectWidth(int rectWidth) {
        // Values outside 40 to 240 are ignored, and the current width is kept.
        if (rectWidth < 40 || rectWidth > 240) {
            return;
        }
        mRectWidth = rectWidth;

        // If the view is not laid out yet, onSizeChanged will build the cells later with the new
        // width.
        if (getWidth() > 0 && getHeight() > 0) {
            createRect();
            invalidate();
        }
    }

    /**
     * A cell's bounds in view pixels and whether a touch has passed it.
     */
    class TestRect {
        float top;
        float left;
        float bottom;
        float right;
        boolean isPass;

        /**
         * The bounds are inclusive on every edge.
         */
        public boolean contain(float x, float y) {

            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append(top);
            builder.append(", ");
            builder.append(left);
            builder.append(", ");
            builder.append(right);
            builder.append(", ");
            builder.append(bottom);
            builder.append(", ");
            builder.append(isPass);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * One recorded touch position in a stroke.
     */
    public class PT {

        public float mX;
        public float mY;

        public PT(float x, float y) {
            mX = x;
            mY = y;
        }
    }

    /**
     * Called from isPass while touch events are being handled, when the last cell passes.
     */
    public interface CallBack {
        void onTestCompleted();
    }
}
