package com.dortedex.lib.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.PrefsHelper;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose chosen values are stored encrypted with AES-GCM. The key is the SHA-256
 * digest of the secret passed to the constructor. A stored value is Base64(IV | ciphertext+tag);
 * the preference keys stay in plain text.
 */
public class CryptoPrefsHelper extends PrefsHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    protected CryptoPrefsHelper(Context context, String prefsName, String secret) {
        super(context, prefsName);
        try {
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the encrypted value in the editor; the caller applies or commits it.
     */
    protected void putEncrypted(SharedPreferences.Editor editor, String prefKey, String value) {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            editor.putString(prefKey, Base64.encodeToString(stored, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the decrypted value, or "" when nothing is stored under the key or it can't be
     * decrypted
     */
    protected String getEncrypted(String prefKey) {
        String stored = prefs.getString(prefKey, null);
        if (stored == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AxisLog.e("Could not decrypt the value stored under " + prefKey);
            return "";
        }
    }

    public void removeAsync(String prefKey) {
        prefs.edit().remove(prefKey).apply();
    }

    public synchronized void clearAsync() {
        prefs.edit().clear().apply();
    }
}
