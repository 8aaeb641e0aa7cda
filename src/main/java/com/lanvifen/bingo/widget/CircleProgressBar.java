/*
 * Draws a circular progress indicator on a square area at the top-left of the view, sized to its
 * shorter side. Each pass paints, in order, a filled disc, a full ring as the track, an arc for
 * progress / maxProgress starting at twelve o'clock and sweeping clockwise, and a white percentage
 * label in the centre. The constructor reads the three colours from styled attributes. The
 * progress setters store the value and request a redraw: one from the UI thread, one from any
 * thread.
 */
package com.lanvifen.bingo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvifen.bingo.AttrIds;

public class CircleProgressBar extends View {

    Paint paint;	// 画笔
    RectF rect;				// 进度扫过的弧线走向
    private int maxProgress = 100;		// 进度条最大值
    private int progress = 0;			// 当前进度
    private int circleColor;			// 底层实心圆的颜色
    private int trackColor;				// 进度滑轨的颜色
    private int progressColor;			// 进度覆盖物的颜色

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化默认属性
        circleColor = 0;
        trackColor = 0xff848484;
        progressColor = 0xffffffff;


        // 获取XML中声明该View的属性
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, AttrIds.circleProgressBar);
        // The indices are positions in AttrIds.circleProgressBar, so that array's order decides
        // which attribute feeds which colour; a missing attribute keeps the default set just
        // above.
        circleColor = mTypedArray.getInt(1, circleColor);
        trackColor = mTypedArray.getInt(0, trackColor);
        progressColor = mTypedArray.getInt(2, progressColor);
        mTypedArray.recycle();

        initPaints();
    }

    private void initPaints() {
        rect = new RectF();
        paint = new Paint();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        int centre_width = getWidth();
        int centre_height = getHeight();
        // Using the shorter side keeps the circle round, e.g. a 200x120 view draws in the 120x120
        // square at its left edge.
        if(centre_width != centre_height){
            centre_width = Math.min(centre_width, centre_height);
            centre_height = centre_width;
        }
        // The 1 px inset pulls the 2 px stroke, which is centred on the rect edge, back inside the
        // view bounds.
        int inset = 1;

        rect.left = inset;
        rect.top = inset;
        rect.right = centre_width - inset;
        rect.bottom = centre_height - inset;

        // 清除画布,用透明色来绘制一个覆盖本视图的大小的矩形
        canvas.drawColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);

        paint.setColor(circleColor);
        canvas.drawCircle(centre_width / 2, centre_height / 2, centre_width / 2 - inset - 1, paint);

        paint.setStrokeWidth(inset + 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        // A start of -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(rect, -90, 360, false, paint);

        paint.setColor(progressColor);		// 设置进度条颜色
        // The sweep is proportional, e.g. progress 25 of 100 gives 90 degrees; maxProgress must be
        // non-zero.
        canvas.drawArc(rect, -90, ((float) progress / maxProgress) * 360, false, paint);

        paint.setStrokeWidth(1);

        // 百分比
        String text = progress * 100 / maxProgress + "%";
        // The text size is a quarter of the side. The label above uses integer division, so
        // progress 1 of 3 shows 33%.
        int textHeight = centre_height/4;
        paint.setTextSize(textHeight);
        int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);	//实心
        paint.setColor(Color.WHITE);
        canvas.drawText(text, centre_width / 2 - textWidth / 2 - 2, centre_height / 2 + textHeight/2 - 4, paint);

    }

    // 外部方法调用接入
    public void setMaxProgress(int maxProgress) {
        // No redraw is requested here, so the new maximum shows on the next progress update or
        // redraw.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate must be called on the UI thread; use setProgressNotInUiThread elsewhere.
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }
}
