package ir.teldaren.obd.utils;

import android.util.Base64;

import net.idik.lib.cipher.so.CipherClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES/CBC: the key is the SHA-256 of the password, the IV is zero, the text travels
 * as Base64. encrypt(String) uses the app's own key (CipherClient.RigKey). decrypt returns "" for
 * text that does not open with the password.
 */
public class AESCrypt {
    private static final byte[] IV = new byte[16];

    private static Cipher cipher(int mode, String password) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return c;
    }

    public String encrypt(String message) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, CipherClient.RigKey()).doFinal(message.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String base64, String password) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.decode(base64, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
