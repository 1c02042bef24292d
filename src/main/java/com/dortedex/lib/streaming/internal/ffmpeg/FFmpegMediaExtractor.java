/*
 * Wraps a NativeRtspClient. openDataSource opens the stream, gathers the video and audio codec
 * configuration, time bases and codec name, and can then start a FrameProducer thread. That thread
 * reads frames from the native client, rewrites MP4-style NAL units, and puts the frames into a
 * bounded queue that consumers drain with readNextFrame. The volatile isCancelled flag is the
 * shared stop signal: cancel and closeStream set it, and both the producer loop and each step of
 * openDataSource check it. The codec data and timing getters return values only after an open has
 * got far enough to load them.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.Mp4FileFormatHelper;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.RtspStreamTimeInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class FFmpegMediaExtractor {

	private static final String TAG = FFmpegMediaExtractor.class.getSimpleName();
		
	public static final int EMPTY_FRAME = 0;
	private static final long MILLIS_PER_SECOND = 1000;

	// int resolution[0] = width and resolution[1] = height
	private int [] resolution;
	
	private NativeRtspClient rtspClient;
	private byte[] videoCodecConfigurationParameters;
	private byte[] extraAudioConfigData;
	
	private RtspStreamTimeInfo videoStreamTimeInfo;
	private RtspStreamTimeInfo audioStreamTimeInfo;
	private String videoCodecName;

	// buffer for storing read frames
	private static final int FRAME_BUFFER_SIZE = 300;

	// interval used before reattempting to open the stream
	private static final int RETRY_TIMEOUT_IN_MILLIS = 4000;

	/**
	 * Holds at most 300 frames. When it is full, put in the producer blocks, which holds back
	 * reading from the native client until consumers catch up.
	 */
	private BlockingQueue<MediaFrame> frameBuffer;

	private Runnable frameProducer;
	
	/**
	 * Set after the native open succeeds and cleared by closeStream.
	 */
	private boolean isOpened = false;
	
	/**
	 * Count of frames taken from the queue, used only in log messages.
	 */
	private int readCount;
	
	/**
	 * Volatile because cancel and closeStream write it from other threads, while the producer
	 * thread and the opening code read it.
	 */
	private volatile boolean isCancelled;
	
	public FFmpegMediaExtractor() {
		frameBuffer = new ArrayBlockingQueue<MediaFrame>(FRAME_BUFFER_SIZE);
		rtspClient =  new NativeRtspClient();
	}

	public NativeRtspClient getRtspClient() {
		return rtspClient;
	}

	/**
	 * Makes at most two attempts. If the first native open fails and retryIfFails is set, it
	 * sleeps four seconds and recurses with retrying off. Cancellation is checked between native
	 * steps so a stop can end opening early, and missing video configuration, time info or codec
	 * name fails the open.
	 */
	public boolean openDataSource(StreamRequest request, boolean startReadingStream, boolean retryIfFails) {
		String streamUrl = request.getUrl();
		// The native side takes the offset in whole seconds: 12500 ms becomes 12.
		long offset = request.getTargetTimeInMillis()/MILLIS_PER_SECOND;

		StreamAuthenticationHelper streamAuthenticationHelper =
				new StreamAuthenticationHelper(request.getStreamingMethod(),
						request.getStreamAuthenticationMethod());
		boolean rtsp_only = streamAuthenticationHelper.shouldOnlyUseRtspAuthentication();

		boolean rtspStreamOpened = rtspClient.openStream(
				streamUrl,
				request.getStreamingMethod().toString(),
				request.getAdditionalHeaders(),
				offset,
				rtsp_only
		);
		if (!rtspStreamOpened) {
			if (isCancelled) {
				return false;
			}
			
			if (!retryIfFails) {
				return false;
			}

			AxisLog.d(TAG, "Retrying");
			try {
				Thread.sleep(RETRY_TIMEOUT_IN_MILLIS);
			} catch (InterruptedException e) {
				AxisLog.d(TAG, "Thread sleep was interrupted.");
			}
			
			if (isCancelled) {
				return false;
			}

			return openDataSource(request, startReadingStream, false);
		}
		isOpened = true;
		
		if (isCancelled) {
			return false;
		}

		AxisLog.d(TAG,"Native call - Getting extra config data.");
		loadVideoCodecConfigurationData();
		// Opening fails without video configuration, while audio configuration is optional.
		if(videoCodecConfigurationParameters==null || videoCodecConfigurationParameters.length==0){
			AxisLog.d(TAG,"Failed to get video configuration data from stream.");
			return false;
		}
		
		loadAudioCodecConfigurationData();
		
		if (isCancelled) {
			return false;
		}
		
		AxisLog.d(TAG,"Native call - Getting stream time info.");
		videoStreamTimeInfo = rtspClient.getVideoTimeBaseInfo();
		audioStreamTimeInfo = rtspClient.getAudioTimeBaseInfo();

		if(videoStreamTimeInfo==null){
			AxisLog.d(TAG,"Failed to get time info data from stream.");
			return false;
		}

		videoCodecName = rtspClient.getVideoCodecName();
		
		if (videoCodecName==null) {
			AxisLog.d(TAG, "No codec information was found in rtsp stream.");
			return false;
		}
		
		if (isCancelled) {
			return false;
		}
		
		if (startReadingStream){
			startReadingFramesFromStream();
		}
		
		// Returns the flag rather than true, so a closeStream that ran after the open, such as
		// from the producer thread at an early end of stream, shows up here as false.
		return isOpened;
	}
	
	public byte[] getVideoCodecConfigurationParameters() {
		return videoCodecConfigurationParameters;
	}

	public byte[] getExtraAudioConfigurationParameters() {
		return extraAudioConfigData;
	}

	/**
	 * Converts a timestamp in time-base units to microseconds as ts times numerator over
	 * denominator times one million; for example, ts 180000 with a 1/90000 time base gives 2 s, or
	 * 2000000. Audio frames use the audio time base, every other type uses the video one, and a
	 * null frame gives 0.
	 */
	public long getSampleTimeInMicroseconds(MediaFrame frame) {
		if (frame == null) return 0;

		long frameTs = frame.getTimeStamp();
		if (frame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO) {
			return (long)((((float)(frameTs*audioStreamTimeInfo.getTimebaseNumerator()))/audioStreamTimeInfo.getTimebaseDenominator())*1000*1000);
		} else {
			return (long)((((float)(frameTs*videoStreamTimeInfo.getTimebaseNumerator()))/videoStreamTimeInfo.getTimebaseDenominator())*1000*1000);
		}
	}

	/**
	 * Waits up to one second for a queued frame and returns null on timeout or interruption, so
	 * callers treat null as a cue to try again.
	 */
	public MediaFrame readNextFrame() {
		try {
			MediaFrame frame = frameBuffer.poll(1, TimeUnit.SECONDS);
			if (frame != null) {
				AxisLog.v(TAG, "READ_FRAME_FROM_QUEUE:" + readCount +
						", TS:" + getSampleTimeInMicroseconds(frame) +
						", TYPE:" + (frame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO ? "AUDIO" : "VIDEO")
				);
				readCount++;
			}
			return frame;
		} catch (InterruptedException e) {
			AxisLog.logStackTrace();
			AxisLog.e(TAG, "No new frames for one second");
		}
		return null;
	}

	/**
	 * Synchronized with readFrameFromStream so the native stream is not closed in the middle of a
	 * read. It also sets isCancelled, which ends the producer loop.
	 */
	public synchronized void closeStream() {
		AxisLog.d(TAG,"Closing stream.");
		isCancelled = true;
		isOpened = false;
		rtspClient.closeStream();
		AxisLog.d(TAG,"Closed stream.");
	}

	/**
	 * Not synchronized, so it can run while a native read holds the lock.
	 */
	public void cancel() {
		AxisLog.d(TAG,"Cancelling.");
		isCancelled = true;
		rtspClient.cancel();
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public RtspStreamTimeInfo getStreamTimeInfo() {
		return videoStreamTimeInfo;
	}

	/**
	 * Called from the producer loop. It returns false only once an end-of-stream frame has been
	 * queued, which ends the loop; a null from the native reader is skipped and reading goes on.
	 */
	public boolean readFrameFromStreamIntoFrameBuffer() {
		MediaFrame mediaFrame = readFrameFromStream();

		if (mediaFrame==null) {
			AxisLog.v(TAG, "Non-video frame when read from stream. Ignoring.");
			return true;
		}

		try {
			// Blocks while the queue holds 300 frames.
			frameBuffer.put(mediaFrame);
		} catch (InterruptedException e) {
			AxisLog.e(TAG, "Failed to add frame to frame buffer. Dropping it.");
		}

		boolean isEndOfStream = mediaFrame.getMediaStatus()== MediaFrame.MEDIASTATUS_STREAM_EOF;
		if (isEndOfStream) {
			AxisLog.d(TAG, "EOF reached.");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Drops the queued frames and leaves the native stream alone.
	 */
	public void release() {
		frameBuffer.clear();
	}

	public void enableNativeDebug() {
		NativeRtspClient.nativeEnableDebug();
	}

	public void disableNativeDebug() {
		NativeRtspClient.nativeDisableDebug();
	}

	public int[] getStreamResolution() {
		// Fetched from the native client once and then cached.
		if (resolution==null) {
			resolution = rtspClient.getVideoResolution();
			AxisLog.d(TAG, "Stream resolution:" + resolution[0] + "," + resolution[1]);
		}
		return resolution;
	}

	public int getFramebufferSize() {
		return frameBuffer.size();
	}

	public String getVideoCodecName() {
		return videoCodecName;
	}

	/**
	 * The helper acts on the frame's own data array and nothing is reassigned, so the frame
	 * returned is the same object the native client produced.
	 */
	synchronized private MediaFrame readFrameFromStream() {
		MediaFrame mediaFrame =  rtspClient.readFrame();
		byte[] frameData = null;
		if (mediaFrame != null){
			frameData = mediaFrame.getFrameData();
		}
		if(frameData!=null){
			if(Mp4FileFormatHelper.isFrameMp4Nalu(frameData)){
				Mp4FileFormatHelper.convertMp4NaluToRtspNalu(frameData);
			}
		}
		return mediaFrame;
	}

	private void loadVideoCodecConfigurationData() {
		videoCodecConfigurationParameters = rtspClient.getVideoConfigurationData();
		if(Mp4FileFormatHelper.isAvcDecoderConfigurationRecord(videoCodecConfigurationParameters)) {
			AxisLog.i(TAG, "Extra config data is in AvcDecoderConfigurationRecord form, converting it");
			byte[] nalus = Mp4FileFormatHelper.convertAvcDecoderConfigurationRecordToNALUs(videoCodecConfigurationParameters);
			if (nalus != null) {
				AxisLog.i(TAG, "Converted FFmpeg extra data AvcDecoderConfigurationRecord to NALUs");
				videoCodecConfigurationParameters = nalus;
			} else {
				AxisLog.e(TAG, "Failed to convert AvcDecoderConfigurationRecord to NALUs, leaving it as is");
			}
		}
	}

	private void loadAudioCodecConfigurationData() {
		if (rtspClient.streamHasAudio()) {
			AxisLog.d(TAG, "stream has audio");
			extraAudioConfigData = rtspClient.getAudioConfigurationData();
		} else {
			AxisLog.d(TAG, "stream has no audio");
		}
	}

	/**
	 * The producer loop runs until end of stream or cancellation, yielding after each frame. It
	 * always closes the stream when it ends, which also marks the extractor cancelled.
	 */
	private void startReadingFramesFromStream() {
		frameProducer = new Runnable() {

			boolean notEOF = true;
			int count = 0;

			@Override
			public void run() {
				AxisLog.d(TAG, "PLAY started");
				while (notEOF && !isCancelled) {
					notEOF = readFrameFromStreamIntoFrameBuffer();

					AxisLog.v(TAG, "FRAME_QUEUED_FFMPEG: " + count);
					count++;

					Thread.yield();
				}
				closeStream();
				AxisLog.d(TAG, "Read " + count + " frames");
				
			}

		};
		
		Thread thread = new Thread(frameProducer);
		thread.setName("FrameProducer");
		thread.start();
	}

}
