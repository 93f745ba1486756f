/*
 * Exercises the password hashing classes: the MD5 one, whose hashes carry no salt, and
 * AbstractPasswordHashing, filled in by a SHA-256 subclass that stores the salt in front of the
 * hash. Each test runs hashing and the three checks and compares the outcomes, and slowEquals is
 * tested on its own.
 */
package com.zenvolor.util.crypto.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PasswordHashingTest {

    /** A caller's salted hashing: "salt$sha256(salt + password)". */
    private static class SaltedSha256Hashing extends AbstractPasswordHashing {
        @Override
        public String hashPassword(String password, String salt) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
                // The stored form is the salt, a dollar sign, then 64 lower-case hex digits; the
                // extract methods below split on the first dollar sign, which a UUID salt never
                // contains.
                return salt + "$" + HexFormat.of().formatHex(digest);
            } catch (Exception e) {
                // The digest lookup throws a checked exception that hashPassword cannot declare,
                // so it is wrapped.
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected String generateRandomSalt() {
            return UUID.randomUUID().toString();
        }

        @Override
        protected String extractSaltFromHashWithSalt(String passwordHashWithSalt) {
            return passwordHashWithSalt.substring(0, passwordHashWithSalt.indexOf('$'));
        }

        @Override
        protected String getPasswordHashAsRequiredByCheck(String passwordHashWithSalt) {
            // hashPassword output already includes the salt, so the stored string is returned
            // unchanged.
            return passwordHashWithSalt;
        }

        @Override
        protected String extractHashFromHashWithSalt(String passwordHashWithSalt) {
            return passwordHashWithSalt.substring(passwordHashWithSalt.indexOf('$') + 1);
        }
    }

    @Test
    void md5LegacyHashing() {
        MD5PasswordHashing md5 = new MD5PasswordHashing();
        // MD5("a") = 0cc175b9..., written without zero padding
        String hash = md5.hashPasswordWithRandomSalt("a");
        // The value has thirty-one digits because the leading zero of the digest is dropped, and
        // the fixed expected value shows that no random salt is mixed in.
        assertEquals("cc175b9c0f1b6a831c399e269772661", hash);
        assertTrue(md5.checkPasswordWithSaltFromHash("a", hash));
        assertFalse(md5.checkPasswordWithSaltFromHash("b", hash));
        assertTrue(md5.hasSamePasswordHash("a", hash));
        // Any extra character, even a trailing zero, makes the stored hash differ.
        assertFalse(md5.hasSamePasswordHash("a", hash + "0"));
        // The MD5 hashing rejects an explicit salt in both hashing and checking.
        assertThrows(IllegalArgumentException.class, () -> md5.hashPassword("a", "salt"));
        assertThrows(IllegalArgumentException.class, () -> md5.checkPassword("a", "salt", hash));
    }

    @Test
    void saltedHashingTemplate() {
        SaltedSha256Hashing hashing = new SaltedSha256Hashing();
        String hash = hashing.hashPasswordWithRandomSalt("secret");
        // Each call draws a new salt, so two hashes of one password differ.
        assertNotEquals(hash, hashing.hashPasswordWithRandomSalt("secret"));
        assertTrue(hashing.checkPasswordWithSaltFromHash("secret", hash));
        // Passwords compare with case.
        assertFalse(hashing.checkPasswordWithSaltFromHash("Secret", hash));
        assertTrue(hashing.hasSamePasswordHash("secret", hash));
        assertFalse(hashing.hasSamePasswordHash("other", hash));
        // checkPassword takes the salt separately, together with the full salted hash as returned
        // by hashPassword.
        assertTrue(hashing.checkPassword("secret", "s1", hashing.hashPassword("secret", "s1")));
    }

    @Test
    void slowEquals() {
        assertTrue(AbstractPasswordHashing.slowEquals(new byte[] { 1, 2 }, new byte[] { 1, 2 }));
        assertFalse(AbstractPasswordHashing.slowEquals(new byte[] { 1, 2 }, new byte[] { 1, 3 }));
        // Arrays of different lengths are unequal even when the extra byte is zero.
        assertFalse(AbstractPasswordHashing.slowEquals(new byte[] { 1 }, new byte[] { 1, 0 }));
    }
}
