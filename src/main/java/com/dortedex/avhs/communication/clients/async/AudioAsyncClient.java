package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.AudioClient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Asynchronous client for the audio transmit URL.
 */
public class AudioAsyncClient {

    private final AudioClient client = new AudioClient();

    /**
     * Runs until the audio stream ends or the token is cancelled. A cancelled token ends the
     * request body at the next read, and the task then ends cancelled rather than faulted.
     */
    public Task<Void> sendAudioStreamAsync(final URL url, final InputStream audioStream, final CancellationToken ct, Executor executor) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws ApiErrorException {
                client.sendAudioStream(url, new FilterInputStream(audioStream) {
                    @Override
                    public int read(byte[] buffer, int offset, int count) throws IOException {
                        return ct.isCancellationRequested() ? -1 : super.read(buffer, offset, count);
                    }
                });
                // Bolts turns a CancellationException into a cancelled task.
                if (ct.isCancellationRequested()) {
                    throw new CancellationException();
                }
                return null;
            }
        }, executor, ct);
    }

}
