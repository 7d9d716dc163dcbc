/*
 * Draws an animated ring chart. setData turns the values into whole-degree slice angles and one
 * stroke paint per slice, then restarts an ObjectAnimator that sweeps the progress property from 0
 * to 1 over 800 ms. Each setProgress call stores the fraction and invalidates, so onDraw redraws
 * every arc scaled by it, starting at the top (270 degrees) and going clockwise. Ring geometry
 * comes from onMeasure through initRectF, or from onDraw if oval is still null. drawInfo places
 * each percentage label and keeps the last label's quadrant and y in fields, so the next label can
 * be shifted away from it.
 */
package com.fenlanor.openui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * 自定义view之圆环图
 */

public class AnnularChartView2 extends View {

    /**
     * Slice colours, reused in turn through index modulo length when there are more slices than
     * colours.
     */
    private static final int[] DEFAULT_COLOR = {0xFF82B8FF, 0xFFFF7F78, 0xFFFFAE72, 0xFF74D1B1, 0xFFC38AFC};

    private Paint[] paints;
    private Paint mTextPaint;
    /**
     * Square bounds of the arc path, a circle of radius innerRadius around the centre; the stroke
     * is centred on this path.
     */
    private RectF oval;

    /**
     * 总数值
     */
    private float total;

    /**
     * 对应的数值，用于统计
     */
    private int[] datas;

    /**
     * 用于动画
     */
    private float progress;

    /**
     * 每一个数据块显示的颜色
     */
    private int[] colors = DEFAULT_COLOR;

    /**
     * 对应数据块的标签
     */
    private String[] dataTags;

    /**
     * 角度
     */
    private int[] angles;

    /**
     * 圆心x坐标
     */
    private int centerX;

    /**
     * 圆心y坐标
     */
    private int centerY;

    /**
     * 是否画标签连接线
     */
    private boolean tagLine;

    /**
     * 字体的大小
     */
    private float textSize = 9.0f;

    /**
     * 内部圆半径
     */
    private int innerRadius;

    /**
     * 圆的宽度
     */
    private int ringWidth;

    private ObjectAnimator animator;

    public AnnularChartView2(Context context) {
        this(context, null);
    }

    public AnnularChartView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnularChartView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    /**
     * 初始化动画效果
     */
    private void initAnimator() {
        progress = 0;
        // Overrides the 9.0f field default with 11sp in pixels; initPaints copies this into
        // mTextPaint.
        textSize = sp2px(11.0f);
        // The property name makes the animator call setProgress on every frame, which triggers a
        // redraw.
        animator = ObjectAnimator.ofFloat(this, "progress", 0f, 1.0f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * 初始化一些绘画信息
     */
    private void initPaints() {

        //将数据格式化
        if (datas == null) {
            angles = null;
        } else {
            total = 0;
            // Negative values are summed too, so only a negative total skips the chart.
            for (float data : datas) {
                total += data;
            }
            if (total < 0) {
                angles = null;
            } else {
                if (total != 0) {
                    angles = new int[datas.length];
                    int sumAngle = 0;
                    // Every slice except the last gets its rounded share of 360, at least 1
                    // degree, and the last takes the rest. Example: data {1,998,1} gives 0.36
                    // raised to 1, then 359.28 rounded to 359, then 360-360 = 0.
                    for (int i = 0; i < datas.length; i++) {
                        if (i == datas.length - 1) {
                            angles[i] = 360 - sumAngle;
                            Log.v("setData length", "" + angles[i]);

                        } else {
                            float p = (float) datas[i] / total * 360.0f;
                            if (p < 1) {
                                p = 1;
                                angles[i] = Math.round(p);
                            } else {
                                angles[i] = Math.round(p);
                            }
                            sumAngle += angles[i];
                            Log.v("setData", "" + angles[i]);
                        }
                    }
                } else {
                    // All values are zero, so each slice gets an equal share and total becomes the
                    // count, making each label read 0.00%. Example: four zeros give 90 degrees
                    // each.
                    total = datas.length;
                    angles = new int[datas.length];

                    for (int i = 0; i < datas.length; i++) {
                        float p = 1.0f / total * 360.0f;
                        angles[i] = Math.round(p);
                    }
                }
            }
        }

        // Without angles no paints are built, and onDraw draws the grey ring instead.
        if (angles != null) {
            paints = new Paint[angles.length];
            mTextPaint = new Paint();
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setStrokeWidth(2);
            mTextPaint.setTextSize(textSize);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setAntiAlias(true);
            for (int i = 0; i < angles.length; i++) {
                Log.v("angles", "" + angles[i]);
                Paint paint = new Paint();
                paint.setColor(colors[i % colors.length]);
                paint.setStyle(Paint.Style.STROKE);
                // onDraw replaces this width with ringWidth before each arc.
                paint.setStrokeWidth(1);
                paint.setAntiAlias(true);
                paints[i] = paint;
            }
        }

        // Every data change restarts the sweep from 0.
        animStart();
    }

    /**
     * 基于当前view测量的大小，初始化其中的rectF
     *
     * @param w 宽
     * @param h 高
     */
    private void initRectF(int w, int h) {
        // With no size yet, oval stays null and onDraw tries again.
        if (w == 0 && h == 0) {
            return;
        }

        centerX = w / 2;
        centerY = h / 2;

        // Sizes follow half of the shorter side: the inner radius is half of it and the ring width
        // a fifth. Example: 400x600 gives centerX 200, innerRadius 100, ringWidth 40, so the ring
        // covers radii 80 to 120.
        if (w <= h) {
            innerRadius = (int) ((float) centerX / 20 * 10);
            ringWidth = (int) (((float) centerX / 10) * 2);
        } else {
            innerRadius = (int) ((float) centerY / 20 * 10);
            ringWidth = (int) (((float) centerY / 10) * 2);
        }

        oval = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
    }


    /**
     * 重新开始执行动画
     */
    public void animStart() {
        // Cancelling first makes start begin again from 0 instead of continuing.
        if (animator.isStarted()) {
            animator.cancel();
        }

        animator.start();
    }

    /**
     * 用于动画更新数据的方法
     *
     * @param progress 进度
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 用于动画更新数据所获得的进度
     *
     * @return 开始位置0---结束位置1
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 用于设置对应数据块的颜色
     *
     * @param colors 颜色数组
     */
    public void setColors(int[] colors) {
        // The array is used as given; new colours reach the paints only when initPaints next runs,
        // on the next setData.
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(Integer[] colors) {
        if (colors != null) {
            int length = colors.length;
            // Copies into a new primitive array; unboxing a null element throws.
            this.colors = new int[length];
            for (int i = 0; i < length; i++) {
                this.colors[i] = colors[i];
            }
        } else {
            this.colors = null;
        }
    }

    /**
     * 用于设置对应的数据块信息
     *
     * @param datas 每一个数据块的大小
     */
    public void setData(int[] datas) {
        this.datas = datas;
        initPaints();
    }

    public void setData(Integer[] datas) {
        if (datas != null) {
            int length = datas.length;
            this.datas = new int[length];
            for (int i = 0; i < length; i++) {
                this.datas[i] = datas[i];
            }
        } else {
            this.datas = null;
        }
        initPaints();
    }

    /**
     * 设置动画
     *
     * @param animator 动画
     */
    public void setAnimator(ObjectAnimator animator) {
        // animStart uses whichever animator is set here on the next setData.
        this.animator = animator;
    }

    /**
     * 用于设置对应的数据块的标题
     *
     * @param dataTags 标题数组
     */
    public void setDataTags(String[] dataTags) {
        this.dataTags = dataTags;
    }

    public String[] getDataTags() {
        return dataTags;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (oval == null) {
            initRectF(getWidth(), getHeight());
        }

        int count = angles == null ? 0 : angles.length;

        if (count > 1) {
            // tempAngle adds up the animated sweeps of the earlier slices, so during the sweep
            // each slice starts where the shrunken previous one ends; being an int, each +=
            // truncates the float product.
            int tempAngle = 0;
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    tempAngle += angles[i - 1] * progress;
                }
                paints[i].setStrokeWidth(ringWidth);

                if (angles[i] > 0) {
                    // One extra degree covers gaps left by whole-degree starts; a zero-degree
                    // slice draws no arc but still gets a label.
                    canvas.drawArc(oval, 270 + tempAngle, (angles[i] + 1) * progress, false, paints[i]);
                }
                drawInfo(canvas, tempAngle, i);
            }
        } else if (count == 1) {
            paints[0].setStrokeWidth(ringWidth);
            // A single slice sweeps its full 360 degrees from one degree before the top.
            canvas.drawArc(oval, 269, angles[0] * progress, false, paints[0]);
            drawInfo(canvas, 0, 0);
        } else {
            // With no data or a negative total, a full grey ring sweeps in.
            Paint paint = new Paint();
            paint.setColor(0xFFA0A0A0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setAntiAlias(true);
            canvas.drawArc(oval, 270, 360 * progress + 1, false, paint);
        }
    }

    /**
     * Previous label's quadrant (1 to 4) and position, kept across drawInfo calls and across
     * frames; the i != 0 checks ignore them for the first slice.
     */
    int lastTag = 0, lastPointX, lastPointY;

    private void drawInfo(Canvas canvas, int startAngle, int i) {
        if (dataTags == null || i >= dataTags.length || TextUtils.isEmpty(dataTags[i])) {
            return;
        }
        // The label anchors at the slice's middle angle, clockwise from the top, on radius
        // innerRadius plus two thirds of the ring width. Example: innerRadius 100, ringWidth 40
        // gives lineA 100 + 13 * 2 = 126.
        int aa = startAngle + angles[i] / 2;
        int lineA = innerRadius + ringWidth / 3 * 2;

        int len = datas.length;
        // Example: datas[i] 25 and total 200 give the text tag plus 12.50%.
        float value = (datas[i] * 100) / total;// (datas[i]/total) *100;
        String.format("%.2f", value);
        String temp = dataTags[i] + String.format("%.2f", value) + "%";
        // sin for x and minus cos for y turn a clockwise-from-top angle into screen coordinates,
        // where y grows downward.
        int moveX = centerX + (int) (lineA * Math.sin(Math.PI * aa / 180));
        int moveY = centerY - (int) (lineA * Math.cos(Math.PI * aa / 180));
        // 按所在象限调整标签位置，避免与上一个标签重叠
        if (aa <= 90) {
            // Top-right labels are lifted len-2 lines; after another top-right label they move
            // down a line at a time, at most len-2 times, until below it, then one more line down
            // and right if still closer than a line.
            moveY = (int) (moveY - textSize * (len - 2));
            if (i != 0 && lastTag == 1) {
                int temp2 = 0;
                while (temp2 < (len - 2) && moveY < lastPointY) {
                    moveY += textSize;
                    temp2++;
                }
                if ((moveY - lastPointY) < textSize) {
                    moveY += textSize;
                    moveX += textSize;
                }
            }
            lastTag = 1;
        } else if (aa <= 180) {
            moveY = (int) (moveY + textSize);
            if (i != 0 && lastTag == 2) {
                int temp1 = 0;
                while (temp1 < (len - 2) && moveY < lastPointY) {
                    moveY += textSize;
                    temp1++;
                }
                if ((moveY - lastPointY) < textSize) {
                    moveX -= textSize;
                    moveY += textSize;
                }
            }
            lastTag = 2;
        } else if (aa < 270) {
            // Left-half labels shift left by their measured width so the text ends at the anchor.
            moveX -= getTextWidth(mTextPaint, temp);
            moveY = (int) (moveY + textSize * (len - 3));
            if (i != 0 && lastTag == 3) {
                int temp2 = 0;
                // After another bottom-left label, this one moves up until above it.
                while (temp2 < (len - 2) && lastPointY < moveY) {
                    moveY -= textSize;
                    temp2++;
                }
                if ((lastPointY - moveY) < textSize) {
                    moveX -= textSize;
                    moveY -= textSize;
                }
            }
            lastTag = 3;
        } else {
            moveX -= getTextWidth(mTextPaint, temp);
            if (i != 0 && lastTag == 4) {
                int temp2 = 0;
                while (temp2 < (len - 2) && lastPointY < moveY) {
                    moveY -= textSize;
                    temp2++;
                }
                if ((lastPointY - moveY) < textSize) {
                    moveY -= textSize;
                    moveX -= textSize;
                }
            }
            lastTag = 4;
        }
        lastPointX = moveX;
        lastPointY = moveY;
        // moveY is the text baseline.
        canvas.drawText(temp, moveX, moveY, mTextPaint);
    }

    private int getTextWidth(Paint paint, String string) {
        return (int) paint.measureText(string);
    }

    public int sp2px(float spValue) {
        // scaledDensity includes the user's font-size setting; adding 0.5 before truncating rounds
        // to the nearest pixel.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is recomputed on every measure pass.
        initRectF(getMeasuredWidth(), getMeasuredHeight());
    }
}
