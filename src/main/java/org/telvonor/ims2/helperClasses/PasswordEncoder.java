package org.telvonor.ims2.helperClasses;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 key derivation, SHA-256 hashing, and random one-time passwords.
 */
public class PasswordEncoder {
    /**
     * 23 capitals for the first character, and a 56-character set for the rest. A length 8
     * password has 23 * 56^7 possibilities.
     */
    private static final String ALPHA_CAPS  = "BCDFGHIJKLMNPQRSTUVWXYZ";
    private static final String CharacterSet = "0123456789ABCDFGHJKLMNOPQRSTVWXYZabcdfghjklmnopqrstvwxyz";

    /**
     * Deriving a PBKDF2 key from the data using the given salt
     * @param Data Data to be encrypted
     * @param value salt
     * @return Base64 encoded derived key, or null on failure
     */
    public static String encryptData(String Data,String value)
    {
        // Stays empty if encoding fails, which leads to the null return. A null Data throws
        // NullPointerException.
        byte[] salt=new byte[0];

        char[] password = Data.toCharArray();
        try {
            salt=value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty password or an empty salt returns null without deriving anything.
        if (password.length > 0 && salt.length > 0) {
            // The SecretKeyFactory is used to create a secret key using the specified algorithm and
            // provider.
            try {
                // 2000 iterations, 256-bit key: 32 bytes become 44 Base64 characters plus a
                // trailing newline from DEFAULT. Compare stored values with the same flags.
                SecretKeyFactory secretKeyFactory =
                        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

                // Generate an encryption key from the password and salt.
                PBEKeySpec spec = new PBEKeySpec(password, salt, 2000, 256);
                SecretKey Key = secretKeyFactory.generateSecret(spec);

                return  Base64.encodeToString(Key.getEncoded(), Base64.DEFAULT);
            } catch (NoSuchAlgorithmException|InvalidKeySpecException e) {
                e.printStackTrace();
            }

        }
        return  null;
    }

    /**
     * Hashing data with SHA-256
     * @param Data Data to be hashed
     * @return Base64 encoded hash, or null on failure
     */

    public static String encryptData(String Data)
    {
        // Empty input returns null. A digest is 32 bytes, so the result is 44 characters plus a
        // newline.
        byte[] password = new byte[0];
        try {
            password = Data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
            if (password.length > 0) {
                try {

                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = md.digest(password);
                    return  Base64.encodeToString(bytes, Base64.DEFAULT);

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

            }
        return  null;
    }


    /**
     * Generate one time passwords using secured random
     * @param rnd random source
     * @param len length of the password
     * @return password starting with a capital letter
     */
    public static String generatePassword( SecureRandom rnd ,int len) {
        // The first character is always a capital. len 0 still gives one character, and a negative
        // len throws in the StringBuilder constructor.
        StringBuilder sb = new StringBuilder(len);
        sb.append(ALPHA_CAPS.charAt(rnd.nextInt(ALPHA_CAPS.length())));
        for(int i = 0; i < len-1; i++ )
            sb.append(CharacterSet.charAt( rnd.nextInt(CharacterSet.length())));
        return sb.toString();
    }
}
