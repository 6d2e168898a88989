/*
 * Draws a touch-calibration page: a title, five numbered circles at the centre and the four
 * quarter points of the screen, and a crosshair on the circle chosen by point2Draw. Each draw
 * measures the screen through ScreenUtil. It swaps width and height so that width is the larger
 * when the configuration or ScreenOrientonService.isLand reports landscape. It then reports the
 * chosen circle's centre to the registered TouchCallBack. Callers move the marker with setPoint(),
 * which redraws and so triggers a new callback.
 */
package com.jallelix.bluetooth;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.eric.bluetooth.manager.ScreenOrientonService;
import com.eric.bluetooth.utils.ScreenUtil;

import java.util.List;

public class ScreenCheckView extends View {
    public TouchCallBack touchCallBack;
    public int point2Draw=3;
    public int screenWidth;
    public int screenHeight;
    List<Integer>list;
    private Context mContext;

    public ScreenCheckView(Context context) {
        super(context);
        this.mContext=context;
    }

    public void setTouchCallBack(TouchCallBack callBack){
        this.touchCallBack=callBack;
    }

    /**
     * Picks which numbered circle gets the crosshair and schedules a redraw.
     */
    public void setPoint(int point){
        point2Draw=point;
        invalidate();
    }

    public int getCheckingPoint(){
        return point2Draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
            boolean isScrrenLand=false;
            Configuration mConfiguration = this.mContext.getResources().getConfiguration(); //获取设置的配置信息
            int orientation = mConfiguration.orientation; //获取屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                isScrrenLand=true;
            }else{
                isScrrenLand=false;
            }
            screenHeight=ScreenUtil.getScreenHeight(mContext);
            screenWidth=ScreenUtil.getScreenWidth(mContext);
            Log.i("test","  isScrrenLand="+isScrrenLand+"  ScreenOrientonService.isLand="+ScreenOrientonService.isLand);
            Log.i("test", "  screenWidth=" + screenWidth + "  screenHeight=" + screenHeight);
            // Swaps only when width is smaller, so sizes already in landscape form stay as they
            // are; the service flag can force landscape sizes even when the configuration says
            // portrait.
            if(ScreenOrientonService.isLand||isScrrenLand) {
                if (screenWidth < screenHeight) {
                    int temp = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = temp;
                }
            }

        canvas.drawColor(Color.rgb(219,219,219));
        //设置画笔
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centred horizontally; a baseline at 100 + descent - top puts the top of the text at 100
        // + descent pixels from the view's top.
        canvas.drawText("DA互联触摸校正", (this.screenWidth / 2)- (paint.measureText("DA互联触摸校正") / 2),100f + fm.descent
                - fm.top, paint);
        paint.setColor(Color.rgb(203,203,203));
        Paint numberPaint=new Paint();
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextSize(70);
        numberPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float xPoint=0;
        float yPoint=0;
        float xToUse=0;
        float yToUse=0;
        int circleSize=60;

        // Both branches place the points alike, so positions depend only on the sizes. Example for
        // 1920 by 1080: 1 at (960, 540), 2 at (1440, 270), 3 at (480, 270), 4 at (480, 810), 5 at
        // (1440, 810).
        for (int i=1;i<6;i++){
            if (!isScrrenLand) {
                if (i == 1) {
                    xPoint = (float) (screenWidth * 0.5);
                    yPoint = (float) (screenHeight * 0.5);
                } else if (i == 2) {
                    xPoint = (float) (screenWidth * 0.75);
                    yPoint = (float) (screenHeight * 0.25);
                } else if (i == 3) {
                    xPoint = (float) (screenWidth * 0.25);
                    yPoint = (float) (screenHeight * 0.25);
                } else if (i == 4) {
                    xPoint = (float) (screenWidth * 0.25);
                    yPoint = (float) (screenHeight * 0.75);
                } else if (i == 5) {
                    xPoint = (float) (screenWidth * 0.75);
                    yPoint = (float) (screenHeight * 0.75);
                }
            }else{
                if (i == 1) {
                    xPoint = (float) (screenWidth * 0.5);
                    yPoint = (float) (screenHeight * 0.5);
                } else if (i == 2) {
                    xPoint = (float) (screenWidth * 0.75);
                    yPoint = (float) (screenHeight * 0.25);
                } else if (i == 3) {
                    xPoint = (float) (screenWidth * 0.25);
                    yPoint = (float) (screenHeight * 0.25);
                } else if (i == 4) {
                    xPoint = (float) (screenWidth * 0.25);
                    yPoint = (float) (screenHeight * 0.75);
                } else if (i == 5) {
                    xPoint = (float) (screenWidth * 0.75);
                    yPoint = (float) (screenHeight * 0.75);
                }
            }
            canvas.drawCircle(xPoint,yPoint,circleSize,paint);
            // Unchosen circles get their number. If point2Draw is outside 1 to 5, no crosshair is
            // drawn and the callback receives (0, 0).
            if(i!=point2Draw) {
                //居中地画数字
                float textHeight = numberPaint.measureText("E");
                canvas.drawText(i + "", xPoint - (numberPaint.measureText(i + "") / 2),
                        (yPoint)+(textHeight/2), numberPaint);
            }else{
                xToUse=xPoint;
                yToUse=yPoint;
                Paint crossPaint = new Paint();
                crossPaint.setStrokeWidth(10);
                crossPaint.setColor(Color.BLACK);
                // Each arm reaches 10 px past the 60 px radius, 140 px end to end, with a
                // radius-10 dot in the circle colour drawn over the crossing.
                canvas.drawLine(xPoint+circleSize+10,yPoint,xPoint-circleSize-10,yPoint,crossPaint);
                canvas.drawLine(xPoint,yPoint+circleSize+10,xPoint,yPoint-circleSize-10,crossPaint);
                canvas.drawCircle(xPoint,yPoint,10,paint);
            }
        }
        // Runs on every draw, including redraws not caused by setPoint(), so the callback may
        // receive the same point several times.
        if(touchCallBack!=null){
            touchCallBack.onPointTouch((int)xToUse,(int)yToUse);
        }
        super.onDraw(canvas);
    }

    public interface TouchCallBack{
        void onPointTouch(int touchX,int touchY);
    }
}
