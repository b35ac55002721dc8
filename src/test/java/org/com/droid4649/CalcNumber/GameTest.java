/*
 * Drives the game screen under Robolectric the way a player would. Each test taps the title's
 * start band to get the game's Intent, builds CalcNumberActivity from it, then presses digit, C
 * and E buttons. Results are read back by redrawing the number view onto a recording canvas and
 * collecting its strings and circles, while the expected answer is read by reflection from the
 * game's private numberBuf. The static players list gathers the sound players the game creates,
 * and the end dialog's buttons are checked through started Intents, toasts and the ScoreCenter
 * log.
 */
package org.com.droid4649.CalcNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {
	/**
	 * Indexed by digit value, so DIGITS[d] is the button that enters d; answer relies on this to
	 * split a number into tens and ones.
	 */
	static final int[] DIGITS = { R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
			R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9 };
	/**
	 * Board the ranking uses; the ScoreCenter stub logs board + ": " + its score list, which the
	 * ranking tests match.
	 */
	static final String BOARD = "org.com.droid4649.CalcNumber_scoreboard1";
	// 作られた効果音プレイヤー (ok, ng, end の順)
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	// ホストの役目: 効果音を MediaPlayer に登録する
	@Before
	public void setUp() {
		// Must run before any activity is built: ShadowMediaPlayer only accepts a data source it
		// has MediaInfo for, and the create listener must be in place before the game makes its
		// players.
		registerSounds();
	}

	static void registerSounds() {
		for (int id : new int[] { R.raw.ok, R.raw.ng, R.raw.end }) {
			// Keyed by the resource URI built from the numeric raw id; MediaInfo(200, 0) gives
			// each sound a 200 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://org.com.droid4649.CalcNumber/" + id),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		// The list is static and only startGame clears it, so it would otherwise grow across
		// tests.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
	}

	// 画面の高さの percent % をタッチ
	static void touch(MainActivity a, float percent) {
		// The qualifiers give a 720x1280 px screen (360x640 dp at xhdpi), so x = 360 is the centre
		// and, for example, 77 % lands at y = 985.6.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 1280 * percent / 100f, 0));
	}

	// タイトルのスタート帯をタッチしてゲームを開く
	static CalcNumberActivity startGame(MainActivity title) {
		touch(title, 77);
		Intent intent = shadowOf(title).getNextStartedActivity();
		// Cleared after the title and before the game exists, so indices 0, 1 and 2 are the game's
		// own players.
		players.clear();
		return Robolectric.buildActivity(CalcNumberActivity.class, intent).setup().get();
	}

	static CalcNumberActivity startGame() {
		return startGame(Robolectric.setupActivity(MainActivity.class));
	}

	// 押したあと、端末と同じく画面を描き直す
	static void click(CalcNumberActivity g, int id) {
		g.findViewById(id).performClick();
		redraw(g);
	}

	static int[] numberBuf(CalcNumberActivity g) throws Exception {
		// Field.get returns the game's live array, so writing into it (as the magnitude test does)
		// changes what the game checks.
		java.lang.reflect.Field f = CalcNumberActivity.class.getDeclaredField("numberBuf");
		f.setAccessible(true);
		return (int[]) f.get(g);
	}

	// 二桁を入れて E を押す
	static void answer(CalcNumberActivity g, int value) {
		// Value must be 0 to 99; for example, 47 presses Button4, Button7, then E.
		click(g, DIGITS[value / 10]);
		click(g, DIGITS[value % 10]);
		click(g, R.id.ButtonE);
	}

	static AlertDialog playToEnd(CalcNumberActivity g) throws Exception {
		for (int i = 0; i < 10; i++) {
			// numberBuf[5] holds the expected answer, possibly negative, and the game compares
			// against its magnitude; ten right answers end the game.
			answer(g, Math.abs(numberBuf(g)[5]));
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// ゲーム画面を描く
	static Canvas redraw(CalcNumberActivity g) {
		// Without native graphics mode the canvas's shadow is a ShadowLegacyCanvas that records
		// draw calls, so the bitmap only serves as a target and no pixels are read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 820, Bitmap.Config.ARGB_8888));
		g.findViewById(R.id.numberInfo).draw(canvas);
		return canvas;
	}

	// 画面に描かれた文字 (縁取りの重ね書きは一つにまとめる)
	static List<String> drawnTexts(CalcNumberActivity g) {
		ShadowLegacyCanvas shadow = Shadow.extract(redraw(g));
		List<String> texts = new ArrayList<String>();
		// Assumes each string is drawn exactly nine times in a row; taking every ninth event gives
		// 0 to 3 the four numbers, 4 to 9 the plus signs, 10 the LAST counter, 11 the clock and 12
		// the two-digit input.
		for (int i = 0; i < shadow.getTextHistoryCount(); i += 9) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	// 送った ACTION_VIEW の URI が prefix と符号化したタイム入りの文で始まる
	static void assertTimeSent(CalcNumberActivity g, String prefix, String label) throws Exception {
		Intent sent = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// getTime is static, so after the game ends it gives the stopped time; label, time and
		// newline are URL-encoded as UTF-8 before the prefix match.
		assertTrue(sent.getDataString().startsWith(prefix + URLEncoder.encode(label + NumberInfoView.getTime() + "\n", "UTF-8")));
	}

	@Test
	public void gameScreenShowsProblemAndTimerRedrawsIt() throws Exception {
		CalcNumberActivity g = startGame();
		List<String> t = drawnTexts(g);
		// The four drawn numbers weighted 1, 3, 3, 1 must add up to numberBuf[5]; for example, 2,
		// 5, 1, 4 give 2 + 15 + 3 + 4 = 24.
		int top = Integer.parseInt(t.get(0)) + 3 * Integer.parseInt(t.get(1)) + 3 * Integer.parseInt(t.get(2))
				+ Integer.parseInt(t.get(3));
		assertEquals(numberBuf(g)[5], top);
		assertEquals(List.of("+", "+", "+", "+", "+", "+", "LAST:10", "00:00"), t.subList(4, 12));
		NumberInfoView v = (NumberInfoView) g.findViewById(R.id.numberInfo);
		// The draw just made leaves the view clean; sleeping over a second lets its timer fire,
		// and idling the main looper runs what it queued, after which the view is dirty and draws
		// 00:01.
		assertFalse(v.isDirty());
		Thread.sleep(1300);
		ShadowLooper.idleMainLooper();
		assertTrue(v.isDirty());
		assertEquals("00:01", drawnTexts(g).get(11));
	}

	// 回転で作り直すと、古いビューのタイマーは止まる
	@Test
	public void recreatedScreenStopsOldTimer() throws Exception {
		// Threads alive before building, so the one new java.util.Timer thread (named Timer-N) can
		// be picked out.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<CalcNumberActivity> c = Robolectric.buildActivity(CalcNumberActivity.class).setup();
		List<Thread> timers = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertEquals(1, timers.size());
		c.recreate();
		// recreate destroyed the old activity, and its timer thread must end within two seconds.
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}

	@Test
	public void digitsFillTensThenOnesAndClearResets() {
		CalcNumberActivity g = startGame();
		click(g, R.id.Button4);
		click(g, R.id.Button2);
		click(g, R.id.Button7);
		// The first digit goes to the tens and each later one overwrites the ones, so 4, 2, 7
		// shows 47, not 72.
		assertEquals("47", drawnTexts(g).get(12));
		click(g, R.id.ButtonC);
		// C zeroes both digits and returns the cursor to the tens, so the next 5 shows 50.
		assertEquals("00", drawnTexts(g).get(12));
		click(g, R.id.Button5);
		assertEquals("50", drawnTexts(g).get(12));
	}

	@Test
	public void rightAnswerPlaysOkShowsRingAndMakesNextProblem() throws Exception {
		CalcNumberActivity g = startGame();
		int top = numberBuf(g)[5];
		click(g, DIGITS[top / 10]);
		click(g, DIGITS[top % 10]);
		// Pressed without click's redraw so that the next draw is the first frame after the
		// answer.
		g.findViewById(R.id.ButtonE).performClick();
		// 丸五つと正解の輪
		ShadowLegacyCanvas screen = Shadow.extract(redraw(g));
		assertEquals(6, screen.getCirclePaintHistoryCount());
		assertEquals(State.STARTED, players.get(0).getState());
		// The counter drops to LAST:9, the clock still reads 00:00 and the input is reset to 00.
		assertEquals(List.of("LAST:9", "00:00", "00"), drawnTexts(g).subList(10, 13));
	}

	@Test
	public void answerIsCheckedAgainstMagnitudeOfTop() throws Exception {
		CalcNumberActivity g = startGame();
		int[] buf = numberBuf(g);
		answer(g, buf[5] + 1);
		// A wrong answer starts the ng player at index 1, leaves ok unstarted and keeps the
		// counter at 10.
		assertEquals(State.STARTED, players.get(1).getState());
		assertNotEquals(State.STARTED, players.get(0).getState());
		assertEquals("LAST:10", drawnTexts(g).get(10));
		// カーソルは十の位に戻り、一の位は残る
		click(g, R.id.Button3);
		// For example, a top of 42 enters 43, and pressing 3 then shows 33.
		assertEquals("3" + (buf[5] + 1) % 10, drawnTexts(g).get(12));
		// Negating the game's live value shows that only its magnitude is compared, since the
		// positive answer still counts.
		buf[5] = -buf[5];
		click(g, R.id.ButtonC);
		answer(g, -buf[5]);
		assertEquals("LAST:9", drawnTexts(g).get(10));
	}

	@Test
	public void tenthRightAnswerEndsGameAndStopsTime() throws Exception {
		CalcNumberActivity g = startGame();
		for (int i = 0; i < 9; i++) {
			answer(g, Math.abs(numberBuf(g)[5]));
		}
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("LAST:1", drawnTexts(g).get(10));
		answer(g, Math.abs(numberBuf(g)[5]));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The tenth answer opens the end dialog and starts the end sound at index 2.
		assertEquals(State.STARTED, players.get(2).getState());
		assertEquals("Send Clear Time", ((TextView) d.findViewById(R.id.text1)).getText().toString());
		// 止まったタイムが描かれ、送るタイムと同じ。描き直しても進まない
		String time = NumberInfoView.getTime();
		assertEquals(time, drawnTexts(g).get(11));
		assertEquals(time, drawnTexts(g).get(11));
	}

	@Test
	public void timeIsShownAsMinutesAndSeconds() {
		CalcNumberActivity g = startGame();
		// 614 redraws must show 10:14 (614 = 10 × 60 + 14) on the next draw, while getSumsec, read
		// after that draw, already gives 10.15 in minutes.seconds form.
		for (int i = 0; i < 614; i++) {
			redraw(g);
		}
		assertEquals("10:14", drawnTexts(g).get(11));
		assertEquals("10.15", ((NumberInfoView) g.findViewById(R.id.numberInfo)).getSumsec());
	}

	@Test
	public void lineSendsTimeWhenInstalledElseToasts() throws Exception {
		CalcNumberActivity g = startGame();
		AlertDialog d = playToEnd(g);
		// With no package for the line button installed, it only toasts, yet still closes the
		// dialog.
		d.findViewById(R.id.line).performClick();
		assertEquals("Line app isn't found", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());

		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(g.getPackageManager()).installPackage(line);
		// A fresh game is needed after installing, because the first dialog is already closed.
		g = startGame();
		d = playToEnd(g);
		d.findViewById(R.id.line).performClick();
		assertTimeSent(g, "line://msg/text/", "This time");
		assertFalse(d.isShowing());
	}

	@Test
	public void twitterOpensStatusWithTime() throws Exception {
		CalcNumberActivity g = startGame();
		AlertDialog d = playToEnd(g);
		d.findViewById(R.id.twitter).performClick();
		assertTimeSent(g, "https://twitter.com/home?status=", "This time");
		assertFalse(d.isShowing());
	}

	@Test
	public void rankingPostsAndShowsTimeAndCloseDismisses() throws Exception {
		CalcNumberActivity g = startGame();
		AlertDialog d = playToEnd(g);
		d.findViewById(R.id.rank).performClick();
		// The toast carries the posted time as dd.dd; the stub's show then logs the board, whose
		// list must end with that time.
		String time = ShadowToast.getTextOfLatestToast();
		assertTrue(time, time.matches("\\d\\d\\.\\d\\d"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ScoreCenter");
		assertTrue(logs.get(logs.size() - 1).msg.matches(BOARD + ": \\[.*" + time + "\\]"));
		assertFalse(d.isShowing());

		d = playToEnd(startGame());
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void adsLoadNothingAndBackLeavesOnSecondPress() {
		CalcNumberActivity g = startGame();
		// The layout's adView inflates to the stub AdView, which loads nothing.
		assertTrue(g.findViewById(R.id.adView) instanceof AdView);
		for (int press = 1; press <= 2; press++) {
			assertFalse(g.isFinishing());
			// Each press sends a down and an up; the first press leaves the game running and only
			// the second finishes it.
			g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(g.isFinishing());
	}
}
