package com.zenvolor.util.crypto.digest;

/**
 * Checks passwords against stored hashes.
 */
public interface PasswordChecker {

    /**
     * @return true if the password hashed with the salt gives the hash
     */
    boolean checkPassword(String passwordToCheck, String salt, String passwordHashAsRequiredByCheck);

    /**
     * @return true if the password matches a hash made by hashPasswordWithRandomSalt, whose salt
     *         is read from the hash itself
     */
    boolean checkPasswordWithSaltFromHash(String passwordToCheck, String passwordHashWithSalt);

    /**
     * @return true if hashing the password with the salt of the given hash gives that same hash
     */
    boolean hasSamePasswordHash(String password, String passwordHashWithSalt);
}
