package com.mivolia.musiccutter.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records mono 16-bit PCM at 44100 Hz from the microphone and encodes it to MP3 into outputFile on
 * a background thread.
 */
public class AudioRecorder
{
	private final Object lock = new Object();
	private volatile boolean recording;

	private File outputFile;
	private FileOutputStream outputStream;
	private short[] pcmBuffer;
	private byte[] mp3Buffer;
	private AndroidLame encoder;
	private AudioRecord audioRecord;
	private int bufferSize;
	private BufferListener bufferListener;

	public AudioRecorder(File outputFile, BufferListener bufferListener)
	{
		this.outputFile = outputFile;
		// A no-op listener replaces null so the capture loop can call it without a check.
		this.bufferListener = bufferListener == null ? new BufferListener() {
			@Override
			public void onBuffer(short[] buffer)
			{

			}
		} : bufferListener;

		bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE)
		{
			// Fallback when the device rejects the format: 44100 * 2 = 88200 bytes, one second of
			// 16-bit mono audio.
			bufferSize = 44100 * 2;
		}

		// Bytes to 16-bit samples, for example 3584 bytes give 1792 shorts.
		pcmBuffer = new short[bufferSize / 2];

		// Worst-case MP3 buffer size for the PCM buffer, as recommended by LAME
		mp3Buffer = new byte[(int) (7200 + (pcmBuffer.length * 2 * 1.25))];

		// Create internal recorder
		audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize
		);

		// Create internal MP3 encoder
		encoder = new LameBuilder()
				.setInSampleRate(44100)
				.setOutChannels(1)
				.setOutBitrate(128)
				.setOutSampleRate(44100)
				.build();
	}

	public void start()
	{
		// Set before the thread runs, so a stop() that comes first is not lost.
		recording = true;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// The lock keeps a second start() from entering its loop until the first has
				// finished.
				synchronized (lock)
				{
					// Raise thread priority for audio capture
					Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

					// Capture and encode loop
					try
					{
						// Each recording overwrites the previous file.
						if (outputFile.exists()) outputFile.delete();
						outputStream = new FileOutputStream(outputFile);
						audioRecord.startRecording();
						while (recording)
						{
							final int readCount = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);

							// The listener always gets the whole buffer, even when readCount is
							// smaller or negative, so part of it may hold earlier samples.
							bufferListener.onBuffer(pcmBuffer);

							if (readCount > 0)
							{
								// The mono buffer is passed as both left and right input.
								int encodedCount = encoder.encode(pcmBuffer, pcmBuffer, readCount, mp3Buffer);

								if (encodedCount > 0)
								{
									outputStream.write(mp3Buffer, 0, encodedCount);
								}
							}
						}

						// Writes the frames still held by the encoder once the loop ends.
						int flushResult = encoder.flush(mp3Buffer);

						if (flushResult > 0)
						{
							outputStream.write(mp3Buffer, 0, flushResult);
						}

						audioRecord.stop();
					}
					catch (Exception e)
					{
						// On any error the flag is reset so isRecording() reports false.
						recording = false;
					}
					finally
					{
						// The file is closed on every path, also when the flush gives nothing.
						try { outputStream.close(); } catch (Exception e) { }
					}
				}
			}
		}).start();
	}

	public void stop()
	{
		// Only clears the flag. The capture thread leaves its loop after its current read returns,
		// or skips it when stop() comes before the thread has started.
		recording = false;
	}

	/**
	 * Probes the microphone by briefly starting and stopping the recorder. Returns false if it was
	 * not stopped beforehand, did not enter recording, or threw.
	 */
	public boolean canRecord()
	{
		boolean canRecord = true;

		try
		{
			// Check initialized state
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) canRecord = false;

			audioRecord.startRecording();

			// Check recording state
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) canRecord = false;

			audioRecord.stop();
		}
		catch (Exception e)
		{
			canRecord = false;
		}

		return (canRecord);
	}

	public void release()
	{
		// Ends a running capture and waits for its thread before the recorder and encoder go.
		recording = false;
		synchronized (lock)
		{
			audioRecord.release();
			encoder.close();
		}
	}

	public boolean isRecording()
	{
		return recording;
	}

	public interface BufferListener
	{
		void onBuffer(short[] sound);
	}
}
