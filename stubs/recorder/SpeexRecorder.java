// Stands in for the game's voice recorder (outside code, replaced here): records the microphone to
// <writable path>/voice/<playerID>.spx as Ogg Speex (narrowband, 8 kHz mono) with the javasound-speex codec.
package recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * Records the microphone to voice/<playerID>.spx under the writable path as Ogg Speex. run waits
 * on mMutex until setRecording is first called, then encodes frame by frame while isRecording
 * holds, and clears the flag itself when recording ends or fails.
 */
public class SpeexRecorder implements Runnable {

	private static final int SAMPLE_RATE = 8000;
	private static final int MODE_NARROWBAND = 0;
	private static final int QUALITY = 8;

	private final Object mMutex = new Object();
	private final String mPlayerID;
	private boolean mRecording = false;
	private boolean mAsked = false;

	public SpeexRecorder(String playerID) {
		mPlayerID = playerID;
	}

	/**
	 * Waits for setRecording, then records until setRecording(false); on an error it stops on its own.
	 */
	@Override
	public void run() {
		synchronized (mMutex) {
			while (!mAsked) {
				try {
					mMutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		try {
			record();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setRecording(false);
	}

	private void record() throws Exception {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE_NARROWBAND, QUALITY, SAMPLE_RATE, 1);
		int frameSize = encoder.getFrameSize();
		short[] pcm = new short[frameSize];

		File dir = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "voice");
		dir.mkdirs();
		OggSpeexWriter writer = new OggSpeexWriter(MODE_NARROWBAND, SAMPLE_RATE, 1, 1, false);
		writer.open(new File(dir, mPlayerID + ".spx"));
		writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);

		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameSize * 2);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			audioRecord.startRecording();
			while (isRecording() && audioRecord.read(pcm, 0, frameSize) == frameSize) {
				encoder.processData(pcm, 0, frameSize);
				byte[] packet = new byte[encoder.getProcessedDataByteSize()];
				encoder.getProcessedData(packet, 0);
				writer.writePacket(packet, 0, packet.length);
			}
			audioRecord.stop();
		} finally {
			audioRecord.release();
			writer.close();
		}
	}

	public void setRecording(boolean recording) {
		synchronized (mMutex) {
			mRecording = recording;
			mAsked = true;
			mMutex.notifyAll();
		}
	}

	public boolean isRecording() {
		synchronized (mMutex) {
			return mRecording;
		}
	}
}
