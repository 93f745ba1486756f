/*
 * Holds the platform's settings for outgoing mail, a mailing-service JMX port, the Quartz
 * job-store mode, the platform host and the database connection as a JSON exchange object. The
 * public constructor and the protected no-argument constructor followed by setAll are the two ways
 * to fill it. setAll stores every value as given, except that an Oracle driver class replaces the
 * supplied dialect. Outside code only reads it through getters. Platform host and dialect also
 * have protected setters, and the platform port is worked out from the host each time it is read.
 */
package com.zenvolor.util.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenvolor.util.UrlUtil;

/**
 * Extra properties in incoming JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlatformPropertiesExchange extends AbstractExchangeObject {

	private String smtpServerHost;
	private String smtpServerSenderEmailAddress;
	private String smtpServerUsername;
	private String smtpServerPassword;
	private int smtpServerPort;
	private boolean smtpServerSecure;
	private boolean isEmailTestSystem;
	private String platformHost;
	private boolean enableMailingServiceJmx;
	private int mailingServiceJmxPort;
	private boolean usePersistentQuartzJobStore;
	private String databaseDriverClass;
	private String databaseUrl;
	private String databaseUsername;
	private String databasePassword;
	private String databaseDialect;

	/**
	 * Either driver class name marks the database as Oracle, compared without regard to case.
	 */
	private final static String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
	private final static String ORACLE_DRIVER_INTERFACE = "oracle.jdbc.OracleDriver";

	public PlatformPropertiesExchange(String smtpServerHost,
			String smtpServerSenderEmailAddress, String smtpServerUsername,
			String smtpServerPassword, int smtpServerPort,
			boolean smtpServerSecure, boolean isEmailTestSystem,
			String platformHost, boolean enableMailingServiceJmx,
			int mailingServiceJmxPort, boolean usePersistentQuartzJobStore,
			String databaseDriverClass, String databaseUrl,
			String databaseUsername, String databasePassword,
			String databaseDialect) {
		// Goes through setAll so the Oracle dialect override applies to constructor callers too.
		setAll(smtpServerHost, smtpServerSenderEmailAddress,
				smtpServerUsername, smtpServerPassword, smtpServerPort,
				smtpServerSecure, isEmailTestSystem, platformHost,
				enableMailingServiceJmx, mailingServiceJmxPort,
				usePersistentQuartzJobStore, databaseDriverClass, databaseUrl,
				databaseUsername, databasePassword, databaseDialect);
	}

	/**
	 * Leaves every field at its Java default (null, 0 or false) until setAll or the protected
	 * setters run.
	 */
	protected PlatformPropertiesExchange() {

	}

	/**
	 * Assigns each argument to its field unchanged, with one exception: the dialect, which depends
	 * on the driver class stored just before it.
	 */
	protected void setAll(String smtpServerHost,
			String smtpServerSenderEmailAddress, String smtpServerUsername,
			String smtpServerPassword, int smtpServerPort,
			boolean smtpServerSecure, boolean isEmailTestSystem,
			String platformHost,
			boolean enableMailingServiceJmx, int mailingServiceJmxPort,
			boolean usePersistentQuartzJobStore,
			String databaseDriverClass, String databaseUrl,
			String databaseUsername, String databasePassword,
			String databaseDialect) {

		this.smtpServerHost = smtpServerHost;
		this.smtpServerSenderEmailAddress = smtpServerSenderEmailAddress;
		this.smtpServerUsername = smtpServerUsername;
		this.smtpServerPassword = smtpServerPassword;
		this.smtpServerPort = smtpServerPort;
		this.smtpServerSecure = smtpServerSecure;
		this.isEmailTestSystem = isEmailTestSystem;
		this.platformHost = platformHost;
		this.enableMailingServiceJmx= enableMailingServiceJmx;
		this.mailingServiceJmxPort = mailingServiceJmxPort;
		this.usePersistentQuartzJobStore = usePersistentQuartzJobStore;
		this.databaseDriverClass = databaseDriverClass;
		this.databaseUrl = databaseUrl;
		this.databaseUsername = databaseUsername;
		this.databasePassword = databasePassword;
		// For example, driver "ORACLE.JDBC.ORACLEDRIVER" discards whatever dialect was passed and
		// stores the custom Oracle dialect. A non-Oracle driver keeps the passed dialect, even
		// when it is null.
		if(isOracleDatabase(this.databaseDriverClass)) {
			databaseDialect = "com.zenvolor.hibernate.dialect.CustomOracleDialect";
		}
		this.databaseDialect = databaseDialect;
	}

	/**
	 * A null driver class yields false, because equalsIgnoreCase returns false for a null
	 * argument.
	 */
	private Boolean isOracleDatabase(String databaseDriverClass){
		return ORACLE_DRIVER.equalsIgnoreCase(databaseDriverClass) ||
			ORACLE_DRIVER_INTERFACE.equalsIgnoreCase(databaseDriverClass);
	}
	
	public String getDatabaseDriverClass() {
		return databaseDriverClass;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public String getDatabaseUsername() {
		return databaseUsername;
	}

	public String getDatabasePassword() {
		return databasePassword;
	}

	/**
	 * Writes the dialect directly, skipping the Oracle override applied in setAll.
	 */
	protected void setDatabaseDialect(String databaseDialect) {
		this.databaseDialect = databaseDialect;
	}

	public String getDatabaseDialect() {
		return databaseDialect;
	}

	/**
	 * Also changes what getPlatformPort returns, since the port is not stored separately.
	 */
	protected void setPlatformHost(String platformHost) {
		this.platformHost = platformHost;
	}

	public String getPlatformHost() {
		return platformHost;
	}

	/**
	 * Derived on every call from the current host value through UrlUtil and never cached.
	 */
	public String getPlatformPort() {
		return UrlUtil.getServerPort(getPlatformHost());
	}

	public boolean isSmtpServerSecure() {
		return smtpServerSecure;
	}

	public int getSmtpServerPort() {
		return smtpServerPort;
	}

	public String getSmtpServerPassword() {
		return smtpServerPassword;
	}

	public String getSmtpServerUsername() {
		return smtpServerUsername;
	}

	public String getSmtpServerSenderEmailAddress() {
		return smtpServerSenderEmailAddress;
	}

	public String getSmtpServerHost() {
		return smtpServerHost;
	}

	public boolean isEmailTestSystem() {
		return isEmailTestSystem;
	}
	
	public boolean isUsePersistentQuartzJobStore() {
		return usePersistentQuartzJobStore;
	}

	public boolean isEnableMailingServiceJmx() {
		return enableMailingServiceJmx;
	}

	public int getMailingServiceJmxPort() {
		return mailingServiceJmxPort;
	}
	
}
