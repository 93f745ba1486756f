/*
 * Builds, but does not send, MIME e-mail messages, and checks address syntax. The public static
 * builders funnel into doCreateMimeMessage, which gets a fresh JavaMail Session from
 * createSessionWithProperties, assembles one multipart body with a single text or HTML part
 * followed by one part per attachment, and then sets subject, sender, recipient, optional reply-to
 * and CC. Subject, sender name and body text pass through HTML unescaping, so callers may supply
 * entity-encoded strings. SMTP credentials reach the session only when SMTP auth is requested,
 * through the Authenticator from getAuthenticator.
 */
package com.zenvolor.util.mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendMailUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(SendMailUtil.class);
	private static final String MAIL_FORMAT = "^[\\+_a-zA-Z0-9-']+(\\.[\\+_a-zA-Z0-9-']+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,12})$";

	/**
	 * Checks if the given mail-address string is a valid format.
	 */
	public static boolean isValidEmailAddress(String mailAddress) {
		// An address must pass both JavaMail's strict syntax check and MAIL_FORMAT; failing the
		// first is logged at debug level only and reported as false.
		try {
			InternetAddress emailAddress = new InternetAddress(mailAddress);
			emailAddress.validate();
		} catch (AddressException e) {
			LOGGER.debug(e.getMessage(), e);
			return false;
		}
		return (mailAddress != null && mailAddress.matches(MAIL_FORMAT));
	}
	
	/**
	 * Hands JavaMail the same fixed username and password whenever the session asks for
	 * credentials.
	 */
	private static class SmtpAuthenticator extends Authenticator {
		private String password;
		private String username;

		private SmtpAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(this.username, this.password);
		}
	}
	
	public static Authenticator getAuthenticator(String username, String password) {
		return new SmtpAuthenticator(username, password);
	}

	public static MimeMessage createMimeMessageWithoutSmtpAuth(String smtpMailServer, int smtpPortInt,
			String senderNameString, String senderMailAddressString, String subjectString, String messageString,
			String htmlMessageString, String recipientMailAddressString, String recipientCCMailAddressString,
			String replyToAddressString, List<MailAttachment> attachmentsList, boolean isSecure)
			throws MessagingException, AddressException {

		// Same as createMimeMessage with SMTP auth off, so no user name or Authenticator reaches
		// the session.
		return createMimeMessage(smtpMailServer, smtpPortInt, senderNameString, senderMailAddressString, subjectString,
				messageString, htmlMessageString, recipientMailAddressString, recipientCCMailAddressString,
				replyToAddressString, attachmentsList, isSecure, false, null, null);
	}

	public static MimeMessage createMimeMessage(String smtpMailServer, int smtpPortInt,
			String senderNameString, String senderMailAddressString, String subjectString, String messageString,
			String htmlMessageString, String recipientMailAddressString, String recipientCCMailAddressString,
			String replyToAddressString, List<MailAttachment> attachmentsList, boolean isSecure, boolean useSmtpAuth,
			String smtpUserName, Authenticator auth) throws MessagingException,
			AddressException {

		// Each call uses a new instance, and doCreateMimeMessage keeps no state between calls.
		return new SendMailUtil().doCreateMimeMessage(smtpMailServer, smtpPortInt,
				senderNameString, senderMailAddressString, subjectString, messageString, htmlMessageString,
				recipientMailAddressString, recipientCCMailAddressString, replyToAddressString,
				attachmentsList, isSecure, useSmtpAuth, smtpUserName, auth);
	}

	public MimeMessage doCreateMimeMessage(String smtpMailServer, int smtpPortInt,
			String senderNameString, String senderMailAddressString, String subjectString, String messageString,
			String htmlMessageString, String recipientMailAddressString, String recipientCCMailAddressString,
			String replyToAddressString, List<MailAttachment> attachmentsList, boolean isSecure, boolean useSmtpAuth,
			String smtpUserName, Authenticator auth) throws MessagingException,
			AddressException {
		String portString = Integer.toString(smtpPortInt);

		// Set a mail session
		Properties props = new Properties();
		
		// The message is bound to this session, so a later Transport.send on it uses the host,
		// port and flags set there.
		Session mailSession = createSessionWithProperties(smtpMailServer, isSecure, useSmtpAuth, 
				smtpUserName, auth, portString, props);
		
		MimeMessage msg;
		msg = new MimeMessage(mailSession);

		// The sent date is the build time, not the delivery time.
		msg.setSentDate(new Date());
	
		// Create a multipart message for attachment
		Multipart multipart = new MimeMultipart();

		// Create the message part
		if (htmlMessageString == null) {
			// Without HTML a plain-text part is used; with HTML, messageString is ignored, so the
			// message never carries both variants.
			MimeBodyPart bodyPart = new MimeBodyPart();
			// Now set the actual message
			bodyPart.setText(StringEscapeUtils.unescapeHtml(messageString));
			multipart.addBodyPart(bodyPart);
		} else {
			// HTML message part
			MimeBodyPart htmlPart = new MimeBodyPart();
			// Unescaping turns entities such as "&amp;" into "&" before the HTML is stored as a
			// UTF-8 text/html part.
			htmlPart.setText(StringEscapeUtils.unescapeHtml(htmlMessageString), "utf-8", "html");
			multipart.addBodyPart(htmlPart);
		}
	
		// Add attachments
		addAttachments(attachmentsList, multipart);

		// Put parts in message
		msg.setContent(multipart);
	
		// Subject
		msg.setSubject(StringEscapeUtils.unescapeHtml(subjectString));

		try {
			// If the sender name cannot be encoded, the exception is only logged and From stays
			// unset instead of the build failing.
			msg.setFrom(new InternetAddress(senderMailAddressString, StringEscapeUtils.unescapeHtml(senderNameString)));
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn(e.getMessage(), e);
		}
		
		// addressTo
		msg.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientMailAddressString));
		
		// Reply to
		if (StringUtils.isNotBlank(replyToAddressString)) {
			// Reply-To is set only for a non-blank address.
			msg.setReplyTo(new InternetAddress[] { new InternetAddress(replyToAddressString) });
		}

		// addressCC (carbon copy)
		if (recipientCCMailAddressString != null) {
			// Only a single CC address is supported and null leaves CC out; like the TO address,
			// it is parsed by InternetAddress, which throws AddressException on bad syntax.
			msg.addRecipient(Message.RecipientType.CC, new InternetAddress(recipientCCMailAddressString));
		}

		return msg;
	}

	private static Session createSessionWithProperties(String smtpMailServer,
			boolean isSecure, boolean useSmtpAuth, String smtpUserName,
			Authenticator auth, String portString, Properties props) {
		// The user name and auth flag are set only with SMTP auth, while isSecure separately
		// requests STARTTLS, so the two options combine freely.
		if (useSmtpAuth) {
			props.put("mail.smtp.user", smtpUserName);
			props.put("mail.smtp.auth", "true");
		}
		if (isSecure) {
			props.put("mail.smtp.starttls.enable", "true");
		}
		props.put("mail.smtp.host", smtpMailServer);
		props.put("mail.smtp.debug", "true");
		props.put("mail.smtp.port", portString);
		props.put("mail.mime.charset", "utf-8");

		Session mailSession = null;
		// Session.getInstance makes a new, unshared session on each call; the Authenticator is
		// passed only when SMTP auth is on and is otherwise ignored.
		if (useSmtpAuth) {
			mailSession = Session.getInstance(props, auth);
		} else {
			mailSession = Session.getInstance(props);	
		}
		
		return mailSession;
	}

	private static void addAttachments(List<MailAttachment> attachmentsList,
			Multipart multipart) throws MessagingException {
		// The list must not be null; pass an empty list for a message without attachments.
		for (MailAttachment attachment : attachmentsList) {
			MimeBodyPart bodyPart = new MimeBodyPart();
	
			// The content is first set as text; when both MIME type and bytes are present, the
			// data handler below replaces it with the in-memory bytes.
			bodyPart.setText(attachment.getContent());

			bodyPart.setFileName(attachment.getFilename());

			// Support for in-memory attachment
			String attachmentMimeType = attachment.getAttachmentMimeType();
			byte[] attachmentData = attachment.getAttachmentData();
			if (attachmentMimeType != null && attachmentData != null) {
				DataSource dataSource = new ByteArrayDataSource(attachmentData, attachmentMimeType);
				DataHandler dataHandler = new DataHandler(dataSource);
				bodyPart.setDataHandler(dataHandler);
			} else if(attachmentMimeType != null && attachmentData == null) {
				// A MIME type without data, or data without a type, only logs a warning and keeps
				// the text content.
				LOGGER.warn("The attachmentData is null, but the attachmentMimeType is not null. Not supported!");
			} else if(attachmentMimeType == null && attachmentData != null) {
				LOGGER.warn("The attachmentMimeType is null, but the attachmentData is not null. Not supported!");
			}
			
	
			multipart.addBodyPart(bodyPart);
		}
	}

}
