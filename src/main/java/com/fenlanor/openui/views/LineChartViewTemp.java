/*
 * Draws a multi-series line chart onto the canvas, with an X/Y frame, grid lines, tick labels and
 * unit captions. setLineChartData finds the shared maximum. setYData turns that maximum into
 * evenly spaced Y labels and measures their text. changeData then derives the plot size, grid
 * spacing and origin from those measurements and the view size, and onLayout repeats this whenever
 * the bounds change. onDraw paints the X axis and grid, then the Y labels, then each series as a
 * polyline with optional dots and an optional label for its final value, all read from the shared
 * origin, interval and maxValue fields.
 */
package com.fenlanor.openui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.beans.LineDoubleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChartViewTemp extends View {

    /**
     * 坐标轴画笔
     */
    private Paint paintXY;
    /**
     * 坐标轴刻度值画笔
     */
    private Paint paintXYText;
    /**
     * 坐标轴虚线画笔
     */
    private Paint paintXDottedLine;
    /**
     * 线条画笔
     */
    private Paint paintLine;

    /**
     * 点画笔
     */
    private Paint paintPoint;

    /**
     * 绘制XY轴的原点
     */
    private int originX;// 绘制XY轴的原点
    /**
     * originY is the pixel row of the X axis; plotted values rise from it, so a larger value gives
     * a smaller y.
     */
    private int originY;// 绘制XY轴的原点

    /**
     * X轴间隔
     */
    private int intervalX = 100;// x轴间隔
    /**
     * Y轴间隔
     */
    private int intervalY = 100;// y轴间隔

    /**
     * 坐标轴刻度值
     */
    private List<String> xValues = new ArrayList<>();
    /**
     * After setYData this holds lableCountY + 1 labels: index 0 for the axis and the last for
     * maxValue. drawY reads every index up to lableCountY.
     */
    private List<String> yValues = new ArrayList<>();

    /**
     * 字体大小
     */
    private int xyTextSize = 10;
    /**
     * 上下padding
     */
    private int padding = 10;
    private int paddingLeft = 10;// 左边padding
    private int paddingRight = 10;// 右边padding

    /**
     * 坐标刻度线高度
     */
    private int scaleHeight = 10;// 坐标刻度线高度
    /**
     * 坐标刻度值距坐标轴的间距
     */
    private int textToXYAxisGap = 20;// 坐标刻度值距坐标轴的间距
    /**
     * y轴分为多少个段
     */
    private int lableCountY = 10; // 坐标轴Y等分个数
    /**
     * y轴刻度值Text的宽度
     */
    private int textWidth = 0;
    /**
     * 坐标轴刻度值文字和坐标轴单位的高度
     */
    private int textHeight = 0;
    private int topY = 0;// 顶部留白
    /**
     * 点的半径
     */
    private int smallCircleR = 4;// 点的半径

    /**
     * Divisor applied to the Y labels, with unitY appended; setYData resets it to 1 and clears
     * unitY when the maximum does not exceed it.
     */
    private int ratioY = 1;// y轴数据比例

    /**
     * X轴和Y轴的绘制长度
     */
    private int mWidth;
    /**
     * The top grid line sits intervalY * lableCountY above originY, which can fall short of
     * mHeight because the interval uses integer division.
     */
    private int mHeight;

    /**
     * Suffix for the Y labels; when it equals "%", setLineChartData fixes the scale maximum at 50
     * instead of using the data.
     */
    private String unitY = "";

    /**
     * y轴单位和X轴单位
     */
    private String textUnitY = "次数";
    private String textUnitX = "时间";

    /**
     * When set, this also shifts the last-value label right by the dot radius so the text clears
     * the dot.
     */
    private boolean drawPoint;
    private boolean drawLastValue;

    /**
     * Series to plot; each supplies a colour string for Color.parseColor and its values, one per X
     * slot.
     */
    private List<LineDoubleData> lineChartData;
    /**
     * Baselines of the last-value labels drawn in the current frame, used to keep later
     * labels apart.
     */
    private List<Double> lastValueY = new ArrayList<>();
    /**
     * 当前绘制数据最大值Y
     */
    private double maxValue;
    private Context mContext;

    public LineChartViewTemp(Context context) {
        this(context, null);
    }

    public LineChartViewTemp(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartViewTemp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // Must run before initPaint, which copies xyTextSize into the paints' text sizes.
        initDP();
        initPaint();
    }

    private void initDP() {
        xyTextSize = sp2px(10);
        scaleHeight = dp2px(10);
        textToXYAxisGap = dp2px(2);
        lableCountY = 8;
        padding = dp2px(10);
        paddingLeft = dp2px(10);
        paddingRight = dp2px(10);
        topY = dp2px(2);
        smallCircleR = dp2px(5);
    }

    private void initPaint() {
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.parseColor("#FF9E47"));
        paintLine.setStrokeWidth(2);
        paintLine.setStyle(Paint.Style.STROKE);

        paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setAntiAlias(true);
        // Integer arithmetic divides first, so an xyTextSize of 28 gives 28 / 5 * 4 = 20, not
        // 22.4. drawLastValue also uses this size as the minimum gap between labels.
        paintPoint.setTextSize(xyTextSize / 5 * 4);
        paintPoint.setColor(Color.parseColor("#FF9E47"));

        paintXYText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXYText.setColor(Color.WHITE);
        paintXYText.setTextSize(xyTextSize);
        paintXYText.setStyle(Paint.Style.STROKE);

        paintXY = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXY.setColor(Color.parseColor("#979797"));
        paintXY.setTextSize(xyTextSize);
        paintXY.setStyle(Paint.Style.STROKE);

        paintXDottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXDottedLine.setColor(Color.parseColor("#63979797"));
        paintXDottedLine.setTextSize(xyTextSize);
        paintXDottedLine.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a change of bounds alters the plot geometry here; data changes recompute it
        // themselves in setLineChartData.
        if (changed) {
            changeData();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawX(canvas);
        drawY(canvas);
        // Cleared before the series are drawn, so label spacing only compares the labels of this
        // frame.
        lastValueY.clear();
        drawLines(canvas);
    }

    private void changeData() {
        // 重新计算x轴和y轴的长度、间隔及原点
        mWidth = getWidth() - paddingLeft - paddingRight - textWidth - textToXYAxisGap - scaleHeight - textHeight * textUnitX.length();
        mHeight = getHeight() - padding * 2 - topY - textHeight * 2 - textToXYAxisGap - scaleHeight;
        // n labels use n + 1 slots: with mWidth 900 and 8 labels, intervalX is 100 and points fall
        // at originX + 100 through originX + 800. xValues must already be set, since setXValues
        // alone does not recompute this.
        intervalX = mWidth / (xValues.size() + 1);
        // Splits the height into lableCountY grid bands plus one spare band above the top line.
        intervalY = mHeight / (lableCountY + 1);
        originX = textWidth + scaleHeight + textToXYAxisGap;
        // Leaves padding, topY and two text heights above the plot, which is room for the Y unit
        // caption drawn one textHeight above the top.
        originY = mHeight + padding + topY + textHeight * 2;

        LogUtil.e("lineview", "mWidth: " + mWidth + "   mHeigh: " + mHeight +
                "   intervalX: " + intervalX + "   intervalY: " + intervalY +
                "   originX: " + originX + "   originY: " + originY);

        lastValueY.clear();
    }

    /**
     * 绘制X轴及横向虚线
     *
     * @param canvas
     */
    private void drawX(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + mWidth, originY, paintXY);
        // 画x轴坐标
        for (int i = 0; i < xValues.size(); i++) {
            // Ticks at slots 1 to n-1 hang below the axis, while the labels centre on slots 1 to
            // n; the end mark at slot n is drawn upward after the loop.
            if (i != 0) {
                // - 坐标刻度
                canvas.drawLine(originX + i * intervalX, originY, originX + i * intervalX,
                        originY + scaleHeight, paintXY);
            }

            // - 坐标刻度值
            canvas.drawText(xValues.get(i), originX + (i + 1) * intervalX
                            - getTextWidth(paintXY, xValues.get(i)) / 2,
                    originY + textToXYAxisGap + textHeight + scaleHeight, paintXYText);
        }
        // 最后画一条末端刻度线
        canvas.drawLine(originX + xValues.size() * intervalX, originY, originX + xValues.size() * intervalX,
                originY - scaleHeight, paintXY);

        // 逐个往上绘制横向虚线
        for (int i = 0; i < lableCountY; i++) {
            // 虚线
            canvas.drawLine(originX, originY - intervalY * (i + 1), originX + mWidth,
                    originY - intervalY * (i + 1), paintXDottedLine);
        }

        // 画X轴单位
        if (!TextUtils.isEmpty(textUnitX)) {
            canvas.drawText(textUnitX, originX + mWidth + textHeight, originY + textHeight / 2, paintXYText);
        }
    }

    private int getTextWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
    }

    private int getTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    /**
     * 绘制y轴数据
     *
     * @param canvas
     */
    private void drawY(Canvas canvas) {
        canvas.save();
        // Runs lableCountY + 1 times, so yValues needs that many entries. Label i sits on grid
        // line i, with its baseline lowered half a text height to centre it.
        for (int i = 0; i < lableCountY + 1; i++) {
            // Y轴刻度数值
            if (yValues.size() > 0 && yValues.get(i) != null) {
                String yLabel = "" + yValues.get(i);
                // Right-aligns each label at paddingLeft + textWidth.
                canvas.drawText(yLabel, paddingLeft + textWidth - getTextWidth(paintXY, yLabel), originY - intervalY * i + textHeight / 2, paintXYText);
            }
        }

        // 画Y轴单位
        if (!TextUtils.isEmpty(textUnitY)) {
            canvas.drawText(textUnitY, originX - textHeight, originY - mHeight - textHeight, paintXYText);
        }

        canvas.restore();
    }

    /**
     * 对y轴的数据进行最大值分割
     *
     * @param maxValue
     */
    private void setYData(double maxValue) {
        yValues.clear();
        // Labels are scaled only when the maximum exceeds the ratio; otherwise both fields are
        // reset for this and later calls. For example, maxValue 5000 with ratioY 1000 and unitY
        // "k" gives 0.0k, 0.625k … 5.0k, while maxValue 800 gives plain 0.0 … 800.0.
        if (maxValue <= ratioY) {
            ratioY = 1;
            unitY = "";
        }
        // Measured here so that changeData, which setLineChartData calls next, can size the
        // margins.
        textHeight = getTextHeight(paintXY, maxValue + "");
        textWidth = getTextWidth(paintXY, maxValue / ratioY + unitY);
        for (int i = 0; i < lableCountY; i++) {
            // 计算每格坐标轴刻度累加值
            double addNumber = (maxValue * i / lableCountY) / ratioY;
            yValues.add(addNumber + unitY);
        }
        // Added separately so the top label equals maxValue exactly.
        yValues.add(maxValue / ratioY + unitY);
    }


    /**
     * 绘制折线
     *
     * @param canvas
     * @param color
     * @param pointData
     */
    private void drawBrokenLine(Canvas canvas, String color, List<Double> pointData) {
        canvas.save();
        paintLine.setColor(Color.parseColor(color));
        Path path = new Path();
        for (int i = 0, size = pointData.size(); i < size; i++) {
            if (i == 0) {// 将path移动到第一个点
                // The y formula maps value / maxValue onto the lableCountY grid bands: with
                // maxValue 80, a value of 40 lands intervalY * 4 above originY. The first point is
                // both moved to and lined to, which adds a zero-length segment.
                path.moveTo(originX + (i + 1) * intervalX, (float) (originY -
                        (pointData.get(i) * 100) / maxValue * (intervalY * lableCountY) / 100));
            }

            // 将第path连接到第下一个点，依次进行从左至右连接折点线
            path.lineTo(originX + (i + 1) * intervalX, (float) (originY -
                    (pointData.get(i) * 100) / maxValue * (intervalY * lableCountY) / 100));
        }

        // 绘制折线
        canvas.drawPath(path, paintLine);

        canvas.restore();
    }

    /**
     * 绘制点
     *
     * @param canvas
     */
    private void drawLinePoint(Canvas canvas, String color, List<Double> pointData) {
        canvas.save();

        paintPoint.setColor(Color.parseColor(color));
        for (int i = 0, size = pointData.size(); i < size; i++) {
            // Uses the same x and y mapping as drawBrokenLine, so the dots sit on the line's
            // vertices.
            canvas.drawCircle(originX + (i + 1) * intervalX, (float) (originY -
                    (pointData.get(i) * 100) / maxValue * (intervalY * lableCountY) / 100), smallCircleR, paintPoint);// 画出每个点
        }

        canvas.restore();
    }

    /**
     * 绘制最后一个value
     *
     * @param canvas
     */
    private void drawLastValue(Canvas canvas, String color, List<Double> pointData) {
        canvas.save();

        paintPoint.setColor(Color.parseColor(color));

        int index = pointData.size() - 1;
        Double value = pointData.get(index);
        double y = originY - (value * 100 / maxValue * (intervalY * lableCountY) / 100);
        // Compares against the labels already placed in this frame, with the text size as the
        // minimum gap.
        if (lastValueY != null && lastValueY.size() > 0) {
            int size = lastValueY.size();
            float vSize = paintPoint.getTextSize();
            for (int i = 0; i < size; i++) {
                // y is recomputed from the value on every pass, so only the comparison with the
                // final entry in lastValueY decides the kept position. With a text size of 20 and
                // an earlier label at 300, a new y of 290 moves up to 277 and a new y of 305 moves
                // down to 323.
                y = originY - (value * 100 / maxValue * (intervalY * lableCountY) / 100);
                if (y <= lastValueY.get(i)) {
                    double gapY = lastValueY.get(i) - y;
                    if (gapY < vSize) {
                        y = y - (vSize - gapY) - 3;
                    }
                } else {
                    double gapY = y - lastValueY.get(i);
                    if (gapY < vSize) {
                        y = y + (vSize - gapY) + 3;
                    }
                }
            }
        }
        // Stores the adjusted baseline so later series in this frame keep clear of it.
        lastValueY.add(y);
        String text = "" + value;
        if (!TextUtils.isEmpty(text)) {
            int smallS = 0;
            if (drawPoint) {
                smallS = smallCircleR;
            }
            // The label starts at the x of the last point, plus the dot radius when dots are
            // drawn.
            canvas.drawText(text, originX + index * intervalX + intervalX + smallS, (float) y, paintPoint);
        }

        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        LogUtil.e("drawLines", "drawPoint: " + drawPoint + "   drawLastValue: " + drawLastValue);
        if (lineChartData != null) {
            // For each series the dots go over the line and the value label goes last, so label
            // spacing follows list order.
            for (int i = 0, size = lineChartData.size(); i < size; i++) {
                drawBrokenLine(canvas, lineChartData.get(i).getColor(), lineChartData.get(i).getPointData());
                if (drawPoint) {
                    drawLinePoint(canvas, lineChartData.get(i).getColor(), lineChartData.get(i).getPointData());
                }
                if (drawLastValue) {
                    drawLastValue(canvas, lineChartData.get(i).getColor(), lineChartData.get(i).getPointData());
                }
            }
        }
    }

    public int sp2px(float dpValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so text follows the user's font scale; adding 0.5 rounds the result,
        // e.g. 10 at a scale of 2.75 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public int dp2px(float dpValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }

    public String getTextUnitY() {
        return textUnitY;
    }

    public void setTextUnitY(String textUnitY) {
        this.textUnitY = textUnitY;
    }

    public String getTextUnitX() {
        return textUnitX;
    }

    public void setTextUnitX(String textUnitX) {
        this.textUnitX = textUnitX;
    }

    public void setUnitY(String unitY) {
        this.unitY = unitY;
    }

    public boolean isDrawLastValue() {
        return drawLastValue;
    }

    public void setDrawLastValue(boolean drawLastValue) {
        this.drawLastValue = drawLastValue;
    }

    /**
     * setYData measures the labels, then changeData lays out the plot, then invalidate redraws;
     * changeData depends on the measurements, so this order is required.
     */
    public void setLineChartData(List<LineDoubleData> chartData) {
        this.lineChartData = chartData;
        maxValue = 0;
        if (TextUtils.equals("%", unitY)) {
            maxValue = 50;
        } else {
            if (chartData != null && chartData.size() > 0) {
                int size = chartData.size();
                for (int i = 0; i < size; i++) {
                    // Collections.max throws NoSuchElementException for an empty series, so each
                    // series needs at least one value.
                    double max = Collections.max(chartData.get(i).getPointData());
                    if (maxValue < max) {
                        maxValue = max;
                    }
                }
            }
        }

        // A zero maximum, from no data or only non-positive values, falls back to 50 to avoid
        // dividing by zero when mapping points.
        if (maxValue == 0) {
            maxValue = 50;
        }

        setYData(maxValue);
        changeData();
        invalidate();
    }

    /**
     * Copies the values into the owned list; a null argument just clears it. Spacing is not
     * recomputed until setLineChartData runs or the bounds change.
     */
    public void setXValues(List<String> xValues) {
        this.xValues.clear();
        if (xValues != null) {
            this.xValues.addAll(xValues);
        }
    }

    /**
     * Takes effect at the next setLineChartData call, where setYData applies it.
     */
    public void setRatioY(int ratioY) {
        this.ratioY = ratioY;
    }
}
