/*
 * Builds MimeMessages with SendMailUtil without sending them. The tests check address validation,
 * decoding of HTML entities in names, subject and bodies, recipients, the reply-to fallback,
 * attachments, and the SMTP session properties with and without authentication.
 */
package com.zenvolor.util.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

class SendMailUtilTest {

    @Test
    void validatesEmailAddresses() {
        // An apostrophe, a plus tag and a subdomain are all accepted.
        assertTrue(SendMailUtil.isValidEmailAddress("john.o'neil+news@mail.example.com"));
        // A domain without a dot, a one-letter top-level domain, spaces and a trailing angle
        // bracket are all rejected.
        assertFalse(SendMailUtil.isValidEmailAddress("john@localhost"));
        assertFalse(SendMailUtil.isValidEmailAddress("a@b.c"));
        assertFalse(SendMailUtil.isValidEmailAddress("not an address"));
        assertFalse(SendMailUtil.isValidEmailAddress("john@example.com>"));
    }

    @Test
    void textMessageWithAttachmentsWithoutSmtpAuth() throws Exception {
        byte[] data = { 0, 1, 2, (byte) 0xFF };
        // Sender name, subject and text body carry HTML entities that the message holds decoded.
        // The html body is null, so the text body is used, and the final true turns STARTTLS on in
        // the session.
        MimeMessage message = SendMailUtil.createMimeMessageWithoutSmtpAuth("smtp.example.com", 587, "Sender &amp; Co",
                "sender@example.com", "Report &lt;1&gt;", "Hello &amp; bye", null, "to@example.com", "cc@example.com",
                "reply@example.com", Arrays.asList(new MailAttachment("notes.txt", "note text"),
                        new MailAttachment("data.bin", "application/octet-stream", data)), true);

        assertEquals("Report <1>", message.getSubject());
        InternetAddress from = (InternetAddress) message.getFrom()[0];
        assertEquals("Sender & Co", from.getPersonal());
        assertEquals("sender@example.com", from.getAddress());
        assertEquals("to@example.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@example.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("reply@example.com", message.getReplyTo()[0].toString());

        // One body part plus one per attachment gives three.
        Multipart parts = (Multipart) message.getContent();
        assertEquals(3, parts.getCount());
        assertEquals("Hello & bye", parts.getBodyPart(0).getContent());
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        // A string attachment keeps its text as content.
        assertEquals("note text", parts.getBodyPart(1).getContent());
        MimeBodyPart inMemory = (MimeBodyPart) parts.getBodyPart(2);
        assertEquals("data.bin", inMemory.getFileName());
        assertEquals("application/octet-stream", inMemory.getDataHandler().getContentType());
        // Binary data, including the 0xFF byte, comes back unchanged with the given content type.
        assertArrayEquals(data, inMemory.getDataHandler().getInputStream().readAllBytes());

        Session session = message.getSession();
        assertEquals("smtp.example.com", session.getProperty("mail.smtp.host"));
        assertEquals("587", session.getProperty("mail.smtp.port"));
        assertEquals("true", session.getProperty("mail.smtp.starttls.enable"));
        // Without authentication the session has no mail.smtp.auth property at all.
        assertNull(session.getProperty("mail.smtp.auth"));
    }

    @Test
    void htmlMessageWithSmtpAuth() throws Exception {
        // Here an html body is given, and the part at index 0 is that html; cc is null and
        // reply-to is blank.
        MimeMessage message = SendMailUtil.createMimeMessage("smtp.example.com", 25, "Sender", "sender@example.com",
                "Subject", "ignored", "<b>Hi &amp; bye</b>", "to@example.com", null, " ", Collections.<MailAttachment>emptyList(),
                false, true, "mailer", SendMailUtil.getAuthenticator("mailer", "pw"));
        // saveChanges updates the headers, so the part's Content-Type reflects the html set on it.
        message.saveChanges();

        MimeBodyPart html = (MimeBodyPart) ((Multipart) message.getContent()).getBodyPart(0);
        assertEquals("<b>Hi & bye</b>", html.getContent());
        assertEquals("text/html; charset=utf-8", html.getContentType());
        assertNull(message.getRecipients(Message.RecipientType.CC));
        // A blank reply-to falls back to the sender's name and address, as the assertion message
        // states.
        assertEquals("Sender <sender@example.com>", message.getReplyTo()[0].toString(), "without a reply-to the sender is answered");

        Session session = message.getSession();
        assertEquals("true", session.getProperty("mail.smtp.auth"));
        assertEquals("mailer", session.getProperty("mail.smtp.user"));
        assertNull(session.getProperty("mail.smtp.starttls.enable"));
        // The session passes the request to the authenticator from getAuthenticator, which returns
        // the given user and password.
        PasswordAuthentication authentication = session.requestPasswordAuthentication(null, 25, "smtp", null, null);
        assertEquals("mailer", authentication.getUserName());
        assertEquals("pw", authentication.getPassword());
    }
}
