/*
 * Checks two static helpers of DatabaseUtil by comparing return values for fixed inputs, so no
 * database or connection is involved. getJDBCUrl is expected to add deferPrepares=false to DB2
 * URLs and leave other URLs alone. replaceCustomDatabaseDialectWithDefault is expected to map each
 * custom dialect constant to its matching default.
 */
package com.zenvolor.util.database;

import static com.zenvolor.util.database.DatabaseUtil.DB2_DIALECT_CLASS_CANONICAL_NAME_CUSTOM;
import static com.zenvolor.util.database.DatabaseUtil.DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT;
import static com.zenvolor.util.database.DatabaseUtil.ORACLE_DIALECT_CLASS_CANONICAL_NAME_CUSTOM;
import static com.zenvolor.util.database.DatabaseUtil.ORACLE_DIALECT_CLASS_CANONICAL_NAME_DEFAULT;
import static com.zenvolor.util.database.DatabaseUtil.SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_CUSTOM;
import static com.zenvolor.util.database.DatabaseUtil.SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_DEFAULT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DatabaseUtilTest {

    @Test
    void jdbcUrlForDb2GetsDeferPrepares() {
        // A bare DB2 URL gains a colon-led property section holding only the new option, closed by
        // a semicolon.
        assertEquals("jdbc:db2://h:50000/DB:deferPrepares=false;",
                DatabaseUtil.getJDBCUrl("jdbc:db2://h:50000/DB", DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT));
        // When properties already exist, the expected string puts deferPrepares after
        // currentSchema and before specialRegisters. The test therefore fixes the position of the
        // new key, not just its presence. The value containing a space and an equals sign must
        // survive the rewrite untouched.
        assertEquals("jdbc:db2://h:50000/DB:currentSchema=S;deferPrepares=false;specialRegisters=CURRENT PATH=X;",
                DatabaseUtil.getJDBCUrl("jdbc:db2://h:50000/DB:currentSchema=S;specialRegisters=CURRENT PATH=X;",
                        DB2_DIALECT_CLASS_CANONICAL_NAME_CUSTOM));
        String withDeferPrepares = "jdbc:db2://h:50000/DB:deferPrepares=false;";
        // A URL that already carries the option must come back unchanged, not with a second copy.
        assertEquals(withDeferPrepares, DatabaseUtil.getJDBCUrl(withDeferPrepares, DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT));
        // A non-DB2 dialect leaves the URL exactly as given.
        assertEquals("jdbc:sqlserver://h;databaseName=DB",
                DatabaseUtil.getJDBCUrl("jdbc:sqlserver://h;databaseName=DB", SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_DEFAULT));
    }

    @Test
    void customDialectsAreReplacedByDefaults() {
        assertEquals(SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_DEFAULT,
                DatabaseUtil.replaceCustomDatabaseDialectWithDefault(SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_CUSTOM));
        assertEquals(DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT,
                DatabaseUtil.replaceCustomDatabaseDialectWithDefault(DB2_DIALECT_CLASS_CANONICAL_NAME_CUSTOM));
        assertEquals(ORACLE_DIALECT_CLASS_CANONICAL_NAME_DEFAULT,
                DatabaseUtil.replaceCustomDatabaseDialectWithDefault(ORACLE_DIALECT_CLASS_CANONICAL_NAME_CUSTOM));
        // A dialect name that matches no custom constant passes through unchanged.
        assertEquals("org.hibernate.dialect.H2Dialect", DatabaseUtil.replaceCustomDatabaseDialectWithDefault("org.hibernate.dialect.H2Dialect"));
    }
}
