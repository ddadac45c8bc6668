/*
 * Runs a word-study screen that shows one item of QY.qy.Mulu_Item at a time, reads it aloud and
 * then lets the user type its spelling. onCreate restores the saved item index, places every view
 * by scaling a 640x480 design grid to the display, and starts a background loop in TrackThread.
 * That loop steps through a state machine held in the static redraw field and posts numbered
 * messages to mHandler, which does the view and audio work on the main thread. Steps hand off
 * through QY.music_stats: a step sets it to 1, and clip completion, recorder or player callbacks
 * set it back to 0. Buttons, keys and the menu only write redraw_cwd, which the loop copies into
 * redraw after each pass.
 */
package mb.enwordlearn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.twm.AudPly;
import com.twm.AudRec;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements OnCompletionListener so that each clip with this listener, when it ends, starts the
 * next queued clip through onCompletion.
 */
public class p004 extends Activity implements OnCompletionListener {
	Rect rect = new Rect();
	ImageView imageView3;
	Button imageButton_exit;
	Button page_up;
	Button page_down;
	EditText editText;
	Thread thread;
	long time_b, time_e;
	/**
	 * Pending jump requested by input, with -1 meaning none; 66 steps back, 77 steps forward and
	 * 88 restarts, matching the loop's switch cases.
	 */
	int redraw_cwd = -1;
	// Each screen's own flag, volatile so its worker loop sees the change when the screen is
	// destroyed, also when a recreated screen starts a new loop.
	volatile int thread_run;
	/**
	 * Current loop state, static so it is shared by every instance of this screen; onCreate sets
	 * it to 0 before starting a new loop.
	 */
	static int redraw;
	/**
	 * Index of the shown item in QY.qy.Mulu_Item, saved under the key box in onDestroy and
	 * restored in onCreate.
	 */
	int box = 0;
	/**
	 * Letter clips indexed 0 to 25 for a to z; the queue player only plays entries inside that
	 * range.
	 */
	Integer[] p004_soundIds = { R.raw.a, R.raw.b, R.raw.c, R.raw.d, R.raw.e,
			R.raw.f, R.raw.g, R.raw.h, R.raw.i, R.raw.j, R.raw.k, R.raw.l,
			R.raw.m, R.raw.n, R.raw.o, R.raw.p, R.raw.q, R.raw.r, R.raw.s,
			R.raw.t, R.raw.u, R.raw.v, R.raw.w, R.raw.x, R.raw.y, R.raw.z, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮，不关闭
		SharedPreferences sPref = getSharedPreferences("p004", MODE_PRIVATE);
		box = sPref.getInt("box", 0);
		// A saved index past the end of the list, e.g. 12 when the list now holds 10 items, falls
		// back to the first item.
		if (box > QY.qy.Mulu_Item.size() - 1) {
			box = 0;
		}
		// Must come before setContentView below, because the platform rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统标题
		// 去掉信号栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.p004); // 加载布局

		ImageView imageView1 = (ImageView) this.findViewById(R.id.imageView1);
		TextView textView1 = (TextView) this.findViewById(R.id.textView1);
		// 33/480 of the screen height, about 49 px on a 720-high display.
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getWindowManager().getDefaultDisplay().getHeight() * 33 / 480);
		textView1.setText(QY.qy.title);
		// Positions are given on a 640x480 grid and scaled with integer math: on a 1280-wide
		// display, 64/640 gives 128 px. The rect holds margins, so right and bottom are distances
		// from the far edges, not coordinates.
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 64 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 408 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 24 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 416 / 480;
		((MarginLayoutParams) textView1.getLayoutParams()).setMargins(
				rect.left, rect.top, rect.right, rect.bottom);

		editText = (EditText) this.findViewById(R.id.editText1);

		imageView3 = (ImageView) this.findViewById(R.id.imageView3);
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 448 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 64 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 288 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 64 / 480;
		((MarginLayoutParams) imageView3.getLayoutParams()).setMargins(
				rect.left, rect.top, rect.right, rect.bottom);
		// Stays hidden until the recording step, message 3, shows it.
		imageView3.setVisibility(View.INVISIBLE);

		// Installs the spelling listeners on editText, which has to be looked up above before this
		// call.
		Play_Init();
		
		page_up = (Button) this.findViewById(R.id.imageButton_page_up);
		page_up.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.k008_000));
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 308 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 234 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 44 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 388 / 480;
		((MarginLayoutParams) page_up.getLayoutParams()).setMargins(rect.left,
				rect.top, rect.right, rect.bottom);
		// Only ACTION_UP requests the jump; the press just swaps the image. Returning false leaves
		// the event to the button's default handling.
		page_up.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					page_up.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.k008_001));
				} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					// Picked up by the loop on its next pass, which then moves back one item
					// unless it is already at the first.
					redraw_cwd = 66;
					page_up.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.k008_000));
				}
				return false;
			}
		});
		page_down = (Button) this.findViewById(R.id.imageButton_page_down);
		page_down.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.k008_002));
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 434 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 108 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 44 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 388 / 480;
		((MarginLayoutParams) page_down.getLayoutParams()).setMargins(
				rect.left, rect.top, rect.right, rect.bottom);
		page_down.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					page_down.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.k008_003));
				} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					// Same handoff as page_up, but forward, and only while the item is not the
					// last.
					redraw_cwd = 77;
					page_down.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.k008_002));
				}
				return false;
			}
		});

		imageButton_exit = (Button) this.findViewById(R.id.imageButton_exit);
		// 设定“退出”按钮的大小及相对位置
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 576 / 640;
		// Negative margins push the button slightly past the top-right edge, e.g. -4 px on a
		// 1280-wide display.
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * -2 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * -4 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 420 / 480;
		// 设定其对象的MarginLayout至xml定义的位置
		((MarginLayoutParams) imageButton_exit.getLayoutParams()).setMargins(
				rect.left, rect.top, rect.right, rect.bottom);
		// 定义“退出”按钮按下后动作
		imageButton_exit.setOnTouchListener(new Button.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					imageButton_exit.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.k000_001));
				} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					// 程序退出并返回到前一个Activity
					finish();
					// Replaces the default closing animation; it has to follow finish() to apply
					// to this exit.
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
				return false;
			}

		});
		// Resets the shared state before the new loop starts, so a recreated screen begins at step
		// 0 with the restored item.
		redraw = 0;
		thread_run = 1;
		thread = new Thread(new TrackThread());
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the screen like the exit button, and the left and right arrows request the
		// same jumps as the page buttons. The event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 程序退出并返回到前一个Activity
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			redraw_cwd = 66;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			redraw_cwd = 77;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps a touch point from screen pixels to the 640x480 grid and tests it against grid bounds;
	 * x includes both ends, y excludes both. On a 1280x720 display a touch at (640, 360) maps to
	 * (320, 240).
	 */
	public boolean Check_Box(float x, float y, int start_x, int start_y,
			int len_x, int len_y) // 检测当触摸点（x,y）落到框内的判断函数
	{
		boolean blVaild = false;
		Point currentPoint = new Point(0, 0);// 记录手指按下的位置
		// 记录手指按下的位置（纵横轴映射到0-640,0-480坐标系）
		currentPoint.x = ((int) x) * 640 / getWindowManager().getDefaultDisplay().getWidth();
		currentPoint.y = ((int) y) * 480 / getWindowManager().getDefaultDisplay().getHeight();
		if (currentPoint.x >= start_x && currentPoint.x <= len_x) {
			if (currentPoint.y > start_y && currentPoint.y < len_y) {
				blVaild = true;
			}
		}
		return blVaild;
	}

	@Override
	protected void onDestroy() {
		// Stops this screen's loop, which exits at its next check of the flag.
		thread_run = 0;
		SharedPreferences sPref = getSharedPreferences("p004", MODE_PRIVATE);
		// commit writes synchronously, so the index is stored before the screen goes away.
		sPref.edit().putInt("box", box).commit(); // 保存单元
		// Releases the shared player and empties the queue so no completion callback keeps
		// chaining clips for this screen.
		if (QY.qy.mediaPlayer != null) {
			QY.qy.mediaPlayer.release();
			QY.qy.mediaPlayer = null;
		}
		QY.qy.Music.clear();
		p000.thread_run = true;
		if (QY.qy.m_recorder != null) {
			QY.qy.m_recorder.free();
		}
		if (QY.qy.m_player != null) {
			QY.qy.m_player.free();
		}
		super.onDestroy();
	}

	/**
	 * Handles message 0 on the main thread: stops audio, loads the item's animation into
	 * QY.qy.anim, and shows the English word read-only with the Chinese text beneath. It also
	 * resets error_num, so each item's first attempt starts with no mistakes.
	 */
	public void Display_Page() throws IOException {
		imageView3.setVisibility(View.INVISIBLE);
		if (QY.qy.mediaPlayer != null)
			QY.qy.mediaPlayer.stop();
		QY.qy.Music.clear();
		QY.qy.Get_File_AnimationDrawable(box);
		ImageView imageView2 = (ImageView) this.findViewById(R.id.imageView2);
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 64 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 320 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 97 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 64 / 480;
		((MarginLayoutParams) imageView2.getLayoutParams()).setMargins(
				rect.left, rect.top, rect.right, rect.bottom);
		imageView2.setBackgroundDrawable(QY.qy.anim);

		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getWindowManager().getDefaultDisplay().getHeight() * 33 / 480);
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 320 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 64 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 112 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 304 / 480;
		((MarginLayoutParams) editText.getLayoutParams()).setMargins(rect.left,
				rect.top, rect.right, rect.bottom);
		editText.setTextColor(Color.BLUE);
		 // Caps the field at the word's length, e.g. 5 characters for apple; the cap is set before
		 // setText so the word itself still fits through the filter.
		 editText.setFilters(new InputFilter[] { new
		 InputFilter.LengthFilter(QY.qy.Mulu_Item
		 .get(box).text_en.length()) });
		editText.requestLayout();
		editText.setText(QY.qy.Mulu_Item.get(box).text_en);
		editText.setMinEms(10);
		// Display mode: the word cannot be edited until message 5 enables the field.
		editText.setFocusableInTouchMode(false);
		editText.setEnabled(false);
		editText.setFocusable(false);
		QY.qy.error_num = 0;

		TextView textView2 = (TextView) this.findViewById(R.id.textView2);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getWindowManager().getDefaultDisplay().getHeight() * 33 / 480);
		rect.left = getWindowManager().getDefaultDisplay().getWidth() * 320 / 640;
		rect.right = getWindowManager().getDefaultDisplay().getWidth() * 64 / 640;
		rect.top = getWindowManager().getDefaultDisplay().getHeight() * 176 / 480;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight() * 64 / 480;
		((MarginLayoutParams) textView2.getLayoutParams()).setMargins(
				rect.left, rect.top, rect.right, rect.bottom);
		textView2.setText(QY.qy.Mulu_Item.get(box).text_ch);
	}

	/**
	 * Replaces the queue with a copy of the item's voice_en indices and starts playing them in
	 * order while the animation runs. The chain ends, and music_stats returns to 0, when the queue
	 * empties or its head is outside 0 to 25.
	 */
	public void Display_Anim() throws IOException {
		if (QY.qy.mediaPlayer != null)
			QY.qy.mediaPlayer.stop();
		QY.qy.Music.clear();
		QY.qy.Music = new ArrayList<Integer>(
				QY.qy.Mulu_Item.get(box).voice_en);
		QY.qy.Play_Clickread_study_Music();
		QY.qy.anim.start();
	}

	/**
	 * Turns a word into letter indices, ignoring case and skipping any other character, then plays
	 * them in order: Cat queues 2, 0, 19. A word with no letters leaves the queue empty and sets
	 * music_stats to 0 at once.
	 */
	void Play_Clickread_study_Music(String voice_en) {
		if (QY.qy.mediaPlayer != null)
			QY.qy.mediaPlayer.stop();
		QY.qy.Music.clear();
		int len = voice_en.length();
		for (int i = 0; i < len; i++) {
			if ((voice_en.charAt(i) >= 'a') && (voice_en.charAt(i) <= 'z')) // 字母转为对应的字母音序号
			{
				QY.qy.Music.add(voice_en.charAt(i) - 'a');
			} else if ((voice_en.charAt(i) >= 'A')
					&& (voice_en.charAt(i) <= 'Z')) {
				QY.qy.Music.add(voice_en.charAt(i) - 'A');
			}
		}
		Play_Clickread_study_Music();
	}

	// 依次播放队列中的字母音，播完后置 music_stats 为 0
	void Play_Clickread_study_Music() {
		// Each call plays only the head of the queue and removes it; onCompletion calls back here
		// for the next one. An out-of-range head is not removed, so the chain stops there.
		if (QY.qy.Music.size() != 0) {
			if (QY.qy.mediaPlayer != null)
				QY.qy.mediaPlayer.release();
			int index = QY.qy.Music.get(0);
			if (index >= 0 && index < p004_soundIds.length) {
				QY.qy.mediaPlayer = MediaPlayer.create(this,
						p004_soundIds[index]);
				QY.qy.mediaPlayer.setOnCompletionListener(this);
				QY.qy.mediaPlayer.start();
				QY.qy.Music.remove(0);
			} else {
				QY.music_stats = 0;
			}
		} else {
			QY.music_stats = 0;
		}
	}

	class TrackThread implements Runnable {

		@Override
		public void run() {
			// Worker loop state machine. Each step sets music_stats to 1 before posting its
			// message, and the next step waits until playback, recording or replay resets it to 0.
			// Touch, key and menu input reach the loop only through redraw_cwd.
			while (thread_run == 1) {
				switch (redraw) {
				case 0:// 显示当前单词
				{
					// Drops any display message still waiting, so a fast run of jumps shows only
					// the latest item.
					mHandler.removeMessages(0);
					// Step 0 does not wait; it sets music_stats itself, so step 1 waits until the
					// item's own clips have finished.
					QY.music_stats = 1;
					mHandler.sendMessage(mHandler.obtainMessage(0));
					redraw++;
				}
				break;
				case 1:// 逐个字母拼读当前单词
					if (QY.music_stats == 0) {
						QY.music_stats = 1;
						mHandler.sendMessage(mHandler.obtainMessage(1));
						redraw++;
					}
					break;
				case 2:// 再次显示当前单词
					if (QY.music_stats == 0) {
						QY.music_stats = 1;
						mHandler.sendMessage(mHandler.obtainMessage(0));
						redraw++;
						// Start time for the recording size computed in message 3.
						time_b = System.currentTimeMillis();
					}
					break;
				// 跳至单词拼写实习
				case 3:
					if (QY.music_stats == 0) {
						QY.music_stats = 1;
						mHandler.sendMessage(mHandler.obtainMessage(5));
						// Goes straight to step 7, which moves on once a correct answer's clip has
						// finished.
						redraw = 7;
						// Message 5 does not touch music_stats, so it stays 1 until the answer
						// handler's completion chain clears it.
						time_e = System.currentTimeMillis();
					}
					break;
				// 开始录音
				case 4:
					// Message 3 starts recording, and the recorder's RecComplete callback sets
					// music_stats back to 0.
					if (QY.music_stats == 0) {
						QY.music_stats = 1;
						mHandler.sendMessage(mHandler.obtainMessage(3));
						redraw++;
					}
					break;
				// 停止录音并回放
				case 5:
					// Message 4 replays the recording from the same packet queue, and playComplete
					// sets music_stats back to 0.
					if (QY.music_stats == 0) {
						QY.music_stats = 1;
						mHandler.sendMessage(mHandler.obtainMessage(4));
						redraw++;
					}
					break;
				// 进入单词拼写
				case 6:
					if (QY.music_stats == 0) {
						QY.music_stats = 1;
						mHandler.sendMessage(mHandler.obtainMessage(5));
						redraw++;
					}
					break;
				// 下一个
				case 7:
					// At the last item this step holds, and the loop keeps passing until input
					// changes redraw.
					if ((QY.music_stats == 0)
							&& (box != QY.qy.Mulu_Item.size() - 1)) {
						box++;
						redraw = 0;
					}
					break;
				// 上一个
				case 66:
					// At the first item redraw stays 66, so the loop idles here until another jump
					// arrives.
					if (box != 0) {
						box--;
						redraw = 0;
					}
					break;
				// 下一个
				case 77:
					if (box != QY.qy.Mulu_Item.size() - 1) {
						box++;
						redraw = 0;
					}
					break;
				// 从头开始
				case 88:
					box = 0;
					redraw = 0;
					break;
				}
				// Input overrides whatever step the switch just chose, so a jump request takes
				// effect on the pass after it is made.
				if (redraw_cwd != -1) {
					redraw = redraw_cwd;
					redraw_cwd = -1;
				}
			}
		}

	}

	/**
	 * Created during construction on the main thread and bound to its looper, so view and player
	 * work happens there rather than on the loop thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 显示当前题目的单词
				try {
					Display_Page();
					Display_Anim();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:// 逐个字母拼读单词
				Play_Clickread_study_Music(QY.qy.Mulu_Item.get(box).text_en);
				break;
			// 播放结束音效
			case 2:
				if (QY.qy.mediaPlayer != null)
					QY.qy.mediaPlayer.release();
				QY.qy.mediaPlayer = MediaPlayer.create(
						p004.this,
						R.raw.s004_000);
				QY.qy.mediaPlayer
						.setOnCompletionListener(p004.this);
				QY.qy.mediaPlayer.start();
				break;
			case 3:
				imageView3
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.k004_000));
				imageView3.setVisibility(View.VISIBLE);
				QY.qy.m_recorder = new AudRec();
				// The packet queue is cleared before the new recorder fills it, so message 4
				// replays only this take.
				QY.qy.m_pkg_q.clear();
				QY.qy.m_recorder.init(QY.qy.m_pkg_q);
				// Size from the timed interval, elapsed milliseconds divided by 100: 3200 ms gives
				// 32.
				QY.qy.m_recorder
						.setsize((int) ((time_e - time_b) / 100));
				QY.qy.m_recorder.setListenter(new AudRec.RecListenter() {

					@Override
					public void RecComplete() {
						QY.music_stats = 0;
					}

				});
				QY.qy.m_recorder.start();
				break;
			case 4:
				imageView3.setVisibility(View.INVISIBLE);
				// The recorder is freed before a player reads the same queue.
				QY.qy.m_recorder.free();
				QY.qy.m_player = new AudPly();
				QY.qy.m_player.init(QY.qy.m_pkg_q);
				QY.qy.m_player.setListenter(new AudPly.PlayListenter() {

					@Override
					public void playComplete() {
						QY.music_stats = 0;
					}

				});
				QY.qy.m_player.start();
				break;
			case 5:
				imageView3.setVisibility(View.INVISIBLE);
				editText
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								8) });
				editText.requestLayout();
				editText.setText("点击这里输入单词");
				// Half-transparent black for the hint.
				editText.setTextColor(0x80000000);
				editText.setFocusableInTouchMode(true);
				editText.setEnabled(true);
				editText.setFocusable(true);
				break;
			}
		}
	};

	/**
	 * Wires editText for the spelling step: a press clears the hint and resets the length cap, and
	 * the keyboard's Done action checks the answer.
	 */
	void Play_Init() {
		editText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any exception in the check is caught and ignored.
						try {
							if (actionId == EditorInfo.IME_ACTION_DONE) // 如果按下了输入法的完成键
							{
								// 当输入值与题目相同时
								if (editText
										.getText()
										.toString()
										.compareToIgnoreCase(
												QY.qy.Mulu_Item
														.get(box).text_en) == 0) {
									editText.setEnabled(false);
									editText.setFocusable(false);
									editText.setTextColor(Color.BLUE);
									// Held at 1 until the praise clip ends; onCompletion then
									// finds the queue drained and sets music_stats to 0, which
									// lets step 7 advance.
									QY.music_stats = 1;
									if (QY.qy.mediaPlayer != null)
										QY.qy.mediaPlayer.release();
									// First clip when the answer came with no mistakes on this
									// item, second after any wrong attempt.
									if (QY.qy.error_num == 0) {
										QY.qy.mediaPlayer = MediaPlayer.create(
												p004.this,
												QY.qy.yes_soundIds[0]);
									} else {
										QY.qy.mediaPlayer = MediaPlayer.create(
												p004.this,
												QY.qy.yes_soundIds[1]);
									}
									QY.qy.mediaPlayer
											.setOnCompletionListener(p004.this);
									QY.qy.mediaPlayer.start();
								} else // 当输入值与题目不同时
								{
									editText.setTextColor(Color.RED);
									if (QY.qy.mediaPlayer != null)
										QY.qy.mediaPlayer.release();
									// The clip follows the mistake count 0, 1 or 2; the count
									// stops rising at 2, so later misses repeat the last clip. No
									// completion listener is set, so music_stats is left as it
									// was.
									QY.qy.mediaPlayer = MediaPlayer
											.create(p004.this,
													QY.qy.no_soundIds[QY.qy.error_num]);
									QY.qy.mediaPlayer.start();
									if (QY.qy.error_num < 2)
										QY.qy.error_num++;
								}
							}
						} catch (Exception e) {
						}
						// Returning false lets the keyboard also run its default handling of the
						// action.
						return false;
					}
				});
		editText.setOnTouchListener(new EditText.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press clears the hint; typed text is kept, and the cap becomes the
				// word's length, e.g. 5 for apple.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (editText.getText().toString()
							.equals("点击这里输入单词")) {
						editText.setText("");
					}
					editText
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									QY.qy.Mulu_Item
											.get(box).text_en.length()) });
					editText.requestLayout();
				}
				return false;
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Play_Clickread_study_Music();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected checks.
		menu.add(Menu.NONE, 0, 1, "从头开始");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Restarts from the first item: like the page keys, it goes through redraw_cwd, so the
			// worker loop itself sets box and state and none of its own writes undoes them.
			redraw_cwd = 88;
			break;
		}
		// Returns true for every item, marking the selection as handled.
		return true;
	}

}
