/*
 * Hashes random UUID strings with SHA-1 and Base64-encodes each digest, then discards every
 * result, so the only effect is CPU work.
 */
package com.pelmetor.android.batterydrainer.stresstest;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SHAEncrypter {

    public SHAEncrypter() {
    }

    /**
     * Runs on the caller's thread until c hashes are done; zero or a negative c hashes nothing.
     */
    public void run(int c) {
        int count = 0;
        while (count < c) {
            computeSHAHash(UUID.randomUUID().toString());
            count++;
        }
    }

    private void computeSHAHash(String password) {
        MessageDigest mdSha1 = null;
        try {
            mdSha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e1) {
        }
        try {
            mdSha1.update(password.getBytes("ASCII"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] data = mdSha1.digest();
        StringBuffer buf = new StringBuffer();
        // The encoded text is built and then dropped when the method returns.
        buf.append(Base64.encodeToString(data, 0, data.length, 0));
    }


}
