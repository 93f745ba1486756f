package com.zenvolor.util.crypto.digest;

/**
 * Subclasses decide how a salt is made and how salt and hash are packed into one stored string.
 */
public abstract class AbstractPasswordHashing implements PasswordChecker, PasswordHasher {

    @Override
    public String hashPasswordWithRandomSalt(final String password) {
        // Each call draws a fresh salt, so hashing the same password twice yields different
        // strings; verify through the check methods.
        return hashPassword(password, generateRandomSalt());
    }

    /**
     * Generate a random initializing vector unique for this password only. If
     * the salt may or may not be bound by certain restrictions, this depends on
     * the specific implementation of this abstract class.
     */
    protected abstract String generateRandomSalt();

    /**
     * Extract the salt from a hash created with hashPasswordWithRandomSalt.
     */
    protected abstract String extractSaltFromHashWithSalt(String passwordHashWithSalt);

    @Override
    public boolean checkPasswordWithSaltFromHash(final String passwordToCheck,
            final String passwordHashWithSalt) {
        // Salt and hash are both taken from the same stored string, then the candidate is rehashed
        // with that salt.
        return checkPassword(passwordToCheck, extractSaltFromHashWithSalt(passwordHashWithSalt),
                getPasswordHashAsRequiredByCheck(passwordHashWithSalt));
    }

    protected abstract String getPasswordHashAsRequiredByCheck(String passwordHashWithSalt);

    @Override
    public boolean checkPassword(final String passwordToCheck, final String salt,
            final String passwordHashAsRequiredByCheck) {
        // hashPassword must give the same output for the same password and salt, or this never
        // matches.
        String hashedPassword = this.hashPassword(passwordToCheck, salt);
        return slowEquals(hashedPassword.getBytes(), passwordHashAsRequiredByCheck.getBytes());
    }

    protected abstract String extractHashFromHashWithSalt(final String passwordHashWithSalt);

    @Override
    public boolean hasSamePasswordHash(final String password, final String passwordHashWithSalt) {
        String hashedPassword = this.hashPassword(password, extractSaltFromHashWithSalt(passwordHashWithSalt));
        // Compares the whole stored string, not only its hash part, so this is true only when
        // hashPassword already returns the combined salt-and-hash format.
        return slowEquals(passwordHashWithSalt.getBytes(), hashedPassword.getBytes());
    }

    /**
     * Compares two byte arrays using an exclusive or and a bitwise or. 
     * Used to harden password comparison against timing attacks.
     */
    public static boolean slowEquals(byte[] a, byte[] b) {
        // A length mismatch already makes diff nonzero, e.g. lengths 3 and 5 give 3 ^ 5 = 6. The
        // loop never exits early, so its time depends on the shorter length, not on where the
        // first difference lies.
        int diff = a.length ^ b.length;
        for(int i = 0; i < a.length && i < b.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

}
