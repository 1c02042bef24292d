/*
 * Streams raw audio from an InputStream to a URL as one long HTTP POST, and wraps any I/O failure
 * in an ApiErrorException with HTTP_ERROR. The caller keeps ownership of the input stream; this
 * method closes only the request output stream and disconnects the connection.
 */
package com.dortedex.avhs.communication.clients;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioClient {

	private static final String CONTENT_TYPE_AUDIO_AXIS_MULAW_128 = "audio/axis-mulaw-128";
	private static final int TIMEOUT_MILLIS = 30000;
	private static final int AUDIO_STREAMING_CONTENT_SIZE = Integer.MAX_VALUE;

	public void sendAudioStream(URL url, InputStream audioStream) throws ApiErrorException {
		HttpURLConnection connection = null;
		OutputStream os = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE_AUDIO_AXIS_MULAW_128);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.addRequestProperty("Axis-Orig-Sw", "true");
			connection.setDoOutput(true);
			// Fixed-length mode keeps HttpURLConnection from buffering the whole body in memory
			// before sending, so audio goes out while it is still being read.
			connection.setFixedLengthStreamingMode(AUDIO_STREAMING_CONTENT_SIZE);
			os = connection.getOutputStream();

			int read;
			byte[] data = new byte[4096];
			// Copies in chunks of up to 4096 bytes until the source returns -1 for end of stream.
			while ((read = audioStream.read(data, 0, data.length)) != -1) {
				os.write(data, 0, read);
				// Flushing after each chunk sends audio on as it arrives instead of waiting for a
				// buffer to fill.
				os.flush();
			}

		} catch (IOException e) {
			throw new ApiErrorException(ApiError.HTTP_ERROR, e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
					// The declared length is rarely reached, so close may report a short body.
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
