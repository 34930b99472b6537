/*
 * Builds an HTML mail with JavaMail and sends it over SMTP with login. Callers set the host, the
 * From address and name, the recipients and the subject, then call setMsgContent, then sendMail,
 * which builds the session and message from that state. If setMsgContent is never called, or its
 * read fails, msgContent keeps its earlier value, first "".
 */
package com.brinofen.util.mail;

import com.brinofen.hilog4j.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends an HTML mail over SMTP, its content loaded from a template file whose {i} marks take the
 * i-th value of a '|' separated list.
 */
public class SendMail {
	/**
	 * Public and starts empty, so sendMail can send an empty body. setMsgContent overwrites it
	 * only when the template was read.
	 */
	public String msgContent = "";
	private String smtpHost;
	private String mailFrom;
	private String mailFromNm;
	private String mailTo;
	private String subject;

	public void setSMTPHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public void setMailFromNm(String mailFromNm) {
		this.mailFromNm = mailFromNm;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMsgContent(String fileName, String replaceStr, Logger log) {
		try {
			// Decodes the bytes with the platform's default charset.
			String content = new String(Files.readAllBytes(Paths.get(fileName)));
			// String.split drops trailing empty strings, so "Ann|9.50|" gives {"Ann", "9.50"}: {0}
			// becomes Ann and {1} becomes 9.50. Marks with no value stay as they are. A null
			// replaceStr throws NullPointerException, which is not caught here.
			String[] values = replaceStr.split("\\|");
			for (int i = 0; i < values.length; i++) {
				content = content.replace("{" + i + "}", values[i]);
			}
			msgContent = content;
		} catch (IOException e) {
			log.error("can't read mail template " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * mailFrom here is the login user and is kept apart from the field this.mailFrom, the From
	 * header. Returns 0 when the send succeeds; any failure is thrown.
	 */
	public int sendMail(Logger log, String mailFrom, String mailPass) throws IOException, MessagingException {
		// The credentials go into static fields before the session is made, so they are shared by
		// every sender in the JVM.
		MailAuthenticator.HUAWEI_MAIL_USER = mailFrom;
		MailAuthenticator.HUAWEI_MAIL_PASSWORD = mailPass;
		// Writes into the JVM-wide system properties, so the host and auth setting stay for later
		// code. Other properties already there, such as mail.smtp.port, also reach the session.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.auth", "true");
		// getInstance makes a new session each call, taking the authenticator built from the
		// static fields just set.
		Session session = Session.getInstance(props, new MailAuthenticator());

		MimeMessage msg = new MimeMessage(session);
		// The two-argument InternetAddress constructor can throw UnsupportedEncodingException for
		// the name, which is why IOException is declared.
		msg.setFrom(new InternetAddress(this.mailFrom, mailFromNm));
		// parse takes a comma-separated list, so mailTo may name several recipients.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailTo));
		msg.setSubject(subject);
		msg.setSentDate(new Date());
		msg.setContent(msgContent, "text/html;charset=UTF-8");
		Transport.send(msg);
		log.info("mail sent to " + mailTo);
		return 0;
	}
}
