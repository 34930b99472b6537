/*
 * Sends a filled template through Himailclient to a GreenMail SMTP server on a free local port,
 * and checks the RESULT field left in the body. On success RESULT is "0" and exactly one message
 * arrives, its subject from MAIL_NM and its body with {0} and {1} replaced. With nothing
 * listening, RESULT is "-1" and nothing is thrown.
 */
package com.brinofen.handler.mailhandler;

import static org.junit.Assert.assertEquals;

import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HimailclientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String send(int port) throws Exception {
		// Set as a system property because SendMail builds its session from System.getProperties,
		// so the port reaches JavaMail.
		System.setProperty("mail.smtp.port", String.valueOf(port));
		File template = tmp.newFile();
		Files.write(template.toPath(), "<p>Dear {0}, you owe {1}.</p>".getBytes());
		Himailclient client = new Himailclient();
		client.setSmtpHost("127.0.0.1");
		client.setMailFrom("shop@example.com");
		client.setMailFromNm("Shop");
		client.setMailPass("secret");
		HiMessage msg = new HiMessage();
		// REP_FLD lists the body fields that fill the marks in order: NAME=Ann for {0} and
		// AMT=9.50 for {1}, giving "Dear Ann, you owe 9.50.".
		msg.setBody(new HiByteBuffer().append("<ROOT><MAIL_TO>ann@example.com</MAIL_TO><MAIL_NM>Bill</MAIL_NM><FIL_NM>"
				+ template + "</FIL_NM><REP_FLD>NAME|AMT|</REP_FLD><NAME>Ann</NAME><AMT>9.50</AMT></ROOT>"));
		client.process(new HiMessageContext(msg));
		return msg.getETFBody().getChildValue("RESULT");
	}

	@Test
	public void sendsTheFilledTemplate() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The server accepts only this login, matching setMailFrom and setMailPass, since SendMail
		// turns on SMTP auth.
		mail.setUser("shop@example.com", "secret");
		mail.start();
		try {
			assertEquals("0", send(mail.getSmtp().getPort()));
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("Bill", received[0].getSubject());
			assertEquals("<p>Dear Ann, you owe 9.50.</p>", GreenMailUtil.getBody(received[0]));
		} finally {
			mail.stop();
		}
	}

	@Test
	public void noServerGivesMinusOne() throws Exception {
		// Port 1 normally has no SMTP server, so the connection fails and the handler must report
		// -1 in RESULT instead of throwing.
		assertEquals("-1", send(1));
	}
}
