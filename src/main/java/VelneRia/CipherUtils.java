package VelneRia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The XML-Encryption and XML-Signature primitives of the GP web-service messages: AES-256-CBC
 * with the IV ahead of the cipher text, HMAC-SHA1 and SHA-1.
 */
public class CipherUtils {
    public static String encryptToBase64(byte[] data, byte[] iv, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return StringUtils.encodeBase64(ByteArrays.concat(iv, cipher.doFinal(data)));
    }

    /**
     * Decrypts what follows the IV; the last byte of the plain text gives the padding length
     * (XML-Encryption padding).
     */
    public static String decryptToString(byte[] ivPlusCipher, byte[] iv, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(ivPlusCipher, iv.length, ivPlusCipher.length - iv.length);
        int length = plain.length - (plain[plain.length - 1] & 0xFF);
        return new String(plain, 0, length, StandardCharsets.UTF_8);
    }

    public static byte[] sign(byte[] data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }

    public static byte[] digest(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }
}
