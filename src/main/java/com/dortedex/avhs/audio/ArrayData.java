/*
 * Holds one block of 16-bit audio samples in two views: a short array and the same samples as
 * big-endian bytes, two bytes per short. Each constructor keeps the array it is given and derives
 * the other one, and the getters return the stored arrays as they are.
 */
package com.dortedex.avhs.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ArrayData {

    private final short[] shorts;
    private final byte[] bytes;

    public ArrayData(short[] shorts) {
        this.shorts = shorts;
        this.bytes = shortArrayToByteArray(shorts);
    }

    public ArrayData(byte[] bytes) {
        this.shorts = byteArrayToShortArray(bytes);
        this.bytes = bytes;
    }


    public short[] getShorts() {
        return shorts;
    }

    public byte[] getBytes() {
        return bytes;
    }

    private byte[] shortArrayToByteArray(short[] shorts) {
        byte[] bytes = new byte[shorts.length * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer().put(shorts);
        return bytes;
    }

    private short[] byteArrayToShortArray(byte[] bytes) {
        // An odd trailing byte is dropped: 5 bytes give 2 shorts.
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }

}
