package com.zenvolor.util.crypto.digest;

/**
 * Creates password hashes.
 */
public interface PasswordHasher {

    /**
     * Hashes the password with a newly generated salt; the result holds what a check needs.
     */
    String hashPasswordWithRandomSalt(String password);

    /**
     * Hashes the password with the given salt.
     */
    String hashPassword(String password, String salt);
}
