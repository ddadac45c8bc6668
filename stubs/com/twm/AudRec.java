// Stand-in for the com.twm recorder, outside code that no registry serves: records the
// microphone through android.media.AudioRecord on a thread of its own, one packet of 16-bit PCM
// a tenth of a second into the queue, until setsize() packets, then calls RecComplete().
package com.twm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Queue;

public class AudRec extends Thread {
	public interface RecListenter {
		void RecComplete();
	}

	static final int RATE = 8000;
	static final int PACKET = RATE * 2 / 10; // bytes in a tenth of a second
	Queue<byte[]> queue;
	int size;
	RecListenter listenter;
	volatile boolean running = true;

	public void init(Queue<byte[]> queue) {
		this.queue = queue;
	}

	public void setsize(int size) {
		this.size = size;
	}

	public void setListenter(RecListenter listenter) {
		this.listenter = listenter;
	}

	@Override
	public void run() {
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(PACKET,
						AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT)));
		record.startRecording();
		for (int i = 0; i < size && running; i++) {
			byte[] pkg = new byte[PACKET];
			record.read(pkg, 0, PACKET);
			queue.add(pkg);
		}
		record.stop();
		record.release();
		listenter.RecComplete();
	}

	// Stops the recording after the packet under way; the thread releases the device.
	public void free() {
		running = false;
	}
}
