package com.drarolix.ctl.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import proguard.annotation.Keep;

@Keep
public class AWEncryption {

    /**
     * Derives a key and an initialization vector (IV) from the password, salt and
     * iteration count
     *
     * @param keyLength     the length of the derived key (in bytes) e.g. 16
     * @param ivLength      the length of the derived IV (in bytes) e.g. 16
     * @param hashAlgorithm the hash function to use e.g. MD5
     * @param salt          the salt (preferably pseudo random)
     * @param password      the password to derive the key from (bytes should be UTF-8
     *                      encoded)
     * @param iterations    the number of hash iterations
     * @return byte[][] where byte[0] is the key and byte[1] is the IV
     */
    public static byte[][] deriveKeyAndIv(final int keyLength, final int ivLength,
                                   final MessageDigest hashAlgorithm, final byte[] salt, final byte[] password,
                                   final int iterations) {
        final byte[][] ret = new byte[2][];

        final byte[] key = new byte[keyLength];
        final byte[] iv = new byte[ivLength];

        ret[0] = key;
        ret[1] = iv;

        if (password == null)
            return ret;

        byte[] block = null;
        int keyOffs = 0;
        int ivOffs = 0;
        int keyRem = keyLength;
        int ivRem = ivLength;
        int numberOfIterations = 0;
        // keep hashing until both the key and the IV are filled
        while (true) {
            hashAlgorithm.reset();

            if (numberOfIterations++ > 0)
                hashAlgorithm.update(block);

            hashAlgorithm.update(password);

            if (salt != null)
                hashAlgorithm.update(salt, 0, 8);

            block = hashAlgorithm.digest();

            for (int i = 1; i < iterations; i++) {
                hashAlgorithm.reset();
                hashAlgorithm.update(block);
                block = hashAlgorithm.digest();
            }

            int offset = 0;
            if (keyRem > 0)
                while (keyRem != 0) {
                    if (offset == block.length) break;
                    key[keyOffs++] = block[offset++];
                    keyRem--;
                }
            if (ivRem > 0) {
                if (offset != block.length) {
                    while (ivRem != 0) {
                        if (offset == block.length) break;
                        iv[ivOffs++] = block[offset++];
                        ivRem--;
                    }
                }
            }
            if (keyRem == 0 && ivRem == 0) {
                break;
            }
        }

        for (int i = 0; i < block.length; i++) {
            block[i] = 0;
        }

        return ret;
    }

    @Keep
    public static byte[] decrypt(byte[] encrypted, byte[] passphrase) {
        String saltHeader = "Salted__";

        byte[] magic = saltHeader.getBytes();
        byte[] foundSaltHeader = new byte[magic.length];
        System.arraycopy(encrypted, 0, foundSaltHeader, 0, foundSaltHeader.length);
        if (!Arrays.equals(foundSaltHeader, magic))
            return null;

        byte[] salt = new byte[8];
        System.arraycopy(encrypted, 8, salt, 0, 8);

        byte[] encryptedDataOnly = new byte[encrypted.length - salt.length - magic.length];
        System.arraycopy(encrypted, 16, encryptedDataOnly, 0, encryptedDataOnly.length);

        try {
            byte[][] keyAndIV = deriveKeyAndIv(32, 16, MessageDigest.getInstance("MD5"), salt, passphrase, 1);

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            SecretKeySpec key = new SecretKeySpec(keyAndIV[0], "AES");
            IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            byte[] decrypted = cipher.doFinal(encryptedDataOnly);

            return decrypted;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Keep
    public static byte[] encrypt(byte[] rawData, byte[] passphrase) {
        byte[] salt = new byte[8];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(salt);

        String saltHeader = "Salted__";

        byte[] magic = saltHeader.getBytes();

        try {
            byte[][] keyAndIV = deriveKeyAndIv(32, 16, MessageDigest.getInstance("MD5"), salt, passphrase, 1);

            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            SecretKeySpec key = new SecretKeySpec(keyAndIV[0], "AES");
            IvParameterSpec iv = new IvParameterSpec(keyAndIV[1]);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            byte[] encrypted = cipher.doFinal(rawData);

            byte[] encryptedAppended = new byte[encrypted.length + salt.length + magic.length];

            // Add the magic and salt
            System.arraycopy(magic, 0, encryptedAppended, 0, magic.length);
            System.arraycopy(salt, 0, encryptedAppended, magic.length, salt.length);
            // Add the encrypted data
            System.arraycopy(encrypted, 0, encryptedAppended, magic.length + salt.length, encrypted.length);

            return encryptedAppended;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
