/*
 * Both public methods go through run. It rebuilds the private key on each call, feeds the input to
 * the cipher in slices no longer than one RSA block, and joins the results.
 */
package com.fenlanor.mclient.util;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.common.SessionManager;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with the app's private key (SessionManager.privateKeyBase64, PKCS#8 in
 * Base64): encrypts what the server decrypts with the public key and decrypts what it encrypted
 * with it. Text longer than one block is done block by block; the cipher text is Base64. A bad
 * key or text gives "".
 */
public class RsaCrypto {

    public static String encryptWithDefaultKey(String text) {
        try {
            // The text is encoded as UTF-8 before encryption, and the joined cipher blocks are
            // Base64-encoded as one string.
            return Base64Util.getInstance().encode(run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e("RsaCrypto", "encrypt: " + e);
            return "";
        }
    }

    public static String decryptWithDefaultKey(String text) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64Util.getInstance().decode(text)), "UTF-8");
        } catch (Exception e) {
            LogUtil.e("RsaCrypto", "decrypt: " + e);
            return "";
        }
    }

    private static byte[] run(int mode, byte[] data) throws Exception {
        // The key is parsed again from SessionManager on every call, so a changed key takes effect
        // at the next call.
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64Util.getInstance().decode(SessionManager.privateKeyBase64)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        // Key length in bytes, rounded up: a 1024-bit modulus gives 128.
        int keyBytes = (key.getModulus().bitLength() + 7) / 8;
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 1024-bit key encrypts at most 117
        // bytes per block. Cipher text is decrypted in whole 128-byte blocks.
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            // Example: 300 bytes of plain text with a 117-byte block go in as 117, 117 and 66
            // bytes, giving 384 bytes of cipher text.
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
