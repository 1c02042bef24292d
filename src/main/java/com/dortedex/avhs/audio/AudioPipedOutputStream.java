/*
 * A pipe output stream that converts every write before it reaches the connected input. The bytes
 * are resampled from the source rate to the sink rate, as 8-bit or 16-bit samples depending on the
 * source encoding's chunk size. The result then goes through the transcoder, and the transcoded
 * bytes are written to the pipe.
 */
package com.dortedex.avhs.audio;

import android.support.annotation.NonNull;

import com.dortedex.avhs.audio.transcoder.AudioEncoding;
import com.dortedex.avhs.audio.transcoder.AudioTranscoder;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class AudioPipedOutputStream extends PipedOutputStream {

    private final AudioEncoding sourceEncoding;
    private final int sourceSampleRate;
    private final int sinkSampleRate;
    private final AudioTranscoder transcoder;

    public AudioPipedOutputStream(AudioEncoding sourceEncoding, int sourceSampleRate, int sinkSampleRate, AudioTranscoder transcoder) {
        this.sourceEncoding = sourceEncoding;
        this.sourceSampleRate = sourceSampleRate;
        this.sinkSampleRate = sinkSampleRate;
        this.transcoder = transcoder;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // OR-ing offset and count gives a negative value if either one is negative, so a single
        // test covers both; the second test catches ranges that run past the end.
        if((offset | count) < 0 || count > buffer.length - offset) {
            throw new IndexOutOfBoundsException("Offset and count may not be negative. Offset + count may not be larger than the size of buffer.");
        }

        byte[] buffer_from_offset = buffer;
        // Copies only when the range is part of the buffer; a full-buffer write uses the caller's
        // array directly.
        if(offset > 0 || count < buffer.length) {
            buffer_from_offset = Arrays.copyOfRange(buffer, offset, offset+count);
        }

        final ArrayData bufferData = new ArrayData(buffer_from_offset);

        ArrayData resampledData = null;
        // Chunk size 1 treats each byte as a sample; 2 uses big-endian 16-bit samples from the
        // ArrayData view, so an odd trailing byte is dropped before resampling.
        switch (sourceEncoding.getChunkSize()) {
            case 1:
                resampledData = new ArrayData(AudioResampler.resample(bufferData.getBytes(), bufferData.getBytes().length, sourceSampleRate, sinkSampleRate));
                break;
            case 2:
                resampledData = new ArrayData(AudioResampler.resample(bufferData.getShorts(), bufferData.getShorts().length, sourceSampleRate, sinkSampleRate));
                break;
            default:
                throw new UnsupportedEncodingException("Does not support other chunk sizes than 1 or 2");
        }

        ArrayData transcodedData = transcoder.transcode(resampledData);
        // Writes the transcoded bytes, whose length generally differs from count.
        super.write(transcodedData.getBytes(), 0, transcodedData.getBytes().length);
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

}
