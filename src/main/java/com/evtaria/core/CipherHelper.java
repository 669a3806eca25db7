/*
 * Symmetric text encryption with a key and an IV both derived from one secret. The constructor
 * hashes the secret with SHA-256 one or more times and splits the 32-byte digest into the key and
 * the IV. encode encrypts UTF-8 text and returns it as Base64; decode reverses that. Each call
 * builds a fresh Cipher, so calls share no cipher state.
 */
package com.evtaria.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with a key and IV taken from a secret hashed with SHA-256 the given
 * number of times. The same text always gives the same Base64 result, so an encrypted column can
 * still be matched by value.
 */
public final class CipherHelper {
    private final String transformation;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public CipherHelper(String transformation, String secret, int hashRounds) {
        this.transformation = transformation;
        byte[] digest = secret.getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // A hashRounds of zero or less still hashes once. Each round hashes the previous
            // digest.
            for (int i = 0; i < Math.max(hashRounds, 1); i++) {
                digest = sha.digest(digest);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The algorithm is the part of the transformation before the first "/";
        // "AES/CBC/PKCS5Padding" gives "AES" and a 16-byte key from digest bytes 0 to 15.
        key = new SecretKeySpec(digest, 0, 16, transformation.split("/")[0]);
        // The IV comes from digest bytes 16 to 31, so it is fixed for a given secret and round
        // count.
        iv = new IvParameterSpec(digest, 16, 16);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key, iv);
        return cipher;
    }

    public String encode(String clear) throws GeneralSecurityException {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(clear.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String decode(String encoded) throws GeneralSecurityException {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.NO_WRAP));
        return new String(data, StandardCharsets.UTF_8);
    }
}
