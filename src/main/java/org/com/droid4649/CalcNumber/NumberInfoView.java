/*
 * Draws a calculation tree that refreshes itself about once a second: four numbers across the top
 * feed pairwise into three circles, those feed two circles, and those feed a result spot that
 * shows the two entered digits, with a plus or minus sign at each step. Callers push state through
 * static setters (setWH for the width, setNumber for signs and numbers, setInputNumber for the
 * entered digits, setOK and setNG for the feedback state), and onDraw reads that shared static
 * state on each redraw. A Timer posts invalidate through a Handler every TIMER_PERIOD ms, and each
 * redraw while timeFlg is set adds one to the elapsed-second count that the clock shows.
 */
package org.com.droid4649.CalcNumber;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class NumberInfoView extends View
{
	/**
	 * Created while the view is constructed, so it posts to that thread's Looper; the timer task
	 * uses it to move invalidate off the Timer thread and onto the UI thread.
	 */
	Handler handler = new Handler();
	private Timer timer;
	private int cnt;
	public NumberInfoView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		cnt++;
	    Log.i("NumberInfoView","NumberInfoView"+cnt);
		getResources().getDimension(R.dimen.font_size);
		
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
        // Density relative to the 160 dpi baseline, e.g. 240 dpi gives 1.5 and 320 dpi gives 2.0;
        // onDraw picks the compact layout when this is at most 1.5.
        metricsScale = metrics.densityDpi/160f;
        Log.i("metricsScale",metricsScale+"");
          Log.i("textWidh",textWidh+"");
		// スクリーンサイズを取得する方法
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);
        Log.v("widthPixels", String.valueOf(dm.widthPixels));
        Log.v("heightPixels", String.valueOf(dm.heightPixels));
        Log.v("xdpi", String.valueOf(dm.xdpi));
        Log.v("ydpi", String.valueOf(dm.ydpi));
        Log.v("density", String.valueOf(dm.density));
        Log.v("scaledDensity", String.valueOf(dm.scaledDensity));
        Log.v("width", String.valueOf(disp.getWidth()));
        Log.v("height", String.valueOf(disp.getHeight()));
        Log.v("orientation", String.valueOf(disp.getOrientation()));
        Log.v("refreshRate", String.valueOf(disp.getRefreshRate()));
        Log.v("pixelFormat", String.valueOf(disp.getPixelFormat()));
	    // The timer runs its task on a daemon thread; the first run comes after one TIMER_PERIOD
	    // and then once per period until onDetachedFromWindow cancels it.
	    timer = new Timer(true);
	    paint = new Paint();
	    paint.setAntiAlias(true);
	    // redraw once per second on the UI thread
	    timer.schedule(new TimerTask(){
	        @Override
	        public void run()
	        {
	            handler.post(new Runnable() {
	                @Override
	                public void run()
	                {
	                    invalidate();
	                }
	            });
	        }
	    	},TIMER_PERIOD,TIMER_PERIOD);
	}

	// ビューが画面から外れたら (アクティビティの破棄)、タイマーを止める
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		timer.cancel();
	}
    
    /**
     * Static and shared by every instance; sWidth stays 0 until this is called, and every x
     * position in onDraw is derived from it.
     */
    public static void setWH(int sw,int sh)
    {
    	sWidth = sw;
    	sHeight = sh;
    }
	@Override
	protected void onDraw(Canvas canvas){
        try{

        	
    		paint.setAntiAlias(true);
    		// Reset each frame because the OK ring at the end of the previous frame leaves the
    		// shared paint in STROKE style with a translucent colour.
    		paint.setStyle(Paint.Style.FILL);
    		
    		int circle_r = 40;
    		//円の下のライン
	        int line5x = (sWidth-240)/4;
	        int line5y1 = circle_r+120;
	        int line5y2 = 240+50;
	        int line5y3 = 320+100;
	        
	        
	        // Compact layout for densities up to 1.5, with a smaller fixed radius, gap and row
	        // heights.
	        if(metricsScale <= 1.5)
	        {
	    		circle_r = 30;
	    		//円の下のライン
		        line5x = 80;
		        line5y1 = circle_r+100;
		        line5y2 = 190+40;
		        line5y3 = 250+70;
	        }
	        // Left edges that centre a row: line1x centres three circles with two gaps, line2x two
	        // circles with one gap. With sWidth 720, radius 40 and gap 120, line1x = 120 (centres
	        // 160, 360, 560) and line2x = 220 (centres 260, 460).
	        int line1x= (sWidth-circle_r*2*3-line5x*2)/2;
	        int line2x= (sWidth-circle_r*2*2-line5x)/2;
	        int line3x= (sWidth-circle_r*2*1)/2;
	
	        paint.setStrokeWidth(12);
	        
	        textWidh = 50;
	        Log.i("sumsec,textWidh,sWidth",sumsec+","+textWidh+","+sWidth);
	        // Four number slots of width textWidh between 20 px margins, with textGap between
	        // them; for sWidth 720, textGap = 160, so the numbers start at x 20, 230, 440 and 650.
	        int textGap = (sWidth-20-20-textWidh*4)/3;
	        int line0y1 = 90;
	        int line0x = (sWidth-textWidh*4+textGap*3)/2;
	        
	        paint.setColor(Color.RED);
	        paint.setStrokeWidth(12);
	        // Each first-row circle is joined to the centres of two adjacent top numbers: circle 1
	        // to numbers 0 and 1, circle 2 to 1 and 2, circle 3 to 2 and 3.
	        canvas.drawLine(20+textWidh/2,line0y1,line1x+circle_r,line5y1,paint);
	        canvas.drawLine(textGap+textWidh+20+textWidh/2, line0y1, line1x+circle_r, line5y1, paint);
	        
	        canvas.drawLine(textGap+textWidh+20+textWidh/2, line0y1, circle_r*2+line1x+line5x+circle_r, line5y1, paint);
	        canvas.drawLine(textGap*2+textWidh*2+20+textWidh/2, line0y1, circle_r*2+line1x+line5x+circle_r, line5y1, paint);
	        
	        canvas.drawLine(textGap*2+textWidh*2+20+textWidh/2, line0y1, circle_r*4+line1x+line5x*2+circle_r, line5y1, paint);
	        canvas.drawLine(textGap*3+textWidh*3+20+textWidh/2, line0y1, circle_r*4+line1x+line5x*2+circle_r, line5y1, paint);
	        
	        //line1
	        canvas.drawLine(line1x+circle_r,line5y1,line2x+circle_r,line5y2,paint);
	        canvas.drawLine(circle_r*2+line1x+line5x+circle_r,line5y1,line2x+circle_r,line5y2,paint);
	        canvas.drawLine(circle_r*2+line1x+line5x+circle_r,line5y1,circle_r*2+line2x+line5x+circle_r,line5y2,paint);
	        canvas.drawLine(circle_r*4+line1x+line5x*2+circle_r,line5y1,circle_r*2+line2x+line5x+circle_r,line5y2,paint);
	        //結果ライン
	        canvas.drawLine(line2x+circle_r,line5y2,sWidth/2-90+45+45,line5y3+50-70,paint);
	        canvas.drawLine(circle_r*2+line2x+line5x+circle_r,line5y2,sWidth/2-90+45+45,line5y3+50-70,paint);

	        //line1
	        paint.setColor(Color.BLUE);
	        // Circles come after all lines so they cover the line ends at their centres.
	        canvas.drawCircle(line1x+circle_r, line5y1, circle_r, paint);
	        paint.setColor(Color.YELLOW);
	        canvas.drawCircle(circle_r*2+line1x+line5x+circle_r, line5y1, circle_r, paint);
	        paint.setColor(Color.MAGENTA);
	        canvas.drawCircle(circle_r*4+line1x+line5x*2+circle_r, line5y1, circle_r, paint);
	        
	        //line2
	        paint.setColor(Color.GREEN);
	        canvas.drawCircle(line2x+circle_r, line5y2, circle_r, paint);
	        paint.setColor(Color.WHITE);
	        canvas.drawCircle(circle_r*2+line2x+line5x+circle_r, line5y2, circle_r, paint);
	        

	        // Only the first four of the six stored numbers are drawn, one per top slot.
	        drawText(numberView[0]+"",20, 90, Color.RED,Color.WHITE,90, canvas); 
	        drawText(numberView[1]+"",textGap+textWidh+20, 90, Color.RED,Color.WHITE,90, canvas); 
	        drawText(numberView[2]+"",textGap*2+textWidh*2+20, 90, Color.RED,Color.WHITE,90, canvas); 
	        drawText(numberView[3]+"",textGap*3+textWidh*3+20, 90, Color.RED,Color.WHITE,90, canvas); 
	        
	        
	        // A sign value of 1 draws a minus and any other value a plus; signs 0 to 2 sit between
	        // the top numbers, 3 and 4 under the first row, 5 under the second row.
	        if(signView[0]==1)
	        {
	        	drawText("-", textWidh+textGap/2+20, line0y1, Color.RED,Color.WHITE,90, canvas);         
	        }
	        else
	        {
	        	drawText("+", textWidh/2+textGap/2+20, line0y1, Color.RED,Color.WHITE,90, canvas);         
	        }
	        if(signView[1]==1)
	        {
	        	drawText("-", textWidh+20+textGap+textWidh/2+textGap/2, line0y1, Color.RED,Color.WHITE,90, canvas);         
	        }
	        else
	        {
	        	drawText("+", textWidh+20+textGap+textWidh/2+textGap/2, line0y1, Color.RED,Color.WHITE,90, canvas);         
	        }
	        if(signView[2]==1)
	        {
	        	drawText("-", textWidh*2+20+textGap*2+textWidh/2+textGap/2, line0y1, Color.RED,Color.WHITE,90, canvas);         
	        }
	        else
	        {
	        	drawText("+", textWidh*2+20+textGap*2+textWidh/2+textGap/2, line0y1, Color.RED,Color.WHITE,90, canvas);         
	        }
	        
	        if(signView[3]==1)
	        {
	        	drawText("-", textWidh+20+textGap, line5y1+30, Color.RED,Color.WHITE,90, canvas);         
	        }
	        else
	        {
	        	drawText("+", textWidh+20+textGap, line5y1+30, Color.RED,Color.WHITE,90, canvas);         
	        }
	        if(signView[4]==1)
	        {
	        	drawText("-", textGap*2+textWidh*2+20, line5y1+30, Color.RED,Color.WHITE,90, canvas);         
	        }
	        else
	        {
	        	drawText("+", textGap*2+textWidh*2+20, line5y1+30, Color.RED,Color.WHITE,90, canvas);         
	        }
	        if(signView[5]==1)
	        {
	        	drawText("-", textWidh+20+textGap+textWidh/2+textGap/2, line5y2+30, Color.RED,Color.WHITE,90, canvas);         
	        }
	        else
	        {
	        	drawText("+", textWidh+20+textGap+textWidh/2+textGap/2, line5y2+30, Color.RED,Color.WHITE,90, canvas);         
	        }
	        
	        
	        drawText("LAST:"+(cntView), 10, 360, Color.RED,Color.WHITE,40, canvas);         
	        // While running, the clock shows the live count; after stopTime it shows the value
	        // frozen in sumsecend.
	        if(timeFlg)
	        {
	        	drawText(timeFormat(sumsec), 10, 320, Color.RED,Color.WHITE,40, canvas);         
	        }
	        else
	        {
	        	drawText(timeFormat(sumsecend), 10, 320, Color.RED,Color.WHITE,40, canvas);         
	        }
	        // The two entered digits are joined as text, so d1 = 3 and d0 = 7 show as 37.
	        drawText(""+d1+d0, sWidth/2-textWidh, line5y3+30+20, Color.RED,Color.WHITE,90, canvas);         
	        
	        
	        // Unlike the other signs, signView[6] only ever draws a minus, left of the result; any
	        // other value draws nothing there.
	        if(signView[6]==1)
	        {
	        	drawText("-", sWidth/2-textWidh*2-10, line5y3+30+20, Color.RED,Color.WHITE,90, canvas);         
	        }
	        // The count rises once per redraw, not per wall-clock second, so any extra invalidate
	        // also advances it.
	        if(timeFlg)
	        {
	        	sumsec++;
	        }
	        // Only OK draws a ring; NG and INIT share the else branch, which draws nothing and
	        // only counts toward the reset.
	        if(oknginit==OK)
	        {
	    		paint.setARGB(125, 255, 0, 128);
	    		paint.setStyle(Paint.Style.STROKE);
	            // Ring centre height and radius scale with density, e.g. at 2.0 the centre is at y
	            // 250 and the radius is 240.
	            canvas.drawCircle(sWidth / 2, 250 * metricsScale / 2,
	                    250 * metricsScale/2 - 10, paint);
	    		dispcnt++;
	    		// dispcnt cycles 0, 1, 2 in both branches, so a ring set mid-cycle lasts one to
	    		// three redraws before oknginit falls back to INIT.
	    		if(dispcnt > 2)
	    		{
	    			oknginit = INIT;
	    			dispcnt = 0;
	    		}
	        }
	        else
	        {
	        	dispcnt++;
	    		if(dispcnt > 2)
	    		{
	    			oknginit = INIT;
	    			dispcnt = 0;
	    		}
	        }
        }catch(Exception e){}
    }

	/**
	 * Formats the live count, even while the clock is stopped.
	 */
	static String getTime(){
		return timeFormat(sumsec);
	}
	/**
	 * Resets the count and starts it, whereas startTime resumes without resetting.
	 */
	public static void initTime()
	{
		sumsec = 0;
		timeFlg = true;
		Log.d("initTimeTime timeFlg", "true");
	}
	
	public static void stopTime()
	{
		timeFlg = false;
		// Snapshot shown by onDraw while stopped; sumsec itself is kept, so startTime resumes from
		// it.
		sumsecend = sumsec;
		Log.d("stopTime timeFlg", "false");
	}
	public void startTime()
	{
		timeFlg = true;
		Log.d("startTime timeFlg", "true");
	}
	
	// draws text with an outline in c1 and the fill in c2
	private void drawText(String text,int px,int py,int c1,int c2,int pt,Canvas canvas){
		// Size and colour stay set on the shared paint after return, so shape drawing must set its
		// colour again.
		paint.setTextSize(pt);
	    paint.setColor(c1);
	    // Eight copies shifted one pixel in each direction form a c1 border around the c2 text
	    // drawn last on top.
	    canvas.drawText(text,px-1,py-1, paint);
	    canvas.drawText(text,px,py-1, paint);
	    canvas.drawText(text,px+1,py-1, paint);
	    canvas.drawText(text,px-1,py, paint);
	    canvas.drawText(text,px+1,py, paint);
	    canvas.drawText(text,px-1,py+1, paint);
	    canvas.drawText(text,px,py+1, paint);
	    canvas.drawText(text,px+1,py+1, paint);
	        paint.setColor(c2);
	    canvas.drawText(text, px, py,paint);
	}
	//変数.インスタンス変数.
	private Canvas canvas;
	private Paint paint;
	private Thread thread;
	private int tick;
	/**
	 * Counts redraws since the last reset; reaching 3 returns oknginit to INIT.
	 */
	private int dispcnt;
	Bitmap blackMic;
	Bitmap redMic;
	/**
	 * Static fields are shared by all instances and written by the static setters; onDraw only
	 * reads them, apart from sumsec and oknginit.
	 */
	private static boolean timeFlg = true;
	private static int sWidth;
	private static int sHeight;
	
	
	
	/**
	 * Elapsed seconds as counted by redraws.
	 */
	private static int sumsec;
	private static int sumsecend;
	private static int d1;
	private static int d0;
    /**
     * Scratch digits overwritten by each timeFormat or timeForma2 call: tens of hours, hours, tens
     * of minutes, minutes, tens of seconds, seconds.
     */
    static int[] timeDigits = new int[6];
    
    private static int[] signView = new int[7];
    private static int[] numberView = new int[6];
    private static int cntView;
    /**
     * Feedback state, one of INIT, OK or NG.
     */
    private static int oknginit = 0;
    private final static int INIT = 0;
    private final static int OK   = 1;
    private final static int NG   = 2;
    private static final int TIMER_PERIOD = 1000;
    
    private float metricsScale;
    /**
     * Fixed at 50 by every onDraw.
     */
    private int textWidh;
	// splits the seconds into hour, minute and second digits and returns "mm:ss"
	private static String timeFormat(int sumsec){
		// Example: 3725 seconds gives digits 0, 1, 0, 2, 0, 5 and the text 02:05; the hour digits
		// are computed but left out of the text, so 3725 and 125 format the same.
		timeDigits[0]=sumsec/36000;
		timeDigits[1]=((sumsec/3600)-timeDigits[0]*10);
		timeDigits[2]=(sumsec-(timeDigits[0]*10+timeDigits[1])*3600)/600;
		timeDigits[3]=((sumsec-((timeDigits[0]*10+timeDigits[1])*3600+timeDigits[2]*60*10))/60);
		timeDigits[4]=((sumsec-((timeDigits[0]*10+timeDigits[1])*3600+(timeDigits[2]*10+timeDigits[3])*60))/10);
		timeDigits[5]=(sumsec-((timeDigits[0]*10+timeDigits[1])*3600+(timeDigits[2]*10+timeDigits[3])*60+timeDigits[4]*10));
		
		String timeText = Integer.toString(timeDigits[2])
				+Integer.toString(timeDigits[3])
				+":"
				+Integer.toString(timeDigits[4])
				+Integer.toString(timeDigits[5]);
		return timeText;
	}
		// same as timeFormat but returns "mm.ss"
		private static String timeForma2(int sumsec){
			timeDigits[0]=sumsec/36000;
			timeDigits[1]=((sumsec/3600)-timeDigits[0]*10);
			timeDigits[2]=(sumsec-(timeDigits[0]*10+timeDigits[1])*3600)/600;
			timeDigits[3]=((sumsec-((timeDigits[0]*10+timeDigits[1])*3600+timeDigits[2]*60*10))/60);
			timeDigits[4]=((sumsec-((timeDigits[0]*10+timeDigits[1])*3600+(timeDigits[2]*10+timeDigits[3])*60))/10);
			timeDigits[5]=(sumsec-((timeDigits[0]*10+timeDigits[1])*3600+(timeDigits[2]*10+timeDigits[3])*60+timeDigits[4]*10));
			
			String timeText = Integer.toString(timeDigits[2])
					+Integer.toString(timeDigits[3])
					+"."
					+Integer.toString(timeDigits[4])
					+Integer.toString(timeDigits[5]);
			return timeText;
		}
		
    /**
     * Returns the live count in the dotted form, e.g. 125 seconds as 02.05.
     */
    public String getSumsec()
    {
    	return timeForma2(sumsec);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

	public static void setNumber(int[] sign,int[] number,int cnt)
	{
		// Copies exactly 7 signs and 6 numbers, so shorter arrays make arraycopy throw
		// IndexOutOfBoundsException; the copies keep later changes to the caller's arrays from
		// reaching the view.
		System.arraycopy(sign,0,signView,0,7);
		System.arraycopy(number,0,numberView,0,6);
		cntView = cnt;
	}
	public static void setInputNumber(int d1,int d0,int cnt)
	{
		NumberInfoView.d1 = d1;
		NumberInfoView.d0 = d0;
    	// While the clock runs, each input takes one from the count that onDraw raises per redraw.
    	if(timeFlg)
    	{
    		sumsec--;
    	}
	}	
	public static void setOK()
	{
		// Shows the ring for the next one to three redraws, per the cycle noted in onDraw.
		oknginit = OK;
	}
	public static void setNG()
	{
		oknginit = NG;
	}
    /**
     * dp値をpx値に変換する.
     * @param dp dp値.
     * @param ctx Context.
     */
    public static float convertDpToPixel(final float dp, Context ctx){
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();       
        // Same scale as metricsScale; e.g. 10 dp at 480 dpi is 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        
        return px;
    }

}
