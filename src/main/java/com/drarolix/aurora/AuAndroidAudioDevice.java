/*
 * Plays 16-bit PCM for native code through an Android AudioTrack in stream mode. start() creates
 * the track and a static 2048-sample buffer. enable(true) starts playback and a thread that hands
 * that buffer to the native audioFunc; each write() call copies the same buffer into the track.
 * enable(false) and stop() raise m_stopRequested so that write() refuses data, then join the
 * thread. The constructor publishes the instance in g_device for native code. Calls must run
 * start() before enable(), since enable() does nothing while the track or buffer is null.
 */
package com.drarolix.aurora;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarolix.ctl.util.AWTools;

import proguard.annotation.Keep;

@Keep
public final class AuAndroidAudioDevice
{
	/**
	 * Each new instance overwrites g_device, so native code reaches only the most recently
	 * constructed device.
	 */
	public AuAndroidAudioDevice()
	{
		g_device = this;
	}

	@Keep
	public void enable(final boolean p_enable)
	{
		if (m_audioTrack == null || audioBuffer == null)
		{
			return;
		}

		// m_playing is re-read from the track at the end of every call, so calling enable(true)
		// again while the track plays starts no second thread.
		if (p_enable && !m_playing)
		{
			synchronized(this)
			{
				try
				{
					m_audioTrack.play();

					// enable(false) sets m_audioThread to null after the join, so a later resume
					// creates a fresh thread.
					if (m_audioThread == null)
					{
						String s;

						m_stopRequested = false;

						m_audioThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// The thread hands native code the same static array that write()
								// later passes to the track.
								audioFunc(audioBuffer);
							}
						}
								, "AuroraThread");

						if(m_audioThread.getState() == Thread.State.NEW)
						{
							m_audioThread.start();
							s = "AuAndroidAudioDevice.enable(): thread started";
						}
						else
						{
							s = "AuAndroidAudioDevice.enable(): thread state not NEW";
						}
						AWTools.trace(AWTools.AWTRACE_INFO, s);
					}
				}
				catch (IllegalStateException ex)
				{
					// If play() throws, no thread is created, and m_playing below stays false
					// unless the track reports playing.
					ex.printStackTrace();
				}
			}
		}
		else if (!p_enable && m_playing)
		{
			try
			{
				m_audioTrack.pause();

				AWTools.trace(AWTools.AWTRACE_INFO, "AuAndroidAudioDevice.enable(): thread paused");
			}
			catch (IllegalStateException ex)
			{
				ex.printStackTrace();
			}

			AWTools.trace(AWTools.AWTRACE_INFO, "AuAndroidAudioDevice.enable(): setting stopRequested");
			// Set after the pause so that write() calls from the audio thread return without
			// writing before the join waits for that thread.
			m_stopRequested = true;

			try
			{
				AWTools.trace(AWTools.AWTRACE_INFO, "AuAndroidAudioDevice.enable(): joining thread");
				// A NullPointerException here means no thread was running; it is swallowed like an
				// interrupt.
				m_audioThread.join();
			}
			catch (InterruptedException | NullPointerException ex)
			{
			}

			m_audioThread = null;
		}
		// m_playing follows the track's real state rather than the requested one, so a failed
		// play() leaves it false.
		m_playing = m_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	@Keep
	public void start(final int p_sampleRate, final int p_channels)
	{
		m_sampleRate = p_sampleRate;
		m_channels = p_channels;
		m_stopRequested = false;

		// Only a count of exactly 2 selects stereo; any other value gives mono.
		final int channelMask = m_channels == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int minBufferSize = AudioTrack.getMinBufferSize(m_sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);

		// getMinBufferSize reports unsupported parameters as ERROR (-1) or ERROR_BAD_VALUE (-2);
		// both fall back to 10240 bytes.
		if (minBufferSize == AudioTrack.ERROR ||minBufferSize == -2)
		{
			minBufferSize = 10240;
		}

		// The buffer length is fixed at 2048 samples whatever the track buffer size; in stereo
		// that is 1024 frames per write.
		audioBuffer = new short[2048];
		AWTools.trace(AWTools.AWTRACE_DEBUG,"AUDIO MIN BUFFER =  "+ minBufferSize);
		// With a buffer of 30,000 bytes or more, writes check how much content is
		// left in the buffer before sending more data to it

		if(minBufferSize >= 30000)
		{
			// start() never resets this flag to false, so once set it stays set for later starts
			// on this instance.
			m_throttleWrites=true;
		}


		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
		// The count restarts at zero with each new track, matching the playback head position of
		// that fresh track.
		m_framesWritten = 0;
		AWTools.trace(AWTools.AWTRACE_INFO, "AuAndroidAudioDevice.start(): created AudioTrack, state " + m_audioTrack.getPlayState());
	}

	@Keep
	public void stop()
	{
		// Holding the lock keeps write()'s locked block from running while the track is stopped
		// and released. It is not held while joining, since the audio thread may be waiting for it
		// in write(). Afterwards track and thread are null until start() runs again.
		synchronized(this)
		{
			try
			{
				if (m_audioTrack != null)
				{
					m_audioTrack.stop();
				}
			}
			catch (IllegalStateException ex)
			{
				ex.printStackTrace();
			}

			AWTools.trace(AWTools.AWTRACE_INFO, "AuAndroidAudioDevice.stop(): setting stopRequested");
			m_stopRequested = true;
		}

		try
		{
			AWTools.trace(AWTools.AWTRACE_INFO, "AuAndroidAudioDevice.stop(): joining thread");
			// The join runs outside the lock; if no thread exists, the NullPointerException is
			// swallowed.
			m_audioThread.join();
		}
		catch (InterruptedException | NullPointerException ex)
		{
		}

		synchronized(this)
		{
			if (m_audioTrack != null)
			{
				m_audioTrack.release();
			}
			m_audioTrack = null;
			m_audioThread = null;
		}
	}

	@Keep
	public void write()
	{
		String message = null;


		if (m_stopRequested)
		{
			message = "AuAndroidAudioDevice.write(): failed (stop requested)";
		}
		else
		{
			if (m_audioTrack != null)
			{
				// While the track is paused or stopped, write() drops the buffer silently and logs
				// nothing.
				if (m_audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				{
					return;
				}
				synchronized(this)
				{
					// This check repeats under the lock because stop() may have released and
					// nulled the track since the first check.
					if (m_audioTrack!=null)
					{
						// If the playback head lags too far behind what has been written,
						// pause before writing more data
						if (m_throttleWrites && m_audioTrack.getPlaybackHeadPosition() < m_framesWritten - 8192)

						{
							try
							{
								// The sleep happens once per write and the data is written
								// afterwards anyway. Example in stereo: with 20480 frames written
								// and the head at 12000, 12000 < 12288, so the thread sleeps 139
								// ms first.
								Thread.sleep(139L);
						  } catch (Exception e) {}
						}

						  // A blocking stream-mode write; it waits until the whole buffer is
						  // queued.
						  m_audioTrack.write(audioBuffer, 0, audioBuffer.length);
						  // Counts frames, not samples: 2048 samples make 1024 frames in stereo
						  // and 2048 in mono.
						  m_framesWritten += audioBuffer.length / m_channels;
					}
					else
					{
						AWTools.trace(AWTools.AWTRACE_WARN, "AuAndroidAudioDevice.write(): null m_audioTrack");
					}
				}
				return;
			}
			else
			{
				message = "AuAndroidAudioDevice.write(): failed (audioTrack == null)";
			}
		}
		AWTools.trace(AWTools.AWTRACE_INFO, message);
	}

	public native void audioFunc(short[] m_audioBufferArray);

	public int m_sampleRate;
	public int m_channels;
	public AudioTrack m_audioTrack;
	public Thread m_audioThread = null;
	@Keep
	public boolean m_stopRequested = false;
	public boolean m_playing = false;
	public boolean m_throttleWrites=false;

	public static short[] audioBuffer;

	public int m_framesWritten = 0;

	// GLUE -- Used by native code to communicate with java class
	@Keep
	public static AuAndroidAudioDevice g_device;
}
