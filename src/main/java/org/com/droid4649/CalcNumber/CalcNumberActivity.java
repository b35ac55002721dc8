/*
 * Runs the game screen: each puzzle is four random digits combined pairwise, row by row, into one
 * result, which the player answers with a two-digit keypad entry. onCreate wires the buttons, sets
 * up the NumberInfoView clock and makes the first puzzle. onClick edits the entry and, on E,
 * either scores a hit and calls makeRandNumber again or marks a miss. State reaches NumberInfoView
 * through its static setters before each redraw. After ten hits a dialog offers sharing the time
 * or posting it to a ScoreCenter board, and the first back press shows an interstitial ad if one
 * is loaded.
 */
package org.com.droid4649.CalcNumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import jp.maru.scorecenter.ScoreCenter;

public class CalcNumberActivity extends Activity implements OnClickListener {

	//シーン 
	private static final int S_CLR       = 0;  
	private static final int S_PLAY      = 1;     
	private static final int S_SET       = 2;    
	private static final int S_INPUT     = 1;   //結果入力
	private static final int S_GAMEOVER  = 2;   //ゲームオーバー

	
	private MediaRecorder mRecorder;
    private boolean mRecordingFlag = false;
    private MediaPlayer[] mSePlayer;        // 効果音用プレイヤー
    private static boolean speakerONOFF;                 // スピーカーON/OFF
    
	private static Random rand  = new Random();
	private static int scene = 0;
	private static int init  = 0;
    /**
     * Only indexes 0..3 are written: the four digits on the top row of the triangle.
     */
    private int[] number = new int[10];
    /**
     * Indexes 0..5 pick add (0) or subtract (1) for each of the six combinations; index 6 is 1
     * when the final result is negative.
     */
    private int[] sign = new int[7];
    /**
     * Indexes 0..2 combine neighbouring digits, 3 and 4 combine those, and 5 holds the final
     * answer.
     */
    private int[] numberBuf = new int[6];
    /**
     * Tens digit at [0] and units digit at [1] of the player's answer.
     */
    int input_no[] = new int[2];
    int input_idx = 0;
    int input_cursoroffset = 0;
    boolean setflg = false;
    int input_stn = 0;
    boolean result = false;
    /**
     * Puzzles left to solve, counted down on each correct answer; makeRandNumber also uses it to
     * choose the difficulty.
     */
    int cnt = 10;
    int timecnt = 0;
    NumberInfoView numberInfoView;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    Button button1,button2,button3,button4,button5,
           button6,button7,button8,button9,button0,
           buttonC,buttonE;
    MediaPlayer mp;
    ScoreCenter scoreCenter;
    private AdView adView;
    private FrameLayout framelayout;
    private InterstitialAd interstitial;
    int okcnt;
    private int adcnt = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adcnt = 0;
        setContentView(R.layout.main);

        // 数字表示レイアウト
        numberInfoView = (NumberInfoView) findViewById(R.id.numberInfo);

        // The Google Mobile Ads SDK provides the AdView class for displaying
        // banner ads.
        // Locate the view in the layout file and load a AdRequest.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The interstitial starts loading here so that displayInterstitial can show it at once on
        // a back press; its listener does nothing when loading completes.
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Create an ad request.
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitial.loadAd(interstitialRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });

        // ボタンの生成
        button1 = (Button)this.findViewById(R.id.Button1);
        // Every keypad button routes to this activity's onClick, which tells them apart by
        // reference.
        button1.setOnClickListener(this);
        button2 = (Button)this.findViewById(R.id.Button2);
        button2.setOnClickListener(this);
        button3 = (Button)this.findViewById(R.id.Button3);
        button3.setOnClickListener(this);
        button4 = (Button)this.findViewById(R.id.Button4);
        button4.setOnClickListener(this);
        button5 = (Button)this.findViewById(R.id.Button5);
        button5.setOnClickListener(this);
        button6 = (Button)this.findViewById(R.id.Button6);
        button6.setOnClickListener(this);
        button7 = (Button)this.findViewById(R.id.Button7);
        button7.setOnClickListener(this);
        button8 = (Button)this.findViewById(R.id.Button8);
        button8.setOnClickListener(this);
        button9 = (Button)this.findViewById(R.id.Button9);
        button9.setOnClickListener(this);
        button0 = (Button)this.findViewById(R.id.Button0);
        button0.setOnClickListener(this);
        buttonC = (Button)this.findViewById(R.id.ButtonC);
        buttonC.setOnClickListener(this); 
        buttonE = (Button)this.findViewById(R.id.ButtonE);
        buttonE.setOnClickListener(this);
        
        // ディスプレイの横幅と高さを取得
        WindowManager windowmanager = (WindowManager)this.getSystemService(WINDOW_SERVICE);    
        Display disp = windowmanager.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();

        // WxHをセット
        NumberInfoView.setWH(width, height);
        // タイム初期化
        NumberInfoView.initTime();
        // 数字作成
        makeRandNumber();
        // If any create or setLooping call fails, the remaining players are never set up; playSe
        // and stopSe swallow exceptions, so those sounds stay silent.
        try  {
            // 効果音用プレイヤーの生成
        	mSePlayer = new MediaPlayer[3];
            mSePlayer[0] = MediaPlayer.create(this, R.raw.ok);
            mSePlayer[1] = MediaPlayer.create(this, R.raw.ng);
            mSePlayer[2] = MediaPlayer.create(this, R.raw.end);
            mSePlayer[0].setLooping(false);
            mSePlayer[1].setLooping(false);
            mSePlayer[2].setLooping(false);
        } catch (Exception e) {
            Log.e("mSePlayer", "create NG");
        }
        // MDOSのGotRanking
        scoreCenter = ScoreCenter.getInstance();
        scoreCenter.initialize(getApplicationContext());
        scoreCenter.setLogEnable(true);
        scoreCenter.setKeepViewCacheEnable(true);
    }
    
    // Activityが終了されるときにシステムが呼び出す 
    @Override
    protected void onDestroy() {
     
     super.onDestroy();
     // 各種Playerの解放 
     for (int i = 0; i <= 2; i++) {
      // Releases all three effect players, whose indexes follow their creation order in onCreate:
      // 0 correct, 1 wrong, 2 end.
      mSePlayer[i].release();
     }
     finish();
    }
    
    /** 
     * 効果音再生実行 
     */ 
    public void playSe(int num) {
     // num is 0 for a correct answer, 1 for a wrong one and 2 for the end of the game. Sound plays
     // only when the static speakerONOFF flag, set through InitView.setSpeakerONOFF, is on.
     if ((speakerONOFF)&&(mSePlayer != null)) {
      // Rewinding first lets the same effect replay from its start even if it is still playing;
      // any player error is ignored.
      try {
       // 繰り返しの為の設定 
       mSePlayer[num].seekTo(0);       
       // 効果音再生 
       mSePlayer[num].start();            
      } catch (Exception e) {
      }
     }
    }
    
    /** 
     * 効果音停止 
     */
    public void stopSe(int num) {
     if (mSePlayer != null) {
      // MediaPlayer must be prepared again after stop before it can start, so prepare follows at
      // once; errors are ignored.
      try {
       // 効果音停止 
       mSePlayer[num].stop();
       // Playerの再生準備 
       mSePlayer[num].prepare();
      } catch (Exception e) {
      }
     }
    }

    public void onClick(View v) {
    	// Digit buttons write into input_no[input_idx], and input_idx stops at 1, so a third digit
    	// overwrites the units digit: pressing 4, 2, 7 leaves 4 and 7, read as 47. A one-digit
    	// answer such as 7 is entered as 0 then 7.
    	if ( v == button1 ) {
    		input_no[input_idx] = 1;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button2 ) {
    		input_no[input_idx] = 2;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button3 ) {
    		input_no[input_idx] = 3;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button4 ) {
    		input_no[input_idx] = 4;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button5 ) {
    		input_no[input_idx] = 5;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button6 ) {
    		input_no[input_idx] = 6;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button7 ) {
    		input_no[input_idx] = 7;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button8 ) {
    		input_no[input_idx] = 8;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button9 ) {
    		input_no[input_idx] = 9;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == button0 ) {
    		input_no[input_idx] = 0;
    		if ( input_idx < 1 ) {
    			input_idx ++;
    		}
     } else if ( v == buttonC ) {
        	// C clears both digits and restarts entry at the tens digit.
        	input_no[0] = 0;
        	input_no[1] = 0;
        	result = false;
        	input_idx = 0;
    		input_stn = 0;
     } else if ( v == buttonE ) {
    	 // The entry is compared with the magnitude of the result, because sign[6] already records
    	 // whether it is negative. Top digits 3, 2, 1, 4 with only additions give rows 5, 3, 5,
    	 // then 8, 8, then 16, so the player enters 1 then 6. The magnitude is at most 9+3·9+3·9+9
    	 // = 72, so two digits always suffice.
    	 if ( (input_no[0]*10+input_no[1]) == Math.abs(numberBuf[5]) ) {
    		 	playSe(0);
	    		NumberInfoView.setOK();
	    		result = true;
	    		// cnt drops before makeRandNumber runs, so the next puzzle's difficulty follows
	    		// the count that remains.
	    		cnt --;
	    		makeRandNumber();
	    		input_no[0] = 0;
	    		input_no[1] = 0;
	    		input_stn = 0;
	    		result = false;
	    		input_idx = 0;
	    		okcnt = 10;
	    		// The tenth correct answer ends the game, and the clock stops before showDialog
	    		// reads the time.
	    		if ( cnt <= 0 ) {
	    			scene = S_GAMEOVER;
	    			// 終了の効果音
	    			playSe(2);
	    			// タイムストップ
	    			NumberInfoView.stopTime();
	    			// ダイアログをだす
	    			showDialog();
	    		}
    	 } else {
    		// A miss keeps both digits but moves the cursor back, so the next digit pressed
    		// replaces the tens digit.
    		input_idx = 0;
    		NumberInfoView.setNG();
  			playSe(1);
    	 }
     }
    	 
    	 
		// Runs after every button press, so the display always shows the current digits and the
		// remaining count.
		NumberInfoView.setInputNumber(input_no[0],input_no[1],cnt);
   		numberInfoView.invalidate();

    }
    
    
    // 数字もつくろう
    void makeRandNumber() {
    	int i,x;
    	
    	// With 5 or more puzzles left, each later digit is drawn from 0 to 9 minus its left
    	// neighbour, which keeps a nonzero pair sum at most 9; a zero draw becomes the digit's
    	// index. For example, a first digit of 6 gives rand(4), so 0..3, and a 0 becomes 1. The
    	// first digit is 1..9, with a zero draw turned into 9.
    	if ( cnt >= 5 ) {
            for (i = 0; i <= 3; i++) {
            	if ( i == 0 ) {
    	        	number[i] = rand(10);
    	        	if ( number[i] == 0 ) {
    	        		number[i] = 9;
    	        	}
            	} else {
            		x = 10 - number[i-1];
            		number[i] = rand(x);
            		if ( number[i] == 0 ) {
            			number[i] = i;
            		}
            	}
            }
    		

    	} else {
	        // With fewer than 5 left, each digit is drawn independently as 1..9, with a zero draw
	        // turned into 9.
	        for (i = 0; i <= 3; i++) {
	        	number[i] = rand(10);
	        	if ( number[i] == 0 ) {
	        		number[i] = 9;
	        	}
	        }
    	}
    	
        // Subtraction can appear only with 2 or fewer puzzles left; before that all six operators
        // are additions.
        for (i=0; i <= 5; i++) {
        	if ( cnt <= 2 ) {
            	sign[i] = rand(2);
        	} else {
        		sign[i] = 0;
        	}
        }

    	// Row two combines neighbouring top digits, row three combines row two, and numberBuf[5]
    	// is the final answer.
    	if ( sign[0] == 0 )
    		numberBuf[0] = number[0] + number[1];
    	else
    		numberBuf[0] = number[0] - number[1];
    	if ( sign[1] == 0 )
    		numberBuf[1] = number[1] + number[2];
    	else
    		numberBuf[1] = number[1] - number[2];
    	if ( sign[2] == 0 )
    		numberBuf[2] = number[2] + number[3];
    	else
    		numberBuf[2] = number[2] - number[3];
    	if ( sign[3] == 0 )
    		numberBuf[3] = numberBuf[0] + numberBuf[1];
    	else
    		numberBuf[3] = numberBuf[0] - numberBuf[1];
    	if ( sign[4] == 0 )
    		numberBuf[4] = numberBuf[1] + numberBuf[2];
    	else
    		numberBuf[4] = numberBuf[1] - numberBuf[2];
    	if ( sign[5] == 0 )
    		numberBuf[5] = numberBuf[3] + numberBuf[4];
    	else
    		numberBuf[5] = numberBuf[3] - numberBuf[4];
    	// sign[6] goes to NumberInfoView with the other signs, while onClick checks the entry
    	// against the absolute value.
    	if ( numberBuf[5] < 0 )
    		sign[6] = 1;
    	else 
    		sign[6] = 0;

    	// number[4..9] are passed along but never written here, so they stay 0.
    	NumberInfoView.setNumber(sign, number,cnt);
    }
    
    // 効果音の設定
    public static void setSpakerONOFF(boolean onoff) {
    	// Static, so the title screen can set it before this activity exists; playSe reads it.
    	speakerONOFF = onoff;
    }
    
    //結果ダイアログを表示する
    private void showDialog() {
		// めっせーじ
		final AlertDialog alertDialog = new AlertDialog.Builder(CalcNumberActivity.this).create();
		//タイム取得
		NumberInfoView.getTime();
		// The dialog is shown before its window content is replaced with the custom layout, and
		// the buttons are then looked up in that window.
		alertDialog.show();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		//レイアウトを設定
		win.setContentView(R.layout.new_layout);

		//タイトルを設定
		TextView text1 = (TextView)win.findViewById(R.id.text1);
		Locale locale = Locale.getDefault();
		// Only the exact Japan locale gets Japanese text; every other locale, including other
		// Japanese variants, gets English.
		if (locale.equals(Locale.JAPAN)) {
			text1.setText(" タイムをつぶやく");
		} else {
			text1.setText("Send Clear Time");
		}
		
		//close
		ImageButton close_btn = (ImageButton)win.findViewById(R.id.close);
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//line
		ImageButton line_btn = (ImageButton)win.findViewById(R.id.line);
		// Shares the time through a messaging app found by package id. getApplicationInfo throws
		// NameNotFoundException when that app is absent, which shows a toast instead of starting
		// the intent, and the dialog closes either way.
		line_btn.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				NumberInfoView.getTime();
				String status = "今回のタイム"+ NumberInfoView.getTime() +
						"\nAndroid"+"アプリ【脳トレ三角計算】" +
						"\nhttp://market.android.com/search?q=pub:sample_dev";

				Locale locale = Locale.getDefault();
				if (!locale.equals(Locale.JAPAN)) {
					status = "This time"+NumberInfoView.getTime()+ "\n"+"Android app"+"【Activation Brain】" +
							"\nhttp://market.android.com/search?q=pub:sample_dev";
				}
				

				try {
					// URL-encoding keeps the line breaks and non-ASCII text valid inside the
					// custom-scheme URI; UTF-8 is always supported, so the catch is not expected
					// to run.
					status = URLEncoder.encode(status, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String appId = "jp.naver.line.android";
			 	try {
			 		getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
			 		Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_VIEW);
			 		intent.setData(Uri.parse("line://msg/text/" + status));
			 		startActivity(intent);
			 	} catch (PackageManager.NameNotFoundException e) {
		 			Toast.makeText(CalcNumberActivity.this, "Line app isn't found", Toast.LENGTH_LONG).show();
			 	}
			 	alertDialog.dismiss();
			}
		});

		//Twitter
		ImageButton twitter_btn = (ImageButton)win.findViewById(R.id.twitter);
		// Opens a web share URL with the URL-encoded time message appended as the status
		// parameter, then closes the dialog.
		twitter_btn.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				String url = "https://twitter.com/home?status=";
				NumberInfoView.getTime();
				String status = "今回のタイム"+ NumberInfoView.getTime() +
						"\nAndroid"+"アプリ【脳トレ三角計算】" +
						"\nhttp://market.android.com/search?q=pub:sample_dev";

				Locale locale = Locale.getDefault();
				if (!locale.equals(Locale.JAPAN)) {
					status = "This time"+NumberInfoView.getTime()+ "\n"+"Android app"+"【Activation Brain】" +
							"\nhttp://market.android.com/search?q=pub:sample_dev";
				}
				

				try {
					url += URLEncoder.encode(status, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				alertDialog.dismiss();
			}
		});

		//ランキング
		ImageButton rank_btn = (ImageButton)win.findViewById(R.id.rank);
		// Posts the string from getSumsec as the score, shows it in a toast and opens the
		// scoreboard.
		rank_btn.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				String sumstr = numberInfoView.getSumsec();
				Toast.makeText(CalcNumberActivity.this, sumstr, Toast.LENGTH_LONG).show();
				scoreCenter.postScore("org.com.droid4649.CalcNumber_scoreboard1",sumstr);
				// スコアセンターを表示
				scoreCenter.show("org.com.droid4649.CalcNumber_scoreboard1");
				Locale locale = Locale.getDefault();
				if (locale.equals(Locale.JAPAN)) {
				}
				alertDialog.dismiss();

			}
		});
    }

    // 広告
    public void displayInterstitial() {
        // Shows nothing when the ad has not finished loading, though onKeyDown still consumes that
        // back press.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    // 乱数
	private static int rand(int num) {
		// The unsigned shift clears the sign bit, so the remainder is 0..num-1; num must be
		// positive. makeRandNumber passes 2, 10, or 10 minus a digit of 1..9.
		return (rand.nextInt() >>> 1) % num;
	} // rand()
    
    public boolean onTouchEvent(final MotionEvent event) { 
    	// Touches pass through to the default handling unchanged.
    	return super.onTouchEvent(event);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// The first back press only tries the interstitial and does not hand the key to
        	// Activity, so the screen stays open. The next press resets the counter and goes
        	// through to the default handling.
        	if ( adcnt >= 1 ) {
        		adcnt = 0;
        		ret = super.onKeyDown(keyCode, event);
        	} else {
        		adcnt ++;
        		displayInterstitial();
        	}
    		break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }


}
