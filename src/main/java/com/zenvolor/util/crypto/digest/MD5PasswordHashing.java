package com.zenvolor.util.crypto.digest;

import com.zenvolor.util.formatting.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Legacy password hashing algorithm to support passwords which have been created
 * prior to the introduction of salt. Does not support salt, so should only be used
 * to check against already deployed existing passwords.
 * 
 */
@Deprecated
public class MD5PasswordHashing implements PasswordChecker, PasswordHasher {

    @Override
    public String hashPasswordWithRandomSalt(final String password) {
        // The result has no salt whatever the method name says, so equal passwords always give
        // equal hashes.
        return hashPasswordUnsalted(password);
    }

    /**
     * Calculate MD5 hash. Bytes are hex-encoded without zero padding.
     */
    private String hashPasswordUnsalted(final String password) {
        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Should not happen for MD5.
            throw new IllegalArgumentException("Could not load md5 algorithm for "
                    + "password hashing", e);
        }
            
        algorithm.reset();
        algorithm.update(StringUtil.getBytes(password));
        byte messageDigest[] = algorithm.digest();
            
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < messageDigest.length; i++) {
            // Each byte becomes one or two hex digits, e.g. 0x0A gives "a" and 0xAB gives "ab".
            // Output length ranges from 16 to 32 characters, and stored hashes must have exactly
            // this form.
            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }
        return hexString.toString();
    }

    @Override
    public String hashPassword(final String password, final String salt) {
        // Salted operations are not supported here; only the unsalted paths work.
        throw new IllegalArgumentException("Not implemented in this legacy-support "
                + "class!");
    }

    @Override
    public boolean hasSamePasswordHash(final String password, final String passwordHashWithSalt) {
        // The stored value is the bare hash with nothing embedded, so the whole string is
        // compared.
        String hashedInput = hashPasswordUnsalted(password);
        return AbstractPasswordHashing.slowEquals(hashedInput.getBytes(), passwordHashWithSalt.getBytes());
    }

    @Override
    public boolean checkPasswordWithSaltFromHash(final String passwordToCheck,
            final String passwordHashWithSalt) {
        return hashPasswordUnsalted(passwordToCheck).equals(passwordHashWithSalt);
    }

    @Override
    public boolean checkPassword(final String passwordToCheck, final String salt,
            final String passwordHashAsRequiredByCheck) {
        throw new IllegalArgumentException("Not implemented in this legacy-support "
                + "class!");
    }

}
