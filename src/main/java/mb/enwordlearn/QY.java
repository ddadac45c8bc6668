/*
 * Keeps the app-wide state, reached through the static qy: onCreate turns parallel string and
 * resource arrays into the Word list, and Play_Clickread_study_Music plays the raw clips queued in
 * Music in turn. Each clip's end calls onCompletion, which calls Play_Clickread_study_Music again,
 * so n queued clips take n+1 calls and the last call sets music_stats to 0. The recorder, the
 * player and their packet queue live here too.
 */
package mb.enwordlearn;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.twm.AudPly;
import com.twm.AudRec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

// 全局状态：课程、播放器及录音机。作为 Application 由系统最先创建，qy 即是它
public class QY extends Application implements OnCompletionListener {
	static QY qy;
	// p004's worker thread spins reading this; volatile lets it see the main thread's writes.
	static volatile int music_stats;

	// 一个单词：英文、中文及其读音（raw 资源号）
	static class Word {
		String text_en;
		String text_ch;
		ArrayList<Integer> voice_en = new ArrayList<Integer>();
	}

	String title;
	ArrayList<Word> Mulu_Item = new ArrayList<Word>();
	MediaPlayer mediaPlayer;
	ArrayList<Integer> Music = new ArrayList<Integer>();
	AnimationDrawable anim;
	int error_num;
	int[] yes_soundIds = { R.raw.yes_0, R.raw.yes_1 };
	int[] no_soundIds = { R.raw.no_0, R.raw.no_1, R.raw.no_2 };
	AudRec m_recorder;
	AudPly m_player;
	ConcurrentLinkedQueue<byte[]> m_pkg_q = new ConcurrentLinkedQueue<byte[]>();

	@Override
	public void onCreate() {
		super.onCreate();
		qy = this;
		title = getString(R.string.title);
		String[] en = getResources().getStringArray(R.array.text_en);
		String[] ch = getResources().getStringArray(R.array.text_ch);
		TypedArray voice = getResources().obtainTypedArray(R.array.voice_en);
		// Loops by the English array, so the Chinese array must be at least as long; a voice entry
		// that is no resource gives id 0.
		for (int i = 0; i < en.length; i++) {
			Word item = new Word();
			item.text_en = en[i];
			item.text_ch = ch[i];
			item.voice_en.add(voice.getResourceId(i, 0));
			Mulu_Item.add(item);
		}
		voice.recycle();
	}

	// 以 assets/<英文单词>/ 下的图片作为该单词的动画帧
	public void Get_File_AnimationDrawable(int box) throws IOException {
		String dir = Mulu_Item.get(box).text_en;
		anim = new AnimationDrawable();
		// One frame per file, in the order the asset manager lists them, each shown for 500 ms; an
		// empty folder leaves an animation with no frames.
		for (String name : getAssets().list(dir)) {
			InputStream in = getAssets().open(dir + "/" + name);
			anim.addFrame(Drawable.createFromStream(in, name), 500);
			in.close();
		}
	}

	// 依次播放队列中的读音，播完后置 music_stats 为 0
	void Play_Clickread_study_Music() {
		if (Music.size() != 0) {
			// Releasing the previous player first keeps only one MediaPlayer holding resources at
			// a time.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(this, Music.get(0));
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.start();
			Music.remove(0);
		} else {
			music_stats = 0;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Play_Clickread_study_Music();
	}
}
