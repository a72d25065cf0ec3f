/*
 * Wraps a CryptoHelper keyed from the session id. Its checked JCE exceptions are turned into
 * ScalarSyncException with code 40002. The token field starts null and is set only by updateKey,
 * which loads an RSA public key from a JSON string and then stores what generateToken returns.
 * hasToken and getToken only read that field.
 */
package com.draratro.tvsideview.common.scalar;

import app.crypto.CryptoHelper;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ScalarCrypto {

    public String token = null;
    public final CryptoHelper cipher;

    public ScalarCrypto(String sessionId){
        // Reads the first eight bytes of the session id, in the platform default charset, as a
        // big-endian long. A session id shorter than eight bytes makes getLong throw
        // BufferUnderflowException.
        long devId = ByteBuffer.wrap(sessionId.getBytes()).getLong();

        cipher = new CryptoHelper(devId);
    }

    /**
     * Passes data to a helper AES routine. Only the listed checked exceptions become code 40002;
     * runtime exceptions propagate unchanged.
     */
    public String encrypt(String data) throws ScalarSyncException {
        String encrypted_data;
        try {
            encrypted_data =  (cipher.decryptAes(data));
        } catch (InvalidKeyException |NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            throw new ScalarSyncException(40002);
        }
        return encrypted_data;
    }

    /**
     * Follows the same exception mapping as encrypt, using the helper's other AES routine.
     */
    public String decrypt(String data) throws ScalarSyncException {
        String decrypted_data;
        try {
            decrypted_data = (cipher.encryptAes(data));
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            throw new ScalarSyncException(40002);
        }
        return decrypted_data;
    }

    /**
     * Returns a new value from encryptSessionKey without storing it in token.
     */
    public final String generateToken() throws ScalarSyncException {
        String token;
        try {
            token = cipher.encryptSessionKey();
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeySpecException | IllegalBlockSizeException | BadPaddingException |
                InvalidParameterSpecException e) {
            throw new ScalarSyncException(40002);
        }
        return token;
    }

    public String getToken() {
        return token;
    }

    public boolean hasToken() {
        return (token != null);
    }

    public void updateKey(String json) throws ScalarSyncException {
        // Clearing token first means that a failure in setRsaPublicKey or generateToken leaves
        // hasToken false rather than keeping the previous token.
        token = null;
        cipher.setRsaPublicKey(json);
        token = generateToken();
    }
}
