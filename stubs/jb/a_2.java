package jb;

import org.apache.commons.codec.binary.Hex;

/** Bridge for org.apache.commons.codec.binary.Hex (minified as jb.a_2; a = encodeHex). */
public final class a_2 {
    private a_2() {
    }

    public static char[] a(byte[] data) {
        return Hex.encodeHex(data);
    }
}
