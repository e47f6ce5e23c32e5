/*
 * Creates one AES/CBC/PKCS5Padding Cipher when constructed; the constructor throws if the platform
 * lacks that algorithm or padding.
 */
package com.tortelor.randomvideochat;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * AES cipher holder; the call screen only creates it.
 */
public class CryptLib {
    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }
}
