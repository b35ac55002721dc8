/*
 * Checks the title screen by touching it at heights given as percentages and reading pixels from
 * its decor view, rendered with native graphics so that the colours are real. Helpers come from
 * GameTest by static import, and setUp registers the sounds so the games opened here can create
 * their players. The sound setting is stored under onoff in the PreferencesEx preferences, read by
 * the next title and obeyed by the game.
 */
package org.com.droid4649.CalcNumber;

import static org.com.droid4649.CalcNumber.GameTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
	// プレースホルダー画像の色
	static final int TITLE = 0xFF1A237E;
	/**
	 * TITLE_EN fills the default-locale title and TITLE the Japanese one, as the corner-pixel
	 * checks show.
	 */
	static final int TITLE_EN = 0xFF1B5E20;
	static final int SPEAKER_ON = 0xFFFFEB3B;
	static final int SPEAKER_OFF = 0xFF757575;

	@Before
	public void setUp() {
		registerSounds();
	}

	static int pixel(Activity a, int x, int y) {
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole window on every call, so the colour reflects the latest touch.
		decor.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	// スピーカーは幅の 1/7 の正方形、左から 30px、高さの半分から
	static int speaker(Activity a) {
		// With a width of 720 px the square is about 102 px wide, spanning x 30 to 132 and y 640
		// to 742, so (80, 690) lies inside it.
		return pixel(a, 80, 690);
	}

	@Test
	public void titleFillsScreenWithSpeakerIcon() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertEquals(TITLE_EN, pixel(a, 10, 10));
		assertEquals(TITLE_EN, pixel(a, 710, 1270));
		assertEquals(SPEAKER_ON, speaker(a));
	}

	@Test
	public void soundTapFlipsIconIsSavedAndSilencesGame() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// 50 % is y = 640, and x = 360 is right of the icon, so the toggle goes by height, not by
		// touching the icon.
		touch(a, 50);
		assertEquals(SPEAKER_OFF, speaker(a));
		// The default is true, so reading false proves the tap wrote it.
		assertFalse(a.getSharedPreferences("PreferencesEx", Context.MODE_PRIVATE).getBoolean("onoff", true));

		// 次の起動で読み出され、ゲームの効果音も止まる
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		assertEquals(SPEAKER_OFF, speaker(next));
		CalcNumberActivity g = startGame(next);
		answer(g, Math.abs(numberBuf(g)[5]));
		// The ok player was created and prepared but never started.
		assertEquals(State.PREPARED, players.get(0).getState());

		MainActivity last = Robolectric.setupActivity(MainActivity.class);
		touch(last, 50);
		assertEquals(SPEAKER_ON, speaker(last));
		// The default is false this time, so true proves the second tap saved it.
		assertTrue(last.getSharedPreferences("PreferencesEx", Context.MODE_PRIVATE).getBoolean("onoff", false));
	}

	@Test
	public void startBandOpensGameAndFinishesTitle() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		touch(a, 77);
		assertEquals(CalcNumberActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void rankingBandShowsBoard() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		touch(a, 90);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ScoreCenter");
		assertTrue(logs.get(logs.size() - 1).msg.startsWith(BOARD + ": "));
		assertFalse(a.isFinishing());
	}

	@Test
	public void bandEdgesAt70And85Percent() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// 70 % still falls in the sound band and flips it off without starting the game; 85 %
		// neither flips it back nor starts the game, but does reach the ranking band.
		touch(a, 70);
		assertEquals(SPEAKER_OFF, speaker(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		touch(a, 85);
		assertEquals(SPEAKER_OFF, speaker(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("ScoreCenter").size() > 0);
	}

	@Test
	@Config(qualifiers = "+ja-rJP")
	public void japaneseTitleAndTexts() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertEquals(TITLE, pixel(a, 10, 10));
		CalcNumberActivity g = startGame(a);
		android.app.AlertDialog d = playToEnd(g);
		assertEquals(" タイムをつぶやく", ((TextView) d.findViewById(R.id.text1)).getText().toString());
		d.findViewById(R.id.twitter).performClick();
		assertTimeSent(g, "https://twitter.com/home?status=", "今回のタイム");
	}
}
