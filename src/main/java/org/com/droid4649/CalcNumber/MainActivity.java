/*
 * Runs the title screen: it sizes InitView to the display, restores the sound setting from
 * preferences, and maps taps by vertical position to the scoreboard, the game, or a sound toggle
 * that is saved again at once.
 */
package org.com.droid4649.CalcNumber;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import jp.maru.scorecenter.ScoreCenter;

public class MainActivity extends Activity implements OnClickListener {
    private InitView initView;
	private ScoreCenter scoreCenter;
	private int width;
	private int height;
	private boolean speakerONOFF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // ディスプレイの横幅と高さを取得
        WindowManager windowmanager = (WindowManager)this.getSystemService(WINDOW_SERVICE);    
        Display disp = windowmanager.getDefaultDisplay();
        width = disp.getWidth();
        height = disp.getHeight();
        // Set before setContentView so that InitView has its size on its first draw.
        InitView.setWH(width, height);

        setContentView(R.layout.init);
        initView = (InitView)findViewById(R.id.numberInfo);
        // MDOSのGotRanking
        scoreCenter = ScoreCenter.getInstance();
        scoreCenter.initialize(getApplicationContext());
        scoreCenter.setLogEnable(true);
        scoreCenter.setKeepViewCacheEnable(true);
        // 効果音の設定を読み出し
		SharedPreferences pref = getSharedPreferences("PreferencesEx",MODE_PRIVATE);
		// Sound defaults to on when no setting was saved; the stored value reaches both InitView
		// and CalcNumberActivity.
		speakerONOFF = pref.getBoolean("onoff", true);
		InitView.setSpeakerONOFF(speakerONOFF);
		
        initView.invalidate();
    }

	// Activityが終了されるときにシステムが呼び出す 
    @Override
    protected void onDestroy() {
     super.onDestroy();
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    float posy;

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
    	// タッチされた座標取得
    	posy = event.getY()*100.0f / height;
    	if ( posy >= 85.0f ) {
            scoreCenter.show("org.com.droid4649.CalcNumber_scoreboard1");
    	} else if ( posy < 85.0f && posy > 70.0f ) {
        	Intent calcNumberActivityIntent = new Intent( this, CalcNumberActivity.class );
        	startActivity( calcNumberActivityIntent );
        	// The title activity finishes once the game starts, so it does not stay beneath the
        	// game.
        	finish();
    	} else {
    		if ( speakerONOFF ) {
    			InitView.setSpeakerONOFF(false);
    			speakerONOFF = false;
    			initView.invalidate();
    		} else {
    			InitView.setSpeakerONOFF(true);
    			speakerONOFF = true;
    			initView.invalidate();
    		}

			// commit writes the new setting synchronously so that onCreate reads it back on the
			// next launch.
			SharedPreferences pref = getSharedPreferences("PreferencesEx", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("onoff", speakerONOFF);
			editor.commit();
    		
    	}
    }
    	
    // Every touch, handled or not, is also passed to the default handler.
    return super.onTouchEvent(event);
    }

	public void onClick(View v) {
	}

}
