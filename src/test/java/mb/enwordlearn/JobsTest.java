/*
 * Robolectric tests drive p004 the way a learner does. setUp makes every clip last 300 ms and logs
 * each MediaPlayer created, open or openAt builds the screen, and until waits on its text while
 * idle advances the main looper and the wall clock together. Tests act through touches, keys and
 * editor actions, then check texts, backgrounds and the clips in played(). close must see p004's
 * worker thread end after destroy.
 */
package mb.enwordlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

// Each job of shared/JOBS.md as its user runs it: p004's worker thread posts to the main looper,
// which the test runs with the clock advancing, so clips complete.
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * One shadow per MediaPlayer, in creation order, so the list gives the clip order; a test
	 * clears it to look only at later clips.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	ActivityController<p004> controller;
	p004 screen;

	@Before
	public void setUp() {
		// The host's set-up: every clip lasts 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void close() throws InterruptedException {
		// Tests call close themselves in order to reopen the screen; clearing controller makes the
		// later @After call do nothing.
		if (controller != null) {
			controller.pause().stop().destroy();
			// Destroying p004 must end its worker thread within 5 s, or the thread would run on
			// into the next test.
			screen.thread.join(5000);
			assertFalse(screen.thread.isAlive());
			controller = null;
		}
	}

	void open(Intent intent) {
		controller = Robolectric.buildActivity(p004.class, intent).setup();
		screen = controller.get();
	}

	void openAt(int box) {
		// commit writes synchronously, so p004 reads the position when it is created; openAt(3)
		// shows that a position past the three words starts at the first.
		app.getSharedPreferences("p004", Context.MODE_PRIVATE).edit().putInt("box", box).commit();
		open(new Intent(app, p004.class));
	}

	// Runs the main looper, its clock no faster than the wall clock that p004 times the learner by.
	void until(BooleanSupplier done) throws InterruptedException {
		// At most 2000 steps of 10 ms, about 20 s, before the assertion fails.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
			idle(10);
		assertTrue(done.getAsBoolean());
	}

	void idle(int millis) throws InterruptedException {
		// Each step moves the looper clock 10 ms and sleeps 10 ms, so the worker thread's
		// wall-clock timing keeps pace; idle(500) is 50 steps, and anything under 10 does nothing.
		for (int i = 0; i < millis / 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	void untilWord(String ch) throws InterruptedException {
		until(() -> text(R.id.textView2).equals(ch));
	}

	void untilHint() throws InterruptedException {
		// The hint appears once the word has been shown and spelled and input is open.
		until(() -> screen.editText.getText().toString().equals("点击这里输入单词"));
	}

	// The clips played so far, in order.
	List<Integer> played() {
		List<Integer> ids = new ArrayList<>();
		for (ShadowMediaPlayer player : players)
			ids.add(player.getSourceResId());
		return ids;
	}

	int lastPlayed() {
		return players.get(players.size() - 1).getSourceResId();
	}

	void touch(View view, int action) {
		// Down time and event time 0, at point (1, 1), with no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	void key(int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	int resource(View view) {
		// The drawable's resource id as Robolectric recorded it, which tells the pressed image
		// from the normal one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	void answer(String word) {
		screen.editText.setText(word);
		// Runs the editor's action listener as the keyboard's Done key would.
		screen.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void launcherOpensTheWordScreenAtTheFirstWord() throws InterruptedException {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("mb.enwordlearn");
		assertEquals(p000.class.getName(), launch.getComponent().getClassName());
		p000 start = Robolectric.buildActivity(p000.class, launch).setup().get();
		((android.view.ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(p004.class.getName(), next.getComponent().getClassName());
		assertFalse(p000.thread_run);
		open(next);
		untilWord("猫");
		close();
		assertTrue(p000.thread_run);
	}

	@Test
	public void showsTheWordThenSpellsItAndShowsItAgain() throws InterruptedException {
		open(new Intent(app, p004.class));
		untilWord("猫");
		assertEquals("动物", text(R.id.textView1));
		assertEquals("Cat", text(R.id.editText1));
		assertEquals(Color.BLUE, screen.editText.getCurrentTextColor());
		assertFalse(screen.editText.isEnabled());
		View picture = screen.findViewById(R.id.imageView2);
		assertSame(QY.qy.anim, picture.getBackground());
		assertEquals(2, QY.qy.anim.getNumberOfFrames());
		assertTrue(QY.qy.anim.isRunning());
		untilHint();
		// The word's voice, then each letter, then the word again.
		assertEquals(Arrays.asList(R.raw.cat, R.raw.c, R.raw.a, R.raw.t, R.raw.cat), played());
	}

	@Test
	public void spellingPracticeMarksAnswersAndMovesOn() throws InterruptedException {
		open(new Intent(app, p004.class));
		untilHint();
		EditText edit = screen.editText;
		assertTrue(edit.isEnabled());
		touch(edit, MotionEvent.ACTION_DOWN);
		// Touching the field clears the hint so the learner can type.
		assertEquals("", edit.getText().toString());
		players.clear();
		for (String wrong : new String[] { "cta", "dog", "kat", "cab" }) {
			answer(wrong);
			assertEquals(Color.RED, edit.getCurrentTextColor());
		}
		// Each wrong answer moves one sound further along no_soundIds and stays at the last: no_0,
		// no_1, no_2, no_2.
		assertEquals(Arrays.asList(R.raw.no_0, R.raw.no_1, R.raw.no_2, R.raw.no_2), played());
		answer("cAT");
		assertEquals(Color.BLUE, edit.getCurrentTextColor());
		assertFalse(edit.isEnabled());
		// A right answer after errors plays yes_1; the first-try answer below plays yes_0.
		assertEquals(R.raw.yes_1, lastPlayed());
		untilWord("狗");
		untilHint();
		answer("dog");
		assertEquals(R.raw.yes_0, lastPlayed());
		untilWord("鸟");
	}

	@Test
	public void pagesByButtonsAndKeysWithinTheList() throws InterruptedException {
		open(new Intent(app, p004.class));
		untilWord("猫");
		touch(screen.page_down, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.k008_003, resource(screen.page_down));
		touch(screen.page_down, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.k008_002, resource(screen.page_down));
		untilWord("狗");
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		untilWord("鸟");
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Waits long enough for a move to show; box stays 2 at the last word.
		idle(500);
		assertEquals(2, screen.box);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		untilWord("狗");
		touch(screen.page_up, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.k008_001, resource(screen.page_up));
		touch(screen.page_up, MotionEvent.ACTION_UP);
		untilWord("猫");
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		idle(500);
		assertEquals(0, screen.box);
	}

	@Test
	public void exitSavesThePositionAndReopeningResumesThere() throws InterruptedException {
		open(new Intent(app, p004.class));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		untilWord("狗");
		touch(screen.imageButton_exit, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.k000_001, resource(screen.imageButton_exit));
		touch(screen.imageButton_exit, MotionEvent.ACTION_UP);
		assertTrue(screen.isFinishing());
		assertEquals(android.R.anim.slide_in_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
		close();
		open(new Intent(app, p004.class));
		untilWord("狗");
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen.isFinishing());
		close();
		openAt(3);
		untilWord("猫");
	}

	@Test
	public void menuStartsAgainAtTheFirstWord() throws InterruptedException {
		openAt(2);
		untilWord("鸟");
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertEquals("从头开始", menu.getItem(0).getTitle().toString());
		screen.onOptionsItemSelected(menu.getItem(0));
		untilWord("猫");
	}

	@Test
	public void endSoundPlaysAndReleasesTheLoop() throws InterruptedException {
		openAt(2);
		untilHint();
		// Message 2 ends the session: it plays s004_000, and music_stats falls to 0 once that clip
		// is done.
		screen.mHandler.sendEmptyMessage(2);
		until(() -> QY.music_stats == 0);
		assertEquals(R.raw.s004_000, lastPlayed());
	}

	@Test
	public void recordsForTheMeasuredTimeThenPlaysItBack() throws InterruptedException {
		openAt(2);
		untilHint();
		// Recording lasts the time measured while the word played, one packet per 100 ms: 350 ms
		// gives 3 packets, with the fraction dropped.
		int packets = (int) ((screen.time_e - screen.time_b) / 100);
		assertTrue(packets >= 3); // at least the 300 ms of the word's voice
		// Set to 1 first, so the wait below passes only once recording completes and clears it.
		QY.music_stats = 1;
		screen.mHandler.sendEmptyMessage(3);
		idle(10);
		assertEquals(View.VISIBLE, screen.imageView3.getVisibility());
		assertEquals(R.drawable.k004_000, resource(screen.imageView3));
		until(() -> QY.music_stats == 0);
		assertEquals(packets, QY.qy.m_pkg_q.size());

		int[] bytes = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes[0] += data.length);
		QY.music_stats = 1;
		screen.mHandler.sendEmptyMessage(4);
		idle(10);
		assertEquals(View.INVISIBLE, screen.imageView3.getVisibility());
		until(() -> QY.music_stats == 0);
		// Each packet is 1600 bytes: 8000 samples a second, 2 bytes each, for a tenth of a second;
		// three packets give 4800.
		assertEquals(packets * 1600, bytes[0]);
	}
}
