/*
 * Encrypts and decrypts byte arrays with AES using a key taken from a password string. The key is
 * the first 16 bytes of the password in the platform's default charset, padded with zeros when
 * shorter. Both directions use the same transformation string, so data can only be decrypted with
 * the same password on a provider that resolves "AES" the same way. The default password comes
 * from a native method.
 */
package com.elredor.core.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption utilities.
 */
public final class CipherUtils {

    /**
     * Private constructor.
     */
    private CipherUtils() {
    }

    /**
     * Cipher the given data by using the given password.
     * 
     * @param password
     *            The password to be used to encrypt the given data.
     * @param data
     *            The data to be encrypted.
     * @return the encrypted data by using the given password.
     * @throws Exception
     *             If an error occurs.
     */
    public static byte[] cipher(String password, byte[] data) throws Exception {
        // Turns the password into a 16-byte key, then encrypts with it.
        return CipherUtils.cipher(CipherUtils.toRawKey(password), data);
    }

    /**
     * Cipher the given data by using the given password.
     * 
     * @param rawKey
     *            The raw key, made from the password, to be used to encrypt the given data.
     * @param data
     *            The data to be encrypted.
     * @return the encrypted data by using the given password.
     * @throws Exception
     *             If an error occurs.
     */
    private static byte[] cipher(byte[] rawKey, byte[] data) throws Exception {
        SecretKeySpec sks = new SecretKeySpec(rawKey, "AES");
        // Only "AES" is given, with no mode or padding, so the provider chooses its default
        // transformation. decipher uses the same string to stay compatible.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);

        // Encrypts the whole array in one call and returns a new array. Any provider exception is
        // passed on to the caller.
        return cipher.doFinal(data);
    }

    /**
     * Decipher the given data by using the given password.
     * 
     * @param password
     *            The password to be used to decrypt the given data.
     * @param data
     *            The data to be decrypted.
     * @return the decrypted data by using the given password.
     * @throws Exception
     *             If an error occurs.
     */
    public static byte[] decipher(String password, byte[] data) throws Exception {
        // Derives the key the same way as cipher, so any password that produces the same 16 bytes
        // decrypts the data.
        return CipherUtils.decipher(CipherUtils.toRawKey(password), data);
    }

    /**
     * Decipher the given data by using the given password.
     * 
     * @param rawKey
     *            The raw key, made from the password, to be used to decrypt the given data.
     * @param data
     *            The data to be decrypted.
     * @return the decrypted data by using the given password.
     * @throws Exception
     *             If an error occurs, such as a wrong password or corrupt data.
     */
    private static byte[] decipher(byte[] rawKey, byte[] data) throws Exception {
        SecretKeySpec sks = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);

        // Exceptions from doFinal are passed on to the caller, for example when the input is not
        // valid ciphertext for this key.
        return cipher.doFinal(data);
    }

    /**
     * The default password of the framework to cipher and decipher data.
     * 
     * @return The default framework's password.
     */
    public static String getDefaultFrameworkPassword() {
        // The password comes from the native library, so that library must be loaded before this
        // method is called.
        return nativeGetDefaultFrameworkPassword();
    }

    /**
     * The default password of the framework to cipher and decipher data.
     * 
     * @return The default framework's default password.
     */
    public static native String nativeGetDefaultFrameworkPassword();

    /**
     * Returns a raw key from the given password.
     * 
     * @param password
     *            String with the password.
     * @return The raw key generated from the given password.
     */
    private static byte[] toRawKey(String password) {
        // getBytes uses the platform default charset. Non-ASCII passwords can therefore give
        // different key bytes on platforms whose default charset differs.
        byte[] bytesPassword = password.getBytes();
        // A 16-byte key means AES-128.
        byte[] rawKey = new byte[16];
        int size = rawKey.length;

        for (int i = 0; i < size; ++i) {
            rawKey[i] = 0;
        }

        // Fill in the given password bytes into the key (limiting it if
        // necessary).
        size = bytesPassword.length;
        // Copies at most 16 bytes. For example, "secret" fills bytes 0 to 5 and leaves 6 to 15 as
        // zero, while a 20-byte password keeps only its first 16 bytes. Two passwords that share
        // their first 16 bytes therefore produce the same key.
        for (int i = 0; i < size && i < rawKey.length; ++i) {
            rawKey[i] = (byte) (bytesPassword[i] & (byte) 0x000000FF);
        }

        return rawKey;
    }

}
