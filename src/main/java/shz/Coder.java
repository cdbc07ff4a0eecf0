/*
 * Hashes bytes with MD5 into 32 lowercase hex characters, wrapping a missing algorithm in
 * PRException.
 */
package shz;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具
 */
public final class Coder {
    private Coder() {
    }

    /**
     * @return 32位小写十六进制md5
     */
    public static String md5(byte[] data) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw PRException.of(e);
        }
        StringBuilder sb = new StringBuilder(32);
        // High nibble then low nibble for each byte; the 0xf mask drops sign extension, so byte
        // 0xA5 becomes "a5".
        for (byte b : digest) sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        return sb.toString();
    }
}
