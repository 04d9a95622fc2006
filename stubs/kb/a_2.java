package kb;

import org.apache.commons.codec.digest.DigestUtils;

/** Bridge for org.apache.commons.codec.digest.DigestUtils (minified as kb.a_2; c = md5). */
public final class a_2 {
    private a_2() {
    }

    public static byte[] c(String data) {
        return DigestUtils.md5(data);
    }
}
