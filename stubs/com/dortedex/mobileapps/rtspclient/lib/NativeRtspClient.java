// Stand-in for the maker's native RTSP client library (not to be had): reads the stand-in service's stream over HTTPS.
package com.dortedex.mobileapps.rtspclient.lib;

/*
 * Wire contract: one GET per openStream/exportClip, via HttpURLConnection (default SSL socket
 * factory, 10 s connect and read timeouts).
 * URL: rtsp:// and rtsps:// are fetched as https:// (the stand-in service speaks only HTTPS),
 *   http(s):// as given; host, port, path and query unchanged (no port: the HTTP(S) default). User info (user:pass@) is left out of the
 *   URL and sent as "Authorization: Basic base64(user:pass)"; no other authentication.
 * Request headers: the caller's additional headers, plus X-Streaming-Method (RTSP_OVER_TCP,
 *   RTSP_OVER_HTTP, RTSP_OVER_HTTPS or HTTP_PROGRESSIVE_DOWNLOAD), X-Rtsp-Auth-Only (true|false)
 *   and X-Start-Offset (whole seconds into the stream; 0 = from the start, or live).
 * Response: a status other than 2xx fails the open. Stream facts in headers: X-Video-Codec
 *   ("h264" or "hevc"), X-Video-Width, X-Video-Height, X-Video-Config (base64 of the codec
 *   configuration, e.g. SPS and PPS each after a 00 00 00 01 start code), X-Video-Timebase
 *   ("num/den" seconds per timestamp unit, e.g. 1/90000); with audio: X-Audio-Codec ("aac"; any
 *   other name is an unknown codec; absent = no audio), X-Audio-Sample-Rate, X-Audio-Channels,
 *   X-Audio-Bit-Rate, X-Audio-Timebase, optionally X-Audio-Config (base64). The player refuses a
 *   stream without X-Video-Codec, X-Video-Config and X-Video-Timebase.
 * Body: frames back to back, [1 byte kind][8 bytes timestamp][4 bytes length][payload],
 *   big-endian; kind 1 = video key frame, 2 = other video frame, 3 = audio frame, others skipped.
 *   The body ending at a frame boundary ends the stream; ending inside a frame or a failed read is
 *   a stream error. Frames are handed on as they arrive: pacing is the server's.
 * Clip export: the same request (X-Video-Timebase required). The frames are written to the file
 *   as read, in the same form, up to (not including) the first video frame lying the clip length
 *   or more after the first video frame, or to the end of the body.
 */

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One stream at a time. readFrame runs on one thread while closeStream or cancel may come from
 * others. A cancelled client stays cancelled: it opens and exports nothing more.
 */
public class NativeRtspClient {
    private static final String TAG = "NativeRtspClient";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final int AV_CODEC_ID_NONE = 0;
    private static final int AV_CODEC_ID_AAC = 0x15002;
    private static final int KIND_VIDEO_KEY_FRAME = 1;
    private static final int KIND_VIDEO_FRAME = 2;
    private static final int KIND_AUDIO_FRAME = 3;
    private static final int STATUS_KEY_FRAME = 1;
    private static final int STATUS_READ_ERROR = -1;

    private static final int EXPORT_OK = 0;
    private static final int EXPORT_ERROR_OPEN = -1;
    private static final int EXPORT_ERROR_READ = -2;
    private static final int EXPORT_ERROR_WRITE = -3;
    private static final int EXPORT_ERROR_CANCELLED = -4;

    private static volatile boolean debug;

    private final List<ProgressChangedListener> progressListeners = new CopyOnWriteArrayList<>();
    private volatile HttpURLConnection connection;
    private volatile DataInputStream input;
    private volatile boolean cancelled;

    private String videoCodecName;
    private int[] videoResolution;
    private byte[] videoConfigurationData;
    private RtspStreamTimeInfo videoTimeBaseInfo;
    private AudioParameters audioParameters;
    private byte[] audioConfigurationData;
    private RtspStreamTimeInfo audioTimeBaseInfo;

    public static void nativeEnableDebug() {
        debug = true;
    }

    public static void nativeDisableDebug() {
        debug = false;
    }

    /**
     * Connects and reads the stream facts; frames are then read with readFrame. False when the
     * URL can't be reached, answers other than 2xx, has malformed facts, or the client is
     * cancelled.
     */
    public boolean openStream(String url, String method, Map<String, String> headers, long offset, boolean rtspOnly) {
        closeStream();
        if (cancelled) {
            return false;
        }
        try {
            HttpURLConnection conn = createConnection(url);
            connection = conn;
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            conn.setRequestProperty("X-Streaming-Method", method);
            conn.setRequestProperty("X-Rtsp-Auth-Only", String.valueOf(rtspOnly));
            conn.setRequestProperty("X-Start-Offset", String.valueOf(offset));
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("response " + code);
            }
            videoCodecName = conn.getHeaderField("X-Video-Codec");
            videoResolution = new int[] {intHeader(conn, "X-Video-Width"), intHeader(conn, "X-Video-Height")};
            videoConfigurationData = base64Header(conn, "X-Video-Config");
            videoTimeBaseInfo = timeBaseHeader(conn, "X-Video-Timebase");
            String audioCodec = conn.getHeaderField("X-Audio-Codec");
            audioParameters = null;
            if (audioCodec != null) {
                audioParameters = new AudioParameters();
                audioParameters.codecId = "aac".equalsIgnoreCase(audioCodec) ? AV_CODEC_ID_AAC : AV_CODEC_ID_NONE;
                audioParameters.sampleRate = intHeader(conn, "X-Audio-Sample-Rate");
                audioParameters.channels = intHeader(conn, "X-Audio-Channels");
                audioParameters.bitRate = intHeader(conn, "X-Audio-Bit-Rate");
            }
            audioConfigurationData = base64Header(conn, "X-Audio-Config");
            audioTimeBaseInfo = timeBaseHeader(conn, "X-Audio-Timebase");
            input = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
            debugLog("Opened " + conn.getURL().getHost() + ":" + conn.getURL().getPort() + " (" + method
                    + ", offset " + offset + " s): video " + videoCodecName + " " + videoResolution[0] + "x"
                    + videoResolution[1] + ", audio " + audioCodec);
        } catch (IOException | IllegalArgumentException e) {
            // A malformed URL's message quotes it, credentials and all, so only its kind is logged.
            Log.w(TAG, "Opening stream failed: " + (e instanceof IOException ? e.toString() : e.getClass().getSimpleName()));
            closeStream();
            return false;
        }
        if (cancelled) {
            closeStream();
            return false;
        }
        return true;
    }

    /**
     * Blocks until the next frame. Null for a frame of a kind not handled; after the end of the
     * stream, a close or a cancel, the end-of-stream frame. A read failure gives one frame of
     * status STATUS_READ_ERROR, then the end of the stream.
     */
    public MediaFrame readFrame() {
        DataInputStream in = input;
        if (in == null) {
            return endOfStream();
        }
        try {
            Frame frame = readRecord(in);
            if (frame == null) {
                debugLog("End of stream");
                closeStream();
                return endOfStream();
            }
            switch (frame.kind) {
                case KIND_VIDEO_KEY_FRAME:
                    return new MediaFrame(MediaFrame.MEDIATYPE_VIDEO, STATUS_KEY_FRAME, frame.data, frame.timeStamp);
                case KIND_VIDEO_FRAME:
                    return new MediaFrame(MediaFrame.MEDIATYPE_VIDEO, MediaFrame.MEDIASTATUS_MEDIASTATE_OK, frame.data, frame.timeStamp);
                case KIND_AUDIO_FRAME:
                    return new MediaFrame(MediaFrame.MEDIATYPE_AUDIO, MediaFrame.MEDIASTATUS_MEDIASTATE_OK, frame.data, frame.timeStamp);
                default:
                    return null;
            }
        } catch (IOException e) {
            if (cancelled || input != in) {
                return endOfStream();
            }
            Log.w(TAG, "Reading stream failed: " + e);
            closeStream();
            return new MediaFrame(MediaFrame.MEDIATYPE_VIDEO, STATUS_READ_ERROR, null, 0);
        }
    }

    /**
     * Returns at once. A read in progress ends with the next data or the read timeout, as the
     * disconnect waits for it and so runs on a thread of its own.
     */
    public void closeStream() {
        final HttpURLConnection conn = connection;
        connection = null;
        input = null;
        if (conn != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    conn.disconnect();
                }
            }, "RtspClientClose").start();
        }
    }

    public void cancel() {
        cancelled = true;
        closeStream();
    }

    public boolean streamHasAudio() {
        return audioParameters != null;
    }

    public AudioParameters getAudioParameters() {
        return audioParameters;
    }

    public RtspStreamTimeInfo getVideoTimeBaseInfo() {
        return videoTimeBaseInfo;
    }

    public RtspStreamTimeInfo getAudioTimeBaseInfo() {
        return audioTimeBaseInfo;
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    /**
     * Width and height.
     */
    public int[] getVideoResolution() {
        return videoResolution;
    }

    public byte[] getVideoConfigurationData() {
        return videoConfigurationData;
    }

    public byte[] getAudioConfigurationData() {
        return audioConfigurationData;
    }

    /**
     * Saves length seconds of the stream from offset to path, reporting progress on the calling
     * thread. Returns 0, or a negative code (getErrorMessageForCode); a failed file is deleted.
     */
    public int exportClip(String url, String method, Map<String, String> headers, String path, long offset,
                          long length, boolean rtspOnly) {
        if (!openStream(url, method, headers, offset, rtspOnly)) {
            return cancelled ? EXPORT_ERROR_CANCELLED : EXPORT_ERROR_OPEN;
        }
        DataInputStream in = input;
        RtspStreamTimeInfo timeBase = videoTimeBaseInfo;
        if (in == null || timeBase == null) {
            closeStream();
            return cancelled ? EXPORT_ERROR_CANCELLED : EXPORT_ERROR_OPEN;
        }
        File file = new File(path);
        int code;
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try {
                code = copyClip(in, out, length * timeBase.getTimebaseDenominator() / timeBase.getTimebaseNumerator());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Writing clip failed: " + e);
            code = EXPORT_ERROR_WRITE;
        }
        closeStream();
        if (code != EXPORT_OK) {
            file.delete();
        }
        debugLog("Export ended: " + getErrorMessageForCode(code));
        return code;
    }

    /**
     * Read failures are returned as codes; write failures are thrown.
     */
    private int copyClip(DataInputStream in, DataOutputStream out, long lengthUnits) throws IOException {
        long firstVideoTimeStamp = -1;
        while (true) {
            Frame frame;
            try {
                frame = readRecord(in);
            } catch (IOException e) {
                if (cancelled) {
                    return EXPORT_ERROR_CANCELLED;
                }
                Log.w(TAG, "Reading clip failed: " + e);
                return EXPORT_ERROR_READ;
            }
            if (cancelled) {
                return EXPORT_ERROR_CANCELLED;
            }
            if (frame == null) {
                break;
            }
            boolean video = frame.kind == KIND_VIDEO_KEY_FRAME || frame.kind == KIND_VIDEO_FRAME;
            if (video && firstVideoTimeStamp < 0) {
                firstVideoTimeStamp = frame.timeStamp;
            }
            long elapsedUnits = frame.timeStamp - firstVideoTimeStamp;
            if (video && elapsedUnits >= lengthUnits) {
                break;
            }
            out.writeByte(frame.kind);
            out.writeLong(frame.timeStamp);
            out.writeInt(frame.data.length);
            out.write(frame.data);
            if (video) {
                notifyProgress((double) elapsedUnits / lengthUnits);
            }
        }
        out.flush();
        notifyProgress(1);
        return EXPORT_OK;
    }

    public String getErrorMessageForCode(int code) {
        switch (code) {
            case EXPORT_OK:
                return "No error";
            case EXPORT_ERROR_OPEN:
                return "Stream could not be opened";
            case EXPORT_ERROR_READ:
                return "Stream broke off";
            case EXPORT_ERROR_WRITE:
                return "File could not be written";
            case EXPORT_ERROR_CANCELLED:
                return "Cancelled";
            default:
                return "Unknown error " + code;
        }
    }

    public void registerProgressListener(ProgressChangedListener listener) {
        progressListeners.add(listener);
    }

    public void unregisterProgressListener(ProgressChangedListener listener) {
        progressListeners.remove(listener);
    }

    private void notifyProgress(double completedProgress) {
        for (ProgressChangedListener listener : progressListeners) {
            listener.onProgressChanged(completedProgress);
        }
    }

    private static MediaFrame endOfStream() {
        return new MediaFrame(MediaFrame.MEDIATYPE_UNKNOWN, MediaFrame.MEDIASTATUS_STREAM_EOF, null, 0);
    }

    /**
     * Null at the end of the body; a body that ends inside a frame throws.
     */
    private static Frame readRecord(DataInputStream in) throws IOException {
        int kind = in.read();
        if (kind < 0) {
            return null;
        }
        long timeStamp = in.readLong();
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("negative frame length " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return new Frame(kind, timeStamp, data);
    }

    private static HttpURLConnection createConnection(String url) throws IOException {
        URI uri = URI.create(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (scheme.equals("rtsp") || scheme.equals("rtsps")) {
            scheme = "https";
        } else if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new MalformedURLException("unsupported scheme in " + scheme + "://" + uri.getHost());
        }
        String file = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        HttpURLConnection conn = (HttpURLConnection) new URL(scheme, uri.getHost(), uri.getPort(), file).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        if (uri.getUserInfo() != null) {
            byte[] credentials = uri.getUserInfo().getBytes(Charset.forName("UTF-8"));
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP));
        }
        return conn;
    }

    private static int intHeader(HttpURLConnection conn, String name) {
        String value = conn.getHeaderField(name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static byte[] base64Header(HttpURLConnection conn, String name) {
        String value = conn.getHeaderField(name);
        return value == null ? null : Base64.decode(value, Base64.DEFAULT);
    }

    private static RtspStreamTimeInfo timeBaseHeader(HttpURLConnection conn, String name) {
        String value = conn.getHeaderField(name);
        if (value == null) {
            return null;
        }
        int slash = value.indexOf('/');
        if (slash < 0) {
            throw new NumberFormatException("time base " + value);
        }
        return new RtspStreamTimeInfo(Integer.parseInt(value.substring(0, slash).trim()),
                Integer.parseInt(value.substring(slash + 1).trim()));
    }

    private static void debugLog(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private static class Frame {
        final int kind;
        final long timeStamp;
        final byte[] data;

        Frame(int kind, long timeStamp, byte[] data) {
            this.kind = kind;
            this.timeStamp = timeStamp;
            this.data = data;
        }
    }
}
