/*
 * Draws the title screen: the title bitmap stretched over the whole screen and a square speaker
 * icon showing the sound setting. Size and sound state are static fields that MainActivity sets
 * through setWH and setSpeakerONOFF before redraws.
 */
package org.com.droid4649.CalcNumber;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class InitView extends View {
	private static int sWidth;
	private static int sHeight;
	private static double scale;
	private Bitmap image;
	private Bitmap spakeron;
	private Bitmap spakeroff;
	static boolean spakerONOFF = true;
	
	public InitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = context.getResources();
		Locale locale = Locale.getDefault();
		// The Japanese title image is used only for the exact Japan locale.
		if (locale.equals(Locale.JAPAN)) {
			image = BitmapFactory.decodeResource(r, R.drawable.title);
		} else {
			image = BitmapFactory.decodeResource(r, R.drawable.titleen);
		}
		spakeron = BitmapFactory.decodeResource(r, R.drawable.speakeron);
		spakeroff = BitmapFactory.decodeResource(r, R.drawable.speakeroff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect src;
		Rect dst;

		image.getWidth();
		
	    // タイトル表示
		src = new Rect(0, 0, image.getWidth(), image.getHeight());
		dst = new Rect(0, 0, sWidth,  sHeight);
		canvas.drawBitmap(image, src, dst, null);
		
		// スピーカーの表示
		if (spakerONOFF) {
			src = new Rect(0, 0, spakeron.getWidth(), spakeron.getHeight());
			// The icon's side is scale, one seventh of the width, placed 30 px from the left at
			// half height; a 700 px wide screen gives a 100 px square.
			dst = new Rect(30, (int)(sHeight*0.5), (int)(scale+30), (int)(sHeight*0.5+scale));
			canvas.drawBitmap(spakeron, src, dst, null);
		} else {
			src = new Rect(0, 0, spakeroff.getWidth(), spakeroff.getHeight());
			dst = new Rect(30, (int)(sHeight*0.5), (int)(scale+30), (int)(sHeight*0.5+scale));
			canvas.drawBitmap(spakeroff, src, dst, null);
		}
	}
	
	// 効果音の設定
	public static void setSpeakerONOFF(boolean spakeronff) {
		spakerONOFF = spakeronff;
		// Also updates CalcNumberActivity's flag, so game sounds follow the toggle on the title
		// screen.
		CalcNumberActivity.setSpakerONOFF(spakeronff);
	}

	// スケールの設定
	public static void setWH(int w, int h) {
		// Must run before the first onDraw, or the title is drawn into a zero-size rectangle.
		sWidth = w;
		sHeight = h;
		scale = w/7.0;
	}

}
