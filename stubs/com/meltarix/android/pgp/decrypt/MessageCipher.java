// Stand-in for the maker's PGP library (not served by any registry). It is not OpenPGP: it asks for the
// private-key password and decrypts only what its own MessageCipher encrypted with that password.
package com.meltarix.android.pgp.decrypt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class MessageCipher {
    private static final String BEGIN = "-----BEGIN PGP MESSAGE-----";
    private static final String END = "-----END PGP MESSAGE-----";
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private MessageCipher() {
    }

    public static String encrypt(String text, String password) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, salt, iv);
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = ByteBuffer.allocate(salt.length + iv.length + sealed.length).put(salt).put(iv).put(sealed).array();
        return BEGIN + "\n\n" + Base64.getMimeEncoder().encodeToString(all) + "\n" + END + "\n";
    }

    public static String decrypt(String message, String password) throws GeneralSecurityException {
        int begin = message.indexOf(BEGIN);
        int end = message.indexOf(END);
        if (begin < 0 || end < begin) {
            throw new GeneralSecurityException("not an encrypted message");
        }
        byte[] all;
        try {
            all = Base64.getMimeDecoder().decode(message.substring(begin + BEGIN.length(), end).trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("damaged message", e);
        }
        if (all.length <= SALT_LENGTH + IV_LENGTH) {
            throw new GeneralSecurityException("damaged message");
        }
        byte[] salt = Arrays.copyOfRange(all, 0, SALT_LENGTH);
        byte[] iv = Arrays.copyOfRange(all, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, salt, iv);
        return new String(cipher.doFinal(all, SALT_LENGTH + IV_LENGTH, all.length - SALT_LENGTH - IV_LENGTH),
                StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
