package com.dortedex.lib.streaming;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for handling the on-disk format used in MP4 files.
 * The MP4 NALU:s are of AVCC format, i.e. they use 32bit length fields and squash
 * SPS and PPS into one avcDecoderConfigurationRecord.
 */
public class Mp4FileFormatHelper {

    /**
     * Offsets within an avcDecoderConfigurationRecord.
     */
    private static final int AVC_DECODER_CONFIG_REC_CONFIG_VER_POS = 0;
    /**
     * Byte 5 holds the SPS count in its low five bits, and bytes 6-7 hold the big-endian length of
     * the first SPS, which starts at byte 8. Each SPS and PPS is preceded by a two-byte length.
     */
    private static final int AVC_DECODER_CONFIG_REC_NUM_OF_SPS_POS = 5;
    private static final int AVC_DECODER_CONFIG_REC_SPS_LENGTH_POS = 6;
    private static final int AVC_DECODER_CONFIG_REC_FIRST_SPS_POS = 8;
    private static final int AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH = 2;
    private static final int SPS_NAL_UNIT_TYPE = 7;
    private static final byte[] NALU_START_CODE = {0x00, 0x00, 0x00, 0x01};

    /**
     * Accepts only version 1 with exactly one SPS whose NAL header has type 7. The upper bits of
     * the count byte and the NAL header are masked off. Anything shorter than 13 bytes is
     * rejected.
     */
    public static boolean isAvcDecoderConfigurationRecord(byte[] data) {
        int minAvcDecoderConfigurationLength = getAvcDecoderConfigurationLength(1, 1);
        if (data.length < minAvcDecoderConfigurationLength) {
            return false;
        }
        if (data[AVC_DECODER_CONFIG_REC_CONFIG_VER_POS] != 1) {
            return false;
        }
        if ((data[AVC_DECODER_CONFIG_REC_NUM_OF_SPS_POS] & 0x1F) != 1) {
            return false;
        }
        return (data[AVC_DECODER_CONFIG_REC_FIRST_SPS_POS] & 0x1F) == SPS_NAL_UNIT_TYPE;
    }

    /**
     * Returns a start code plus the SPS, then a start code plus each PPS. Returns null after
     * logging when the record is malformed. Example: a 10-byte SPS and one 4-byte PPS give 4 + 10
     * + 4 + 4 = 22 bytes. With no PPS, only the SPS part is returned.
     */
    public static byte[] convertAvcDecoderConfigurationRecordToNALUs(byte[] data) {
        if (data.length < getAvcDecoderConfigurationLength(1, 1)) {
            AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + data.length);
            return null;
        }

        if (data[AVC_DECODER_CONFIG_REC_CONFIG_VER_POS] != 1) {
            AxisLog.e("configurationVersion != 1, byte data is not a AVCDecoderConfigurationRecord");
            return null;
        }

        int numberOfSps = data[AVC_DECODER_CONFIG_REC_NUM_OF_SPS_POS] & 0x1F;
        if (numberOfSps != 1) {
            AxisLog.e("AVCDecoderConfigurationRecord has too many SPS, only one supported: " + numberOfSps);
            return null;
        }

        int spsLength = parseUnsignedInt16(data, AVC_DECODER_CONFIG_REC_SPS_LENGTH_POS);

        // Check that the data is long enough to be parsed.
        int minRecLength = getAvcDecoderConfigurationLength(spsLength, 1);
        if (data.length < minRecLength) {
            AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + data.length);
            return null;
        }

        // Find the number of PPS.
        int numberOfPpsPos = AVC_DECODER_CONFIG_REC_FIRST_SPS_POS + spsLength;
        // The PPS count byte directly follows the SPS bytes.
        int numberOfPps = data[numberOfPpsPos] & 0x1F;

        int ppsParseOffset = numberOfPpsPos + 1;
        List<Byte> listOfPps = new ArrayList<>();
        for (int i = 0; i < numberOfPps; i++) {
            // The two-byte PPS length must be readable before it is parsed.
            if (ppsParseOffset + AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH > data.length) {
                AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + data.length);
                return null;
            }
            for (byte b : NALU_START_CODE) {
                listOfPps.add(b);
            }
            int currentPpsLength = parseUnsignedInt16(data, ppsParseOffset);
            ppsParseOffset += AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH;

            // Rejects a PPS whose length runs past the end of data.
            if (currentPpsLength > data.length - ppsParseOffset) {
                AxisLog.e("Data too short to be a AVCDecoderConfigurationRecord: " + data.length);
                return null;
            }

            for (int j = 0; j < currentPpsLength; j++) {
                listOfPps.add(data[ppsParseOffset + j]);
            }
            ppsParseOffset += currentPpsLength;
        }

        // Parsing fine so far. Assemble the desired format.

        byte[] parsedNalus = new byte[NALU_START_CODE.length + spsLength + listOfPps.size()];

        // Insert start code for the SPS (there should only be one).
        System.arraycopy(NALU_START_CODE, 0, parsedNalus, 0, NALU_START_CODE.length);
        int currentIndex = NALU_START_CODE.length;

        // Insert the SPS
        System.arraycopy(data, AVC_DECODER_CONFIG_REC_FIRST_SPS_POS, parsedNalus, currentIndex, spsLength);
        currentIndex += spsLength;

        // Insert the PPS.
        for (int i = 0; i < listOfPps.size(); i++) {
            parsedNalus[i + currentIndex] = listOfPps.get(i);
        }
        return parsedNalus;
    }

    /**
     * True only when the buffer holds exactly one length-prefixed NALU: a 4-byte length followed
     * by that many bytes.
     */
    public static boolean isFrameMp4Nalu(byte[] data) {
        if (data.length < NALU_START_CODE.length) {
            return false;
        }

        // A first byte of 0x80 or more gives a negative length, which can never match.
        int naluLength = parseUnsignedInt32(data, 0);
        // Check that the extracted NALU length is the correct length.
        return data.length == naluLength + 4;
    }

    /**
     * Replaces the AVCC format 32bit length field with the NALU start code.
     *
     * @param naluData MP4 NALU that will be modified in-place.
     */
    public static void convertMp4NaluToRtspNalu(byte[] naluData) {
        // The 4-byte length prefix and the start code are the same size, so no bytes shift. A
        // buffer shorter than 4 bytes throws.
        System.arraycopy(NALU_START_CODE, 0, naluData, 0, NALU_START_CODE.length);
    }

    /**
     * Big-endian: bytes 0x01 0x02 give 258. Both pos and pos + 1 must be in range.
     */
    private static int parseUnsignedInt16(byte[] data, int pos) {
        // & 0xFF will remove sign extension introduced by Java's lack of unsigned primitives.
        return ((data[pos] & 0xFF) << 8) + (data[pos + 1] & 0xFF);
    }

    /**
     * Big-endian. Values above Integer.MAX_VALUE wrap to negative.
     */
    private static int parseUnsignedInt32(byte[] data, int pos) {
        int first16 = parseUnsignedInt16(data, pos);
        int last16 = parseUnsignedInt16(data, pos + 2);
        return (first16 << 16) + last16;
    }

    /**
     * Returns 8 + 2 + spsLength + 1 + the second argument, so (1, 1) gives 13.
     */
    private static int getAvcDecoderConfigurationLength(int spsLength, int numberOfSps) {
        int parsedSpsLength = AVC_DECODER_CONFIG_REC_SPS_PPS_HEADER_LENGTH + spsLength;
        int ppsCountLength = 1;
        return AVC_DECODER_CONFIG_REC_FIRST_SPS_POS + parsedSpsLength + ppsCountLength + numberOfSps;
    }
}
