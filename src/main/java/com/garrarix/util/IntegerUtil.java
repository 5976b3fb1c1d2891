/*
 * Converts between ints and big-endian byte arrays of one to three bytes, and formats ints as hex.
 */
package com.garrarix.util;

import java.nio.ByteBuffer;

public class IntegerUtil {
    public static String toHex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    /**
     * Keeps only the low 24 bits, high byte first: 0x12345678 gives 0x34, 0x56, 0x78.
     */
    public static byte[] toBytes(int integer) {
        return new byte[]{
            (byte)((integer >> 16) & 0xFF),
            (byte)((integer >> 8) & 0xFF),
            (byte)(integer & 0x000000FF),
        };
    }

    public static byte[] toBytes(char number) {
        return new byte[]{
                (byte)((number >>8) & 0xFF),
                (byte)(number & 0xFF)
        };

    }
    /**
     * Picks the decoder by array length. A single byte is always read unsigned, and any other
     * length returns null.
     */
    public static Integer toInteger(byte[] bytes, boolean originSigned) {
        Integer toReturn = null;
        if(3 == bytes.length) {
            toReturn = from24BitBytes(bytes, originSigned);
        } else if(2 == bytes.length) {
            toReturn = from16BitBytes(bytes, originSigned);
        } else if(1 == bytes.length) {
            toReturn = (0x000000FF & bytes[0]);
        }

        return toReturn;
    }

    /**
     * Big-endian: the bytes 0xFF, 0xFE read as -2 when signed and 65534 when unsigned.
     */
    private static Integer from16BitBytes(byte[] bytes, boolean signed) {
        Integer returnValue;
        if(signed) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            returnValue = (int) buffer.getShort();
        } else {
            int wordHO = 0x000000FF & bytes[0];
            int wordLO = 0x000000FF & bytes[1];
            returnValue = ((wordHO << 8) | wordLO);   }

        return returnValue;
    }

    /**
     * The signed argument is not read and bit 23 alone decides, so 0x80, 0x00, 0x00 becomes
     * 0xFF800000, which is -8388608.
     */
    private static Integer from24BitBytes(byte[] bytes, boolean signed) {

        int[] values = new int[] {(0x000000FF & bytes[0]), (0x000000FF & bytes[1]), (0x000000FF & bytes[2])};
        Integer value = (values[0]<<16)|(values[1]<<8)|(values[2]);
        if((value & 0x00800000) > 0) {
            value = value | 0xFF000000;
        }

        return value;

    }

}
