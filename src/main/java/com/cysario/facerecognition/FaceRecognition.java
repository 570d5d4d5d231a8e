/*
 * Wraps a native face SDK's static StreamHandler for one video channel plus a separate still-image
 * channel, and reports startup and SDK errors to a single listener. start initialises the SDK on a
 * background thread, then applies settings, opens channel 1 and sets the thread count; until that
 * finishes, isRunning is false and most public calls return without touching the SDK. A stop
 * requested during startup is recorded in mNeedStop and run later by the start thread. Video
 * frames go through processFrameFormat, and still images go through processImage or
 * processImageAsync; the async result is read afterwards with getAsyncProcessedImageFaces.
 */
package com.cysario.facerecognition;

import android.util.Log;

import java.io.File;

import ru.welreria.facesdk.StreamHandler;
import ru.welreria.facesdk.StreamHandler.InfoSnapshot;
import ru.welreria.facesdk.StreamHandler.InfoSnapshot.TrackInfo;
import ru.welreria.facesdk.StreamHandler.PersonInfo;
import ru.welreria.facesdk.StreamHandler.Settings;

public class FaceRecognition {
	/**
	 * Detection confidence passed to the SDK whenever the still-image channel is opened.
	 */
	public static final float FD_CONFIDENCE = 0.97f;
	public static final int FORMAT_RGB = 0x0;
	public static final int FORMAT_BGRA = 0x1;

	private final static String LOG_TAG = FaceRecognition.class.getName();

    private int processingThreadsCount;

	private StreamHandler.Settings settings;
	private IFaceRecognitionListener mFaceRecognitionListener;
	/**
	 * Set as soon as start is called and cleared only when initialisation fails; together with
	 * mStartInProgress it decides isRunning.
	 */
	private boolean mStarted;
	/**
	 * True once InitImageChannel has been called, and reset by stop after it unloads the image
	 * channel.
	 */
	private boolean mImageChannelStarted;
	/**
	 * Records a stop request that arrived while startup was still in progress.
	 */
	private boolean mNeedStop;
	private boolean mStartInProgress;
	private int mCurrentWidth;
	private int mCurrentHeight;
	/**
	 * Highest issued person id; newPersonID advances it, and addPersons raises it so new ids
	 * follow the ids already added.
	 */
	private long mPersonIDCounter;
	
	/**
	 * Result of the last processImageAsync, written by its worker thread, or set to null when
	 * called while not running.
	 */
	private TrackInfo[] _lastProcessedImageTracks;

	private static final int CHANNEL_ID = 1;
	/**
	 * Static, so every instance shares the same buffer.
	 */
	private static byte[] imageBuffer;

	/**
	 * Reuses the buffer when its length already equals capacity, otherwise replaces it; e.g.
	 * asking for 100 and then 200 bytes returns a new array on the second call.
	 */
	public static byte[] checkoutImageChannelByteBuffer(int capacity) {
		if (imageBuffer == null || imageBuffer.length != capacity) {
			imageBuffer = new byte[capacity];
		}
		return imageBuffer;
	}
	
	/**
	 * A second call while running or starting returns here and does nothing.
	 */
	public void start(final String path) {
		if (mStarted)
			return;

		// Both flags are set before the thread starts, so isRunning stays false and stop defers
		// until init finishes.
		mStarted = true;
		mStartInProgress = true;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final File databaseDir = new File(path);
				try {
					// Only -1 is treated as failure; any other return value counts as success.
					int initResult = StreamHandler.Init(databaseDir
							.getAbsolutePath());
					if (initResult == -1) {
						mStarted = false;
						mStartInProgress = false;
						String error = StreamHandler.GetLastFaceSDKError();
						Log.d(LOG_TAG, "Init result: " + initResult
								+ ", error: " + error);
						if (mFaceRecognitionListener != null)
							mFaceRecognitionListener
									.onFaceRecognitionInitError(error);

					} else {
						Log.d(LOG_TAG, "Init result: " + initResult);
						// applySettings only reaches the SDK when mStarted is true, which holds
						// here.
						applySettings();
						int initChannelResult = StreamHandler.InitChannel(CHANNEL_ID);
						Log.d(LOG_TAG, formatInfo("InitChannel",
								initChannelResult));
                            // Uses the count stored by setProcessingThreadsCount, which may have
                            // been set before startup, or 0 if it was never set.
                            StreamHandler.SetNumProcessingThreads(processingThreadsCount);
						// Cleared before the deferred stop so that stop sees a started instance
						// and tears down instead of deferring again.
						mStartInProgress = false;
						if (mNeedStop)
							stop();
						

						// Reached whether or not a deferred stop ran just above.
						dispatchInitComplete();
					}

				} catch (Exception e) {
					mStarted = false;
					mStartInProgress = false;
					dispatchInitError(e);
				}
			}

		});
		t.start();
	}

	private void dispatchInitError(final Exception e) {
		if (mFaceRecognitionListener != null)
			mFaceRecognitionListener.onFaceRecognitionInitException(e);
	}

	private void dispatchInitComplete() {
		if (mFaceRecognitionListener != null)
			mFaceRecognitionListener.onFaceRecognitionInitComplete();
	}

	/**
	 * Status 0 means success; any other status appends the SDK's last error text.
	 */
	public static String formatInfo(String name, int status) {
		if (status == 0)
			return (name + " status: " + status + ", no errors");
		else
			return name + " status: " + status + ", error: "
					+ StreamHandler.GetLastFaceSDKError();
	}

	public InfoSnapshot getInfoSnapshot() {
		return StreamHandler.GetInfo(CHANNEL_ID);
	}
	
	public int getSourceWidth() {
		return mCurrentWidth;
	}

	public int getSourceHeight() {
		return mCurrentHeight;
	}

	/**
	 * Clears any earlier deferred request first. If startup is still running, the request is
	 * deferred; otherwise a started instance clears tracks, unloads the image channel if it was
	 * opened, and clears the person database on all channels. mStarted is not reset, so isRunning
	 * stays true afterwards.
	 */
	public void stop() {
		mNeedStop = false;
		if (mStartInProgress) {
			mNeedStop = true;
		} else if (mStarted) {
			clearTracks();
			if (mImageChannelStarted) {
				mImageChannelStarted = false;
				int result = StreamHandler.UnloadImageChannel();
				Log.d(LOG_TAG, formatInfo("UnloadImageChannel", result));
			}
			int result = StreamHandler.ClearDatabaseForAllChannels();
			Log.d(LOG_TAG, formatInfo("ClearDatabaseForAllChannels", result));
		}
	}

	public void addPerson(PersonInfo personInfo) {
		addPersons(new PersonInfo[] { personInfo });
	}

	/**
	 * Ignored until startup has completed.
	 */
	public void addPersons(PersonInfo[] personInfo) {
		if (!isRunning())
			return;

		// For each id above the counter, the counter becomes id + 1; e.g. a counter of 3 with ids
		// {2, 7} gives 8, so the next newPersonID returns 9.
		for (int i = 0; i < personInfo.length; ++i)
			if (personInfo[i].person_id > mPersonIDCounter)
				mPersonIDCounter = personInfo[i].person_id + 1;

		int result = StreamHandler.AddPersonsToAllChannels(personInfo);
		Log.d(LOG_TAG, formatInfo("AddPersonsToAllChannels", result));
	}

	public void removePersons(long[] personIds) {
		if (!isRunning())
			return;

		StreamHandler.RemovePersonsFromAllChannels(personIds);
	}

	/**
	 * Reloads channel 1 only when a size was already recorded (nonzero width) and the new size
	 * differs; e.g. 640x480 recorded and 1280x720 requested reloads. The recorded size itself
	 * changes only in processFrameFormat.
	 */
	public void prepareFrameSize(int width, int height) {
		if ((width != mCurrentWidth || height != mCurrentHeight)
				&& mCurrentWidth != 0) {
			if (mStarted) {
				int result = StreamHandler.UnloadChannel(CHANNEL_ID);
				Log.d(LOG_TAG, formatInfo("UnloadChannel", result));
				int initChannelResult = StreamHandler.InitChannel(CHANNEL_ID);
				Log.d(LOG_TAG, formatInfo("InitChannel", initChannelResult));
			}
		}
	}

	public void processFrameFormat(long timestamp, byte[] data, int width,
			int height, int format) {
		if (isRunning() == false)
			return;

		// Stores the frame size that prepareFrameSize and the size getters read.
		mCurrentWidth = width;
		mCurrentHeight = height;

		int result = StreamHandler.ProcessFrameExt(CHANNEL_ID, data, width,
				height, format, timestamp);
		checkForErrors(result);
	}

	/**
	 * Any nonzero SDK result is passed to onSDKError together with the last SDK error text.
	 */
	private void checkForErrors(int result) {
		if (result != 0 && mFaceRecognitionListener != null)
			mFaceRecognitionListener.onSDKError(StreamHandler
					.GetLastFaceSDKError());
	}

	/**
	 * Returns an empty array when not running; otherwise opens the image channel on first use and
	 * processes the image on the caller's thread.
	 */
	public TrackInfo[] processImage(byte[] data, int width, int height) {
		Log.d(LOG_TAG, "processImage " + isRunning() + " " + mImageChannelStarted);
		if (!isRunning())
			return new TrackInfo[0];

		if (!mImageChannelStarted) {
			int result = StreamHandler.InitImageChannel(FD_CONFIDENCE);
			Log.d(LOG_TAG, formatInfo("InitImageChannel", result));
			mImageChannelStarted = true;
		}

		TrackInfo[] tracks = StreamHandler.ProcessImage(data, width, height);
		Log.d(LOG_TAG, "ProcessImage length: " + tracks.length);
		return tracks;
	}
	
	
	/**
	 * When not running, the completion event is still dispatched with the stored result set to
	 * null, so the caller is still notified.
	 */
	public void processImageAsync(final byte[] data, final int width, final int height) {
		Log.d(LOG_TAG, "processImageAsync " + isRunning() + " " + mImageChannelStarted);
		if (!isRunning())
		{
			_lastProcessedImageTracks = null;
			if(FaceRecognitionANE.getInstance() != null)
				FaceRecognitionANE.getInstance().dispatchImageAsyncProcessedEvent();
			return;
		}

		
		if (!mImageChannelStarted) {
			int result = StreamHandler.InitImageChannel(FD_CONFIDENCE);
			Log.d(LOG_TAG, formatInfo("InitImageChannel", result));
			mImageChannelStarted = true;
		}

		
		// Each request gets a new thread; the result field is written before the event is
		// dispatched.
		Thread t = new Thread(() -> {
			_lastProcessedImageTracks = StreamHandler.ProcessImage(data, width, height);
			if(FaceRecognitionANE.getInstance() != null)
				FaceRecognitionANE.getInstance().dispatchImageAsyncProcessedEvent();

		});
		
		t.start();
	}
	
	
	public TrackInfo[] getAsyncProcessedImageFaces() {
		return _lastProcessedImageTracks;
	}
	
	
	/**
	 * Does nothing before start; start calls it again once init succeeds, so settings changed
	 * earlier are applied then.
	 */
	public void applySettings() {
		if (mStarted) {
			int state = StreamHandler.ApplySettingsToAllChannels(getSettings());
			Log.d(LOG_TAG, formatInfo("ApplySettingsToAllChannels", state));
		}
	}

	public void setFaceRecognitionListener(IFaceRecognitionListener listener) {
		mFaceRecognitionListener = listener;
	}

	/**
	 * True only after start has finished initialising successfully.
	 */
	public boolean isRunning() {
		return mStarted && !mStartInProgress;
	}

	public void clearTracks() {
		if (!isRunning())
			return;
		int result = StreamHandler.ClearTracks(CHANNEL_ID);
		Log.d(LOG_TAG, formatInfo("ClearTracks", result));
	}

	/**
	 * Pre-increments, so with the counter at 0 the first id is 1.
	 */
	public long newPersonID() {
		return ++mPersonIDCounter;
	}

	/**
	 * Created lazily with empty sub-objects and returned as the same object each time, so changes
	 * made to it take effect on the next applySettings.
	 */
	public Settings getSettings() {
		if (settings == null) {
			settings = new Settings();
            settings.early_processing = new Settings.EarlyProcessing();
            settings.processing = new Settings.Processing();
            settings.decay = new Settings.Decay();

		}
		return settings;
	}

	/**
	 * Stored for start to apply, and also pushed to the SDK at once when already running.
	 */
	public void setProcessingThreadsCount(int processingThreadsCount) {
		this.processingThreadsCount = processingThreadsCount;
		if (isRunning())
			StreamHandler.SetNumProcessingThreads(processingThreadsCount);
    }
}
