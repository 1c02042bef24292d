/*
 * Converts audio data between a declared input and output encoding.
 */
package com.dortedex.avhs.audio.transcoder;

import com.dortedex.avhs.audio.ArrayData;

public interface AudioTranscoder {

    AudioEncoding getPreEncoding();

    AudioEncoding getPostEncoding();

    ArrayData transcode(ArrayData data);
}
