/*
 * Draws a multi-line chart on a Canvas: an x axis with evenly spaced labels, dotted horizontal
 * grid lines, y axis labels, and one polyline per LineChartData entry, with optional dots and
 * end-value labels. Callers set the options and x labels, then call setLineChartData. That call
 * derives the y scale (one shared maximum, or per-line maximums when singleMaxValue is on),
 * measures the label text, and lays out the plot through changeData before invalidating. onLayout
 * reruns changeData when the view's bounds change. onDraw then paints axes, y labels and lines
 * from the shared origin and interval fields. The unit, ratio and single-maximum flag shape the
 * scale built in setLineChartData, so they take full effect only if set before it.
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

public class LineChartView1 extends View {
    private Context mContext      ;
    private Paint paintLine      ;
    private Paint paintPoint  ;
    private Paint paintXYText;
    private Paint paintXy;
    private Paint paintXDottedLine;

    private int mWidth       ;   //x轴绘图宽度
    private int mHeight      ;   //y轴绘图高度
    /**
     * Both intervals are overwritten by changeData, so these starting values only matter before
     * the first layout or data call.
     */
    private int intervalX       = 80;   //x轴节点间隔
    private int intervalY       = 100;  //y轴节点间隔
    private List<String> xValues       = new ArrayList<>(); //x轴基点

    private List<Integer> yValues      = new ArrayList<>(); //y轴坐标的值
    private List<List<Integer>> yValuesList = new ArrayList<>(); //每条线的y轴坐标的值
    /**
     * Every point, tick and label is offset from this origin; canvas y grows downward, so larger
     * values get smaller y.
     */
    private int originX          ;  //原点的x坐标
    private int originY          ;  //原点的y坐标
    private List<LineChartData> lineChartData   ; //折线数据
    private int xyTextSize       = 15;  //xy轴字体的大小
    private int padding          = 20;              //上下的间距
    private int paddingLeft          = 10;
    private int paddingRight          = 25;
    private int scaleHeight    = 10;  //xy轴刻度的长度
    private int textToXYAxisGap = 20;    //xy轴刻度文本距离轴的距离
    private int lableCountY = 5; //Y轴上显示的坐标数量

    /**
     * Set by setYData from the last maximum it measured; changeData reserves space with them, so
     * it must run after setYData.
     */
    private int textWidth = 0;     //y轴显示的最大值占用的宽度
    private int textHeight = 0;   //y轴最大值的文本高度
    /**
     * Top of the shared y scale: the largest point over all lines, or 100 for "%" units or when it
     * would be 0.
     */
    private int maxValue;

    private int topY = 0;     //y轴上边剩余高度
    private int[] maxValues;
    private boolean singleMaxValue;    //是否单独设置y轴最大值
    private boolean drawPoint;   //是否画出圆点
    private boolean drawLastValue;    //是否画出最后一个值
    private int smallCircleR  = 4;     //圆点半径
    private int ratioY       = 1; //y軸的值除以ratioY
    private String unitY = "";    //Y轴单位
    private String textUnitY = "次数";  //y軸的标题
    private String textUnitX = "时间";   //x軸的標題


    public LineChartView1(Context context) {
        this(context, null);
    }

    public LineChartView1(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initDP();
        initPaint();
    }

    public String getTextUnitX() {
        return textUnitX;
    }

    public String getTextUnitY() {
        return textUnitY;
    }

    public boolean isDrawLastValue() {
        return drawLastValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawX(canvas);
        drawY(canvas);
        drawLines(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry depends on getWidth and getHeight, so it is recomputed here only when bounds
        // change; data changes recompute it through setLineChartData.
        if (changed) {
            changeData();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private List<Integer> lastValueY = new ArrayList<>();

    private void changeData() {
        // Subtracts the left padding, the y label width, the gap and tick, and room on the right
        // for the x title at one textHeight per character.
        mWidth =   getWidth() - paddingLeft - paddingRight - textWidth - textToXYAxisGap - scaleHeight - textHeight * textUnitX.length();
        mHeight = getHeight() - padding * 2 - topY - textHeight * 2 - textToXYAxisGap - scaleHeight;
        // Example: mWidth 600 with 5 labels gives intervalX 100, so point i sits at originX + 100
        // * (i + 1) and the fifth ends at 500, leaving one interval free at the right.
        intervalX = mWidth / (xValues.size() + 1);
        // Example: mHeight 300 with lableCountY 5 gives 50, so the top label sits 250 above the
        // origin with one interval of headroom.
        intervalY = mHeight / (lableCountY + 1);
        originX = paddingLeft + textWidth + scaleHeight + textToXYAxisGap;
        originY = padding + topY + mHeight + textHeight * 2;
        LogUtil.e("lineview", "mWidth: " + mWidth + "   mHeigh: " + mHeight + "   intervalX: " + intervalX + "   intervalY: " + intervalY + "   originX: " + originX + "   originY: " + originY);
        // End-label positions belong to the old geometry, so they are dropped.
        lastValueY.clear();
    }

    private void drawX(Canvas canvas) {
        canvas.drawLine(originX, originY, originX + mWidth, originY, paintXy);          //x轴
        paintXYText.setColor(Color.WHITE);
        // Label i is centred under the point at (i + 1) intervals, while ticks are drawn downward
        // at interval i, skipping the origin; the tick after the loop marks the last label's
        // position and is drawn upward.
        for (int i = 0; i < xValues.size(); i++) {
            if (i != 0)
                canvas.drawLine(originX + intervalX * i, originY, originX + intervalX * i, originY + scaleHeight, paintXy);      //x轴刻度线
            canvas.drawText(xValues.get(i), originX + intervalX * (i + 1) - getTextWidth(paintXy, xValues.get(i)) / 2,
                    originY + textToXYAxisGap + textHeight + scaleHeight, paintXYText);     //x轴文本
        }
        canvas.drawLine(originX + xValues.size() * intervalX, originY, originX + xValues.size() * intervalX, originY - scaleHeight, paintXy);
        // Grid lines sit at 1 to lableCountY intervals, one per y label except zero, which lies on
        // the x axis.
        for (int j = 0; j < lableCountY; j++) {
            canvas.drawLine(originX, originY - intervalY * j - intervalY, originX + mWidth, originY - intervalY * j - intervalY, paintXDottedLine);
        }
        if (!TextUtils.isEmpty(textUnitX))     //绘画x轴标题
            canvas.drawText(textUnitX, originX + mWidth + textHeight, originY + textHeight / 2, paintXYText);
    }


    private void drawY(Canvas canvas) {
        // In per-line mode each line gets its own column of labels in its own colour, stacked at
        // the same grid heights.
        if (singleMaxValue) {
            canvas.save();
            if (yValuesList != null) {    //y轴刻度分段
                int len = yValuesList.size();
                for (int j = 0; j < len; j++) {
                    List<Integer> values = yValuesList.get(j);
                    for (int i = 0; i < lableCountY + 1; i++) {
                        // Each list holds lableCountY + 1 entries from setYData, so get(i) stays
                        // in range; with "%" units yValuesList is empty and no labels are drawn
                        // here.
                        if (values.size() > 0 && values.get(i) != null) {
                            int ty = originY - intervalY * i;
                            // Labels are multiplied by (j + 1) to match the (i + 1) scaling in
                            // drawLines; for example, max 40 on the second line gives 0, 8 … 40
                            // doubled to 0, 16 … 80.
                            String y = values.get(i) * (j + 1) + this.unitY;
                            if (j < len / 2.0f) {
                                ty = originY - intervalY * i - textHeight * (j + 1 ) / 2;
                            } else if (j == len / 2.0f) {
                                ty = originY - intervalY * i + textHeight * (j + 1) / 2;
                            }
                            // yValuesList is built from the same lineChartData, so index j exists
                            // here.
                            paintXYText.setColor(Color.parseColor(lineChartData.get(j).getColor()));
                            // Right-aligns each label at paddingLeft + textWidth, the column
                            // reserved in changeData.
                            canvas.drawText(y, paddingLeft + textWidth - getTextWidth(paintXy, y), ty, paintXYText);//y轴文本
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(textUnitY))    //绘画y轴标题
                canvas.drawText(textUnitY, originX - textHeight, originY - mHeight - textHeight, paintXYText);
            canvas.restore();
        } else {
            drawYonce(canvas);
        }
    }

    private void drawYonce(Canvas canvas) {
        canvas.save();
        paintXYText.setColor(Color.WHITE);
        for (int i = 0; i < lableCountY + 1; i++) {
            if (yValues.size() > 0 && yValues.get(i) != null) {
                String y = String.valueOf(yValues.get(i)) +unitY;
                // Adding textHeight / 2 centres the label vertically on its grid line.
                canvas.drawText(y, paddingLeft + textWidth - getTextWidth(paintXy, y), originY - intervalY * i + textHeight / 2, paintXYText);//y轴文本
            }
        }
        if (!TextUtils.isEmpty(textUnitY))    //绘画y轴标题
            canvas.drawText(textUnitY, originX - textHeight, originY - mHeight - textHeight, paintXYText);
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        LogUtil.e("drawLines", "drawPoint: " + drawPoint + "   drawLastValue: " + drawLastValue);
        if (lineChartData != null) {
            int max = 0;
            // Cleared on every pass so that end-label collision checks only see labels from this
            // draw.
            lastValueY.clear();
            for (int i = 0; i < lineChartData.size(); i++) {
                max = maxValue;
                // maxValues is null for "%" units, which falls back to the shared maximum.
                if (singleMaxValue &&  maxValues != null && maxValues.length >= i + 1) {   //判断为每条线设置最大值
                    max = maxValues[i] * (i + 1);
                }
                String color = lineChartData.get(i).getColor();
                List<Integer> pints = lineChartData.get(i).getPointData();
                // A per-line maximum is scaled by (i+1) because drawY multiplies line j's labels by
                // (j+1); the shared maximum is used as is, matching the labels of drawYonce.
                drawBrokenLine(canvas, color, pints, max);
                if (drawPoint) {
                    drawLinePoint(canvas, lineChartData.get(i).getColor(), lineChartData.get(i).getPointData(), max); //画曲线的圆点
                }
                if (drawLastValue)                                              // 是否写入最后一个值
                    drawLastValue(canvas, lineChartData.get(i).getColor(), lineChartData.get(i).getPointData(), max); //画最后一个值
            }
        }
    }

    /**
     * multiple is the value that maps to the top grid line, intervalY * lableCountY above the
     * origin.
     */
    private void drawBrokenLine(Canvas canvas, String color, List<Integer> points, int multiple) {
        canvas.save();
        paintLine.setColor(Color.parseColor(color));
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x, y;
            // The first point also starts the path, and the lineTo after it adds a zero-length
            // segment at the same spot.
            if (i == 0) {
                x = originX + intervalX * i + intervalX;
                // Integer math truncates to whole percent first: value 37, multiple 100 and
                // intervalY 50 give 37, then 37 * 250 / 100 = 92 pixels above the origin.
                y = originY - (points.get(i) * 100 / multiple) * (intervalY * lableCountY) / 100;
                path.moveTo(x, y);
            }
            x = originX + intervalX * i + intervalX;
            y = originY - (points.get(i) * 100 / multiple) * (intervalY * lableCountY) / 100;
            path.lineTo(x, y);
        }
        canvas.drawPath(path, paintLine);
        canvas.restore();
    }

    /**
     * Uses the same value-to-pixel mapping as drawBrokenLine, so the dots land on the polyline's
     * vertices.
     */
    private void drawLinePoint(Canvas canvas, String color, List<Integer> points, int multiple) {
        canvas.save();
        paintPoint.setColor(Color.parseColor(color));
        for (int i = 0; i < points.size(); i++) {
            float x, y;
            x = originX + intervalX * i + intervalX;
            y = originY - (points.get(i) * 100 / multiple) * (intervalY * lableCountY) / 100;
            canvas.drawCircle(x, y, smallCircleR, paintPoint);
        }
        canvas.restore();
    }

    private void drawLastValue(Canvas canvas, String color,  List<Integer> points, int multiple) {
        canvas.save();
        paintPoint.setColor(Color.parseColor(color));
        // The point list must hold at least one entry, since an empty one makes pos -1.
        int pos = points.size() - 1;
        int value = points.get(pos);
        float y = originY - (value * 100 / multiple) * (intervalY * lableCountY) / 100;
        // 与已画出的最后值距离过近时移动位置
        if (lastValueY != null && lastValueY.size() > 0) {
            int len =lastValueY.size();
            // The paint's text size serves as the minimum vertical gap between end labels.
            float ty = paintPoint.getTextSize();
            // Each earlier label is checked in turn and the new label is pushed away from it.
            // Example: an earlier label at 200, new y 195 and size 12 give w = 5, so y moves up by
            // 10 to 185.
            for (int i = 0; i < len; i++) {
                if (y <= lastValueY.get(i)) {
                    float w = lastValueY.get(i) - y;
                    if (w < ty) {
                        y -= (ty - w + 3);
                    }
                } else {
                    float w = y - lastValueY.get(i);
                    if (w < ty) {
                        y += (ty - w + 3);
                    }
                }
            }
        }
        // Entries persist until the next drawLines call clears them.
        lastValueY.add((int) y);
        if (!TextUtils.isEmpty(value + "")){
            // When dots are drawn, the text starts one radius to the right so it clears the dot.
            float x = drawPoint ? smallCircleR : 0;
            canvas.drawText(value + "", originX + intervalX * pos + intervalX + x, y, paintPoint);
        }
        canvas.restore();
    }

    private int getTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    private int getTextWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
    }


    /**
     * Must run before initPaint, because the paints read xyTextSize when they are created.
     */
    private void initDP() {             //适配不同dpi手机
        xyTextSize = sp2px(9);
        scaleHeight = dp2px(5);
        textToXYAxisGap = dp2px(3);
        lableCountY = 5;
        padding = dp2px(10);
        paddingLeft = dp2px(5);
        paddingRight = dp2px(35);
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
        paintPoint.setAntiAlias(true);   // 去掉锯齿
        paintPoint.setColor(Color.parseColor("#FF9E47"));

        paintXYText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXYText.setColor(Color.WHITE);
        paintXYText.setTextSize(xyTextSize);
        paintXYText.setStyle(Paint.Style.STROKE);

        paintXy = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXy.setColor(Color.parseColor("#979797"));
        paintXy.setTextSize(xyTextSize);
        paintXy.setStyle(Paint.Style.STROKE);

        paintXDottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintXDottedLine.setColor(Color.parseColor("#63979797"));
        paintXDottedLine.setTextSize(xyTextSize);
        paintXDottedLine.setStyle(Paint.Style.STROKE);
    }

    public int dp2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 5dp at density 2.75 is 13.75, which becomes 14 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int sp2px(float spValue) {
        float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public void setDrawLastValue(boolean drawLastValue) {
        this.drawLastValue = drawLastValue;
    }

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }

    /**
     * 设置y轴单位
     * @param unitY
     */
    public void setUnitY(String unitY) {
        this.unitY = unitY;
    }

    public void setRatioY(int ratio) {
        this.ratioY = ratio;
    }

    /**
     * 设置x轴坐标的值
     * @param list
     */
    public void setXValues(List<String> list) {
        // The list is copied into this view's own list, and null just clears it; spacing only
        // updates at the next setLineChartData or size change.
        this.xValues.clear();
        if (list != null) {
            this.xValues.addAll(list);
        }
    }


    /**
     * 折线的坐标
     * @param lineChartData
     */
    public void setLineChartData(List<LineChartData> lineChartData) {
        // The reference is kept, not copied, and drawing reads colours and points from it each
        // frame.
        this.lineChartData = lineChartData;
        maxValue = 0;
        maxValues = null;
        // Percent data uses a fixed 0–100 scale and leaves maxValues null.
        if (TextUtils.equals("%", unitY)) {
            maxValue = 100;
        }else if (lineChartData != null) {
            int max = 0;
            int len = lineChartData.size();
            maxValues = new int[len];
            for (int i = 0; i < len; i++) {
                // Collections.max throws on an empty list, so every line needs at least one point.
                max = Collections.max(lineChartData.get(i).getPointData());
                // A zero maximum becomes 100 so that later divisions by it are never by zero.
                maxValues[i] = max == 0 ? 100 : max;
                if (maxValue < max) maxValue = max;
            }
        }
        if (maxValue == 0) maxValue = 100;
        // setYDatas runs first because setYData refills the shared yValues; the final
        // setYData(maxValue) leaves yValues and the text metrics for the shared scale that
        // changeData then uses.
        setYDatas(maxValues);
        setYData(maxValue);
        changeData();
        invalidate();
    }


    /**
     *设置y轴最大值
     * @param
     */
    private void setYDatas(int[] maxes) {
        if (!singleMaxValue) return;
        yValuesList.clear();
        if (maxes != null) {
            int len = maxes.length;
            List<Integer> list = null;
            for (int j = 0; j < len; j++) {
                // Copied because setYData returns the shared yValues, which the next call clears.
                list = new ArrayList<>(setYData(maxes[j]));
                yValuesList.add(list);
            }
        }
    }


    private List<Integer> setYData(int max) {
        yValues.clear();
        // This resets ratioY and unitY on the fields themselves, not just for this call. Without
        // it, max 800 with ratio 1000 would give all-zero labels.
        if (max <= ratioY) {
            ratioY = 1;
            unitY = "";
        }
        textHeight = getTextHeight(paintXy, "" + max);
        textWidth = getTextWidth(paintXy, (max / ratioY) + unitY);
        for (int i = 0; i < lableCountY; i++) {
            // Example: max 1234 with ratio 1 gives 0, 246, 493, 740 and 987, each truncated.
            yValues.add( max * i / lableCountY / ratioY);                 //Y轴坐标点的值，value=a*n/b
        }
        // The top label is computed directly so that it equals max / ratioY exactly.
        yValues.add(max / ratioY);
        return yValues;
    }

    /**
     * 设置y轴标题
     * @param textUnitY
     */
    public void setTextUnitY(String textUnitY) {
        this.textUnitY = textUnitY;
    }

    /**
     * 设置x轴标题
     * @param textUnitX
     */
    public void setTextUnitX(String textUnitX) {
        this.textUnitX = textUnitX;
    }

    /**
     *
     * @param singleMaxValue false: single, true: multi;
     */
    public void setSingleMaxValue(boolean singleMaxValue) {
        this.singleMaxValue = singleMaxValue;
    }
}
