// Stand-in for the com.twm player, outside code that no registry serves: plays the queue's
// packets (16-bit PCM, as AudRec records them) in order through android.media.AudioTrack on a
// thread of its own, then calls playComplete().
package com.twm;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Queue;

public class AudPly extends Thread {
	public interface PlayListenter {
		void playComplete();
	}

	Queue<byte[]> queue;
	PlayListenter listenter;
	volatile boolean running = true;

	public void init(Queue<byte[]> queue) {
		this.queue = queue;
	}

	public void setListenter(PlayListenter listenter) {
		this.listenter = listenter;
	}

	@Override
	public void run() {
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudRec.RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(
						AudRec.PACKET, AudioTrack.getMinBufferSize(AudRec.RATE,
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
				AudioTrack.MODE_STREAM);
		track.play();
		for (byte[] pkg : queue) {
			if (!running)
				break;
			track.write(pkg, 0, pkg.length);
		}
		track.stop();
		track.release();
		listenter.playComplete();
	}

	// Stops the playback after the packet under way; the thread releases the device.
	public void free() {
		running = false;
	}
}
