// Stands in for the game's voice player (outside code, replaced here): decodes an Ogg Speex file with the
// javasound-speex codec and plays the PCM through an AudioTrack on its own thread.
package recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;

import org.xiph.speex.SpeexDecoder;

/**
 * Plays an Ogg Speex file on a background thread. decode joins Ogg segments into packets. onPacket
 * sets up the decoder and an AudioTrack from packet 0, skips packet 1, and decodes each later
 * packet to 16-bit PCM for the track. stopPlay only clears the volatile flag that both loops poll.
 */
public class SpeexPlayer {

	private final String mPath;
	private volatile boolean mPlaying = false;
	private SpeexDecoder mDecoder;
	private AudioTrack mAudioTrack;
	private int mFramesPerPacket;

	public SpeexPlayer(String path) {
		mPath = path;
	}

	public void startPlay() {
		mPlaying = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					decode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mAudioTrack != null) {
					mAudioTrack.stop();
					mAudioTrack.release();
				}
				mPlaying = false;
			}
		}).start();
	}

	public void stopPlay() {
		mPlaying = false;
	}

	/**
	 * False once the file has been played out, or after stopPlay.
	 */
	public boolean isPlaying() {
		return mPlaying;
	}

	/**
	 * Reads the Ogg pages and joins their segments into packets: the Speex header, the comment, then audio.
	 */
	private void decode() throws Exception {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mPath)));
		try {
			byte[] pageHeader = new byte[27];
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			int packetNo = 0;
			while (mPlaying) {
				try {
					in.readFully(pageHeader);
				} catch (EOFException e) {
					break;
				}
				byte[] lacing = new byte[pageHeader[26] & 0xff];
				in.readFully(lacing);
				for (int i = 0; i < lacing.length && mPlaying; i++) {
					byte[] segment = new byte[lacing[i] & 0xff];
					in.readFully(segment);
					packet.write(segment, 0, segment.length);
					if (segment.length < 255) {
						onPacket(packetNo++, packet.toByteArray());
						packet.reset();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	private void onPacket(int packetNo, byte[] data) throws Exception {
		if (packetNo == 0) {
			int rate = readInt(data, 36);
			int mode = readInt(data, 40);
			int channels = readInt(data, 48);
			mFramesPerPacket = readInt(data, 64);
			mDecoder = new SpeexDecoder();
			mDecoder.init(mode, rate, channels, true);
			int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
					AudioTrack.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
			mAudioTrack.play();
		} else if (packetNo > 1) {
			mDecoder.processData(data, 0, data.length);
			for (int i = 1; i < mFramesPerPacket; i++) {
				mDecoder.processData(false);
			}
			byte[] pcm = new byte[mDecoder.getProcessedDataByteSize()];
			mDecoder.getProcessedData(pcm, 0);
			mAudioTrack.write(pcm, 0, pcm.length);
		}
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}
}
