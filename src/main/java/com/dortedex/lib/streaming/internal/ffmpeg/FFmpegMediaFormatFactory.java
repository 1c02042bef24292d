/*
 * Builds the Android MediaFormat a decoder needs from an opened FFmpegMediaExtractor. It sets
 * width and height, picks H.265 or H.264 by the extractor's codec name, and stores the video
 * configuration bytes as csd-0. Any other codec name raises InvalidCodecException.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import android.media.MediaFormat;

import com.dortedex.lib.data.Resolution;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.MediaCodecConfigurator;

import java.nio.ByteBuffer;

public class FFmpegMediaFormatFactory {

    private static final String H265_MIME = "video/hevc";
    private static final String H265_DECODER_NAME = "hevc";
    private static final String H264_MIME = "video/avc";
    private static final String H264_DECODER_NAME = "h264";

    public MediaFormat createMediaFormat(FFmpegMediaExtractor ffmpegMediaExtractor, Resolution resolution) throws InvalidCodecException {
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, resolution.getWidth());
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, resolution.getHeight());

        // Names are compared exactly as the extractor reports them, so a null name falls through
        // to the exception branch.
        if(H265_DECODER_NAME.equals(ffmpegMediaExtractor.getVideoCodecName())){
            // H.265
            return configureH265MediaFormat(ffmpegMediaExtractor, mediaFormat);
        }else if(H264_DECODER_NAME.equals(ffmpegMediaExtractor.getVideoCodecName())){
            // H.264
            return configureH264MediaFormat(mediaFormat, ffmpegMediaExtractor);
        }else{
            // unknown video codec
            AxisLog.d("Invalid codec: " + ffmpegMediaExtractor.getVideoCodecName());
            throw new InvalidCodecException("Unknown Codec:" + ffmpegMediaExtractor.getVideoCodecName());
        }
    }

    private MediaFormat configureH265MediaFormat(FFmpegMediaExtractor ffmpegMediaExtractor, MediaFormat mediaFormat) {
        mediaFormat.setString(MediaFormat.KEY_MIME, H265_MIME);
        // ByteBuffer.wrap shares the array rather than copying it, and H.265 data is passed on
        // without any check.
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(ffmpegMediaExtractor.getVideoCodecConfigurationParameters()));
        return mediaFormat;
    }

    private MediaFormat configureH264MediaFormat(MediaFormat mediaFormat, FFmpegMediaExtractor ffmpegMediaExtractor) {
        mediaFormat.setString(MediaFormat.KEY_MIME, H264_MIME);
        byte[] codecConfigurationParameters = ffmpegMediaExtractor.getVideoCodecConfigurationParameters();
        // Validation runs before the level rewrite, and the same array is wrapped afterwards, so
        // any in-place change by the configurator reaches the decoder.
        validateH264Parameters(codecConfigurationParameters);
        new MediaCodecConfigurator().rewriteH264Level(codecConfigurationParameters);
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(codecConfigurationParameters));
        return mediaFormat;
    }

    private void validateH264Parameters(byte[] codecConfigurationParameters) {
        String hex = bytesToHexString(codecConfigurationParameters);
        AxisLog.d("H264 configuration data is " + hex);
        // The hex text is split on the four-byte start code 00 00 00 01. Data like
        // 00000001aa00000001bb splits into three parts and passes, while a single unit such as
        // 00000001aa gives two parts and is rejected.
        if (hex.split("00000001").length < 3) {
            throw new IllegalArgumentException("Could not find header prefix in " +
                    "configuration data");
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps negative bytes at two digits, so -1 becomes ff.
            hex.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return hex.toString();
    }
}
