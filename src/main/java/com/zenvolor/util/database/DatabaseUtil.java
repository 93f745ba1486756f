/*
 * Holds the canonical class names of custom and default Hibernate dialects for DB2, SQL Server and
 * Oracle, and helpers that work on them. getJDBCUrl uses isDb2Dialect to decide whether a DB2 URL
 * needs deferPrepares=false added. replaceCustomDatabaseDialectWithDefault maps each custom
 * dialect name to its default counterpart.
 */
package com.zenvolor.util.database;

public class DatabaseUtil {

    public static final String DB2_DIALECT_CLASS_CANONICAL_NAME_CUSTOM = "com.zenvolor.hibernate.dialect.CustomDB2Dialect";

    public static final String DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT = "org.hibernate.dialect.DB2Dialect";

    public static final String SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_CUSTOM = "com.zenvolor.hibernate.dialect.CustomSQLServerDialect";

    public static final String SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_DEFAULT = "org.hibernate.dialect.SQLServerDialect";

    public static final String ORACLE_DIALECT_CLASS_CANONICAL_NAME_CUSTOM = "com.zenvolor.hibernate.dialect.CustomOracleDialect";

    public static final String ORACLE_DIALECT_CLASS_CANONICAL_NAME_DEFAULT = "org.hibernate.dialect.Oracle10gDialect";

    public static String getJDBCUrl(String databaseUrl, String databaseDialect) {

        // For a dialect other than DB2 the URL comes back unchanged, even when it is null.
        String connectionUrl = databaseUrl;

        // For DB2, make sure the URL contains deferPrepares=false
        if (isDb2Dialect(databaseDialect) && !connectionUrl.contains("deferPrepares=false;")) {

            // Search for specialRegisters parameter which is kept at the end of the URL
            String[] parts = connectionUrl.split("specialRegisters=", 2); // max 2 elements
            // Splitting with a limit of 2 cuts only at the first specialRegisters=; if that text
            // is absent, parts holds one element, the whole URL, and nothing follows it.
            String connectionBeforeSpecialRegisters = parts[0];
            String connectionFromSpecialRegisters = parts.length > 1 ? "specialRegisters=" + parts[1] : "";

            // Append deferPrepares=false before specialRegisters parameter
            if (!(connectionBeforeSpecialRegisters.endsWith(":") || connectionBeforeSpecialRegisters.endsWith(";"))) {
                connectionBeforeSpecialRegisters += ":";
            }
            connectionBeforeSpecialRegisters += "deferPrepares=false;";
            connectionUrl = connectionBeforeSpecialRegisters + connectionFromSpecialRegisters;

        }

        return connectionUrl;
    }

    public static boolean isDb2Dialect(String databaseDialect) {
        return DB2_DIALECT_CLASS_CANONICAL_NAME_CUSTOM.equals(databaseDialect)
                || DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT.equals(databaseDialect);
    }

    /**
     * Any value that is not one of the three custom names, including null or a default name, is
     * returned unchanged.
     */
    public static String replaceCustomDatabaseDialectWithDefault(String databaseDialect) {
        if (SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_CUSTOM.equals(databaseDialect)) {
            return SQLSERVER_DIALECT_CLASS_CANONICAL_NAME_DEFAULT;
        } else if (DB2_DIALECT_CLASS_CANONICAL_NAME_CUSTOM.equals(databaseDialect)) {
            return DB2_DIALECT_CLASS_CANONICAL_NAME_DEFAULT;
        } else if (ORACLE_DIALECT_CLASS_CANONICAL_NAME_CUSTOM.equals(databaseDialect)) {
            return ORACLE_DIALECT_CLASS_CANONICAL_NAME_DEFAULT;
        }
        return databaseDialect;
    }

}
