package com.velbelor.mprtrial;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone with AudioRecord into a 16-bit PCM WAV file (karaoke takes). The RIFF
 * header is written with empty sizes by prepare; a thread appends the samples while recording,
 * and stop writes the sizes in.
 */
public class ExtAudioRecorder {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	// The one rate every device has to record at
	private static final int SAMPLE_RATE = 44100;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int WAV_HEADER_SIZE = 44;

	private final short m_channels;
	private final int m_bufferSize;
	private AudioRecord m_audioRecord;
	private String m_outputFilePath;
	private RandomAccessFile m_outputFile;
	private Thread m_recordingThread;
	private volatile boolean m_recording = false;
	private int m_payloadSize = 0;
	private volatile IOException m_writeError = null;

	/**
	 * A new recorder of the microphone, in stereo or in mono.
	 */
	public static ExtAudioRecorder getInstanse(boolean stereo) {
		return new ExtAudioRecorder(stereo);
	}

	private ExtAudioRecorder(boolean stereo) {
		m_channels = (short) (stereo ? 2 : 1);
		int channelConfig = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		// Twice the least buffer, so a late read loses nothing
		m_bufferSize = 2 * AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT, m_bufferSize);
	}

	public void setOutputFile(String path) {
		m_outputFilePath = path;
	}

	/**
	 * Opens the output file and writes the WAV header; the two sizes stay 0 until stop.
	 */
	public void prepare() throws IOException {
		m_outputFile = new RandomAccessFile(m_outputFilePath, "rw");
		m_outputFile.setLength(0);
		int byteRate = SAMPLE_RATE * m_channels * BITS_PER_SAMPLE / 8;
		m_outputFile.writeBytes("RIFF");
		m_outputFile.writeInt(0);								// file size - 8, set on stop
		m_outputFile.writeBytes("WAVE");
		m_outputFile.writeBytes("fmt ");
		m_outputFile.writeInt(Integer.reverseBytes(16));		// fmt chunk size
		m_outputFile.writeShort(Short.reverseBytes((short) 1));	// PCM
		m_outputFile.writeShort(Short.reverseBytes(m_channels));
		m_outputFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		m_outputFile.writeInt(Integer.reverseBytes(byteRate));
		m_outputFile.writeShort(Short.reverseBytes((short) (m_channels * BITS_PER_SAMPLE / 8)));	// block align
		m_outputFile.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
		m_outputFile.writeBytes("data");
		m_outputFile.writeInt(0);								// data size, set on stop
		m_payloadSize = 0;
	}

	/**
	 * Starts recording; the samples are written to the file by a thread of their own until stop.
	 */
	public void start() {
		m_audioRecord.startRecording();
		m_recording = true;
		m_writeError = null;
		m_recordingThread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[m_bufferSize];
				try {
					while (m_recording) {
						int bytesRead = m_audioRecord.read(buffer, 0, buffer.length);
						if (bytesRead > 0) {
							m_outputFile.write(buffer, 0, bytesRead);
							m_payloadSize += bytesRead;
						}
					}
				} catch (IOException e) {
					if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in ExtAudioRecorder start", e.getMessage(), e);
					m_writeError = e;
				}
			}
		}, "ExtAudioRecorder");
		m_recordingThread.start();
	}

	/**
	 * Stops recording and writes the RIFF and data sizes into the header.
	 */
	public void stop() throws IOException {
		m_recording = false;
		try {
			m_recordingThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		m_audioRecord.stop();

		m_outputFile.seek(4);
		m_outputFile.writeInt(Integer.reverseBytes(WAV_HEADER_SIZE - 8 + m_payloadSize));
		m_outputFile.seek(WAV_HEADER_SIZE - 4);
		m_outputFile.writeInt(Integer.reverseBytes(m_payloadSize));
		m_outputFile.close();
		m_outputFile = null;
		if (m_writeError != null) throw m_writeError;
		if (m_INFO) Log.i("com.velbelor.mprtrial:ExtAudioRecorder stop", "recorded " + m_payloadSize + " bytes to " + m_outputFilePath);
	}

	public void release() {
		m_audioRecord.release();
		m_audioRecord = null;
	}
}
