/*
 * Draws a line chart of one or more integer series over shared x labels. setLineChartData finds
 * the data maximum (or fixes it at 100 for a "%" unit) and builds the y labels and their text
 * metrics in setYData. changeData then turns the view size and those metrics into the origin, plot
 * size and grid steps, and onLayout repeats it when the bounds change. onDraw draws the x axis,
 * ticks and grid lines, the y labels, then each series as a path with optional dots and an end
 * label. Units, ratio and x labels must be set before setLineChartData, because only it and a
 * bounds change recompute the geometry.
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
import com.fenlanor.openui.beans.LineChartData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChartView2 extends View {
    /**
     * Pixel position where the axes cross, set by changeData; every point, tick and label is
     * placed relative to it.
     */
    private int originX;
    private int originY;
    private int mHeight;
    private int mWidth;
    /**
     * Step between categories and between grid lines; these starting values are replaced in
     * changeData.
     */
    private int intervalX = 80;
    private int intervalY = 100;

    private List<String> xValues = new ArrayList<>();
    private List<String> yValues = new ArrayList<>();

    private int xyTextSize = 15;
    private int padding = 20;
    private int paddingLeft = 10;
    private int paddingRight = 20;
    private int scaleHeight = 10;
    private int textToXYAxisGap = 20;
    /**
     * Number of grid steps on the y axis; yValues holds one more label than this, for zero up to
     * the maximum.
     */
    private int lableCountY = 5;
    /**
     * Set in setYData from the y label text; changeData reserves margins from them, so they must
     * be measured before it runs.
     */
    private int textWidth = 0, textHeight = 0;
    private int topY = 0;
    private int smallCircleR = 4;

    /**
     * Divisor applied to y label values, with unitY appended as a suffix; setYData resets both
     * when the maximum does not exceed the divisor.
     */
    private int ratioY = 1;

    private String unitY = "";
    private String textUnitY = "次数";
    private String textUnitX="时间";

    private Context mContext;

    private Paint paintXY;
    private Paint paintXYText;
    private Paint paintXDottedLine;
    private Paint paintLine;
    private Paint paintPoint;

    private List<LineChartData> lineChartData ;
    /**
     * Value that maps to the top grid line; setLineChartData never leaves it at zero, since the
     * point formulas divide by it.
     */
    private int maxValue;

    /**
     * Baselines of the end-value labels already drawn in the current pass, used to keep later
     * labels from overlapping them.
     */
    private List<Integer> lastValueY = new ArrayList<>();
    private boolean drawPoint;
    private boolean drawLastValue;
    /**
     * With n x values the width is split into n+1 steps: the first point sits one step right of
     * the origin and the last at n steps, leaving one step free at the right. For example, a 300
     * px height minus 56 padding, 6 top, 40 for two text heights, 8 gap and 14 tick gives mHeight
     * 176 and intervalY 176/6 = 29.
     */
    private void changeData() {
        this.mWidth = getWidth() - paddingLeft - paddingRight - textWidth - textToXYAxisGap - scaleHeight-textHeight*textUnitX.length();
        this.mHeight = getHeight() - padding * 2 - topY - textHeight * 2 - textToXYAxisGap - scaleHeight;
        this.intervalX = mWidth / (xValues.size() + 1);
        this.intervalY = mHeight / (lableCountY + 1);
        this.originX = paddingLeft + textWidth + scaleHeight + textToXYAxisGap;
        this.originY = padding + topY +mHeight + textHeight * 2;
        LogUtil.e("lineview", "mWidth: " + mWidth + "   mHeigh: " + mHeight + "   intervalX: " + intervalX + "   intervalY: " + intervalY + "   originX: " + originX + "   originY: " + originY);
        // Stored label positions belong to the old geometry.
        lastValueY.clear();
    }

    public int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 2.75 gives
        // 13.75 + 0.5 = 14.25, so 14.
        return (int) ((dpVal * mContext.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public int sp2px(float spVal) {
        return (int) (((spVal * mContext.getResources().getDisplayMetrics().scaledDensity) + 0.5f));
    }

    public LineChartView2(Context context) {
        this(context, null);
    }

    public LineChartView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext must be set before initDP, because the dp and sp conversions read the density
        // from it.
        this.mContext = context;

        initDP();
        // initPaint runs after initDP so the text paints receive xyTextSize already converted to
        // pixels.
        initPaint();
    }

    private void initPaint() {
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.parseColor("#FF9E47"));
        paintLine.setStrokeWidth(2);
        paintLine.setStyle(Paint.Style.STROKE);


        paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setAntiAlias(true);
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

    private void initDP() {
        xyTextSize = sp2px(10);
        scaleHeight = dp2px(5);
        textToXYAxisGap = dp2px(3);
        lableCountY = 5;

        padding = dp2px(10);
        paddingLeft = dp2px(10);
        paddingRight = dp2px(25);
        topY = dp2px(2);

        smallCircleR = dp2px(5);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Axes and labels come first so the series are painted on top of the grid.
        drawX(canvas);
        drawY(canvas);
        drawLines(canvas);
    }


    private void drawBrokenLine(Canvas canvas, String color, List<Integer> pointData) {
        // Each point's height is value*100/maxValue, truncated to a whole percent, times the
        // five-step plot height, divided by 100. With value 37, max 80 and intervalY 40: 3700/80 =
        // 46, 46*200/100 = 92, so y = originY - 92.
        canvas.save();
        paintLine.setColor(Color.parseColor(color));
        Path linePath = new Path();
        int size = pointData.size();
        for (int i = 0; i < size; i++) {
            int pointValue = pointData.get(i);
            // The first point also opens the path with moveTo; the lineTo to the same spot after
            // it adds no visible length.
            if (i == 0) {
                linePath.moveTo(originX + i * intervalX + intervalX, originY - pointValue*100/maxValue* (intervalY * lableCountY)/100);
            }
            linePath.lineTo(originX + i * intervalX + intervalX, originY - pointValue*100/maxValue* (intervalY * lableCountY)/100);
        }
        canvas.drawPath(linePath, paintLine);
        canvas.restore();
    }

    private void drawLinePoint(Canvas canvas, String color, List<Integer> pointData) {
        canvas.save();
        paintPoint.setColor(Color.parseColor(color));

        int size = pointData.size();
        for (int i = 0; i < size; i++) {
            int pointValue = pointData.get(i);
            canvas.drawCircle(originX + i * intervalX + intervalX, originY - pointValue*100/maxValue* (intervalY * lableCountY)/100, smallCircleR, paintPoint);
        }
        canvas.restore();
    }

    private void drawLastValue(Canvas canvas, String color, List<Integer> pointData) {
        canvas.save();
        paintPoint.setColor(Color.parseColor(color));
        // Expects a non-empty series; the label shows its final value at the final point's
        // position.
        int lastIndex = pointData.size() - 1;
        int pointValue = pointData.get(lastIndex);
        int y = originY - pointValue*100/maxValue* (intervalY * lableCountY)/100;
        // move the label when it is closer than the text size to an already drawn last value
        if (lastValueY != null && lastValueY.size() > 0) {
            int sizeY = lastValueY.size();
            float textSize= paintPoint.getTextSize();
            // Each earlier label closer than the text size pushes this one away on its own side:
            // with an earlier baseline at 100, y at 95 and text size 12, the gap of 5 moves y to
            // 100 - 12 - 3 = 85.
            for (int i = 0; i < sizeY; i++) {
                if (y <= lastValueY.get(i)) {
                    if (lastValueY.get(i) - y < textSize) {
                        y = lastValueY.get(i) - (int) textSize - 3;
                    }
                } else {
                    if (y - lastValueY.get(i) < textSize) {
                        y = lastValueY.get(i) + (int) textSize + 3;
                    }
                }
            }
        }
        // Recorded after adjustment so later series avoid the position actually used.
        lastValueY.add(y);
        String values = "" + pointValue;
        if (!TextUtils.isEmpty(values)) {
            int left = 0;
            // With dots drawn, the text starts one radius to the right so it clears the circle.
            if (drawPoint) {
                left = smallCircleR;
            }
            canvas.drawText(values, originX + intervalX + lastIndex * intervalX + left, y, paintPoint);
        }
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        LogUtil.e("drawLines","drawPoint: " + drawPoint+"   drawLastValue: " + drawLastValue);
        // Clearing first makes the overlap checks compare only labels from this draw pass.
        lastValueY.clear();
        if (lineChartData != null) {
            int size = lineChartData.size();
            for (int i = 0; i < size; i++) {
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

    private void drawX(Canvas canvas) {
        //x轴
        canvas.drawLine(originX, originY, originX + mWidth, originY, paintXY);
        //x的数值
        for (int i = 0; i < xValues.size(); i++) {
            // Ticks sit at multiples of intervalX, matching the label centres; the last one, at n
            // steps, is drawn upward from the axis.
            if (i != 0) {
                canvas.drawLine(originX + i * intervalX, originY, originX + i * intervalX, originY + scaleHeight, paintXY);
            }
            canvas.drawText(xValues.get(i), originX + intervalX * (i + 1) - getTextWidth(paintXY, xValues.get(i)) / 2, originY + textToXYAxisGap + textHeight + scaleHeight, paintXYText);
        }
        canvas.drawLine(originX + xValues.size() * intervalX, originY, originX + xValues.size() * intervalX, originY - scaleHeight, paintXY);
        //X轴虚的
        for (int i = 0; i < lableCountY; i++) {
            canvas.drawLine(originX, originY - i * intervalY - intervalY, originX + mWidth, originY - i * intervalY - intervalY, paintXDottedLine);
        }
        if (!TextUtils.isEmpty(textUnitX)) {
            // Drawn past the axis end in the space changeData reserves as textHeight per
            // character.
            canvas.drawText(textUnitX, originX + mWidth + textHeight, originY +  textHeight/2, paintXYText);
        }
    }

    private void drawY(Canvas canvas) {
        canvas.save();
        // Labels are right-aligned to paddingLeft + textWidth; index i sits i steps up, so the
        // last label marks the top grid line.
        for (int i = 0; i < lableCountY + 1; i++) {
            if (yValues.size() > 0 && yValues.get(i) != null) {
                String y = "" + yValues.get(i);
                canvas.drawText(y, paddingLeft + textWidth - getTextWidth(paintXY, y), originY - intervalY * i + textHeight / 2, paintXYText);
            }
        }

        if (!TextUtils.isEmpty(textUnitY)) {
            // Placed above the top of the plot, just left of the y axis.
            canvas.drawText(textUnitY, originX-textHeight, originY - mHeight - textHeight, paintXYText);
        }
        canvas.restore();
    }
    /**
     * Labels are max*i/lableCountY/ratioY plus unit, then max itself; max 250 with ratio 1 gives
     * 0, 50, 100, 150, 200, 250, and integer division drops any fractions.
     */
    private void setYData(int max) {
        yValues.clear();
        if(max <= ratioY){
            ratioY =1;
            unitY="";
        }
        // The maximum's label is treated as the widest and its text height is used for every
        // label.
        textHeight = getTextHeight(paintXY, "" + max);
        textWidth = getTextWidth(paintXY, max / ratioY + unitY);
        for (int i = 0; i < lableCountY; i++) {
            String y = (max * i / lableCountY / ratioY) + unitY;
            yValues.add(y);
        }
        yValues.add(max / ratioY + unitY);
    }

    private int getTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    private int getTextWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry depends on the view size, so it is rebuilt only when the bounds actually
        // change.
        if (changed) {
            changeData();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setXValues(List<String> xValues) {
        // Copies the entries into the view's own list; null leaves it empty. Spacing is not
        // recomputed here.
        this.xValues.clear();
        if (xValues != null)
            this.xValues.addAll(xValues);
    }

    public void setLineChartData(List<LineChartData> lineChartData) {
        // Keeps the caller's list itself, so later changes to it show on the next draw.
        // Collections.max throws on an empty series, so each series needs at least one point.
        this.lineChartData = lineChartData;
        maxValue=0;
        if (TextUtils.equals("%",unitY)) {
            maxValue=100;
        }else if (lineChartData != null && lineChartData.size() > 0) {
            int size = lineChartData.size();
            for (int i = 0; i < size; i++) {
                List<Integer> pointData = lineChartData.get(i).getPointData();
                int maxV =  Collections.max(pointData);
               if (maxValue < maxV) {
                   maxValue = maxV;
               }
            }
        }
        // Also covers all-zero data, keeping maxValue usable as a divisor.
        if (maxValue == 0) {
            maxValue = 100;
        }
        // setYData must run first because changeData uses the label sizes it measures.
        setYData(maxValue);
        changeData();
        invalidate();
    }

    public String getTextUnitX() {
        return textUnitX;
    }

    public void setTextUnitX(String textUnitX) {
        this.textUnitX = textUnitX;
    }

    public String getTextUnitY() {
        return textUnitY;
    }

    public void setTextUnitY(String textUnitY) {
        this.textUnitY = textUnitY;
    }


    public boolean isDrawLastValue() {
        return drawLastValue;
    }

    /**
     * The flag setters do not invalidate; the change shows on the next draw.
     */
    public void setDrawLastValue(boolean drawLastValue) {
        this.drawLastValue = drawLastValue;
    }

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }

    public void setUnitY(String unitY) {
        // Read only by setLineChartData and setYData, so it must be set before the data.
        this.unitY = unitY;
    }
    public void setRatioY(int ratioY) {
        this.ratioY = ratioY;
    }
}
