/*
 * Round-trips XML messages through HiSignHandler, with merchant.jks and password 123456, and
 * HiVerifyHandler, with root.cer as the root and a merchant certificate. Signing must put a
 * Signature element right after SignTyp and write the Body's children sorted by name. Verification
 * reports the result in head RSA_FLG: "0" when it matches, "1" for a changed body or a certificate
 * not issued by the root. A message without Body or Signature, or that does not parse, must throw
 * HiException instead.
 */
package com.brinofen.handler.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinofen.exception.HiException;
import com.brinofen.handler.HiSignMessageCode;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignVerifyTest {
	@BeforeClass
	public static void platformLog() {
		// Puts the server log into the shared current context once, before any handler runs.
		HiContext.getCurrentContext().setProperty("SVR.log", HiLog.getLogger("SVR.trc"));
	}

	private static HiMessage message(String body) {
		HiMessage msg = new HiMessage();
		msg.setBody(new HiByteBuffer().append(body));
		return msg;
	}

	private static String sign() throws Exception {
		return sign("Ann");
	}

	private static String sign(String name) throws Exception {
		HiSignHandler handler = new HiSignHandler();
		handler.setPrivatePath("merchant.jks");
		handler.setPasswd("123456");
		// Name comes before Amt here; the signed body checked at the first test lists Amt first,
		// showing the children are sorted.
		HiMessage msg = message("<ROOT><Head><SignTyp>RSA</SignTyp></Head><Body><Name>" + name + "</Name><Amt>9.50</Amt></Body></ROOT>");
		handler.process(new HiMessageContext(msg));
		// Returns the whole signed message as text, Head with Signature and Body, ready to feed to
		// verify.
		return msg.getBody().toString();
	}

	private static String verify(String signed, String mercCert) throws Exception {
		HiVerifyHandler handler = new HiVerifyHandler();
		handler.setCaPath("root.cer");
		handler.setMercCertPath(mercCert);
		HiMessage msg = message(signed);
		handler.process(new HiMessageContext(msg));
		return msg.getHeadItem("RSA_FLG");
	}

	@Test
	public void signedMessagePassesVerification() throws Exception {
		String signed = sign();
		assertTrue(signed, signed.contains("</SignTyp><Signature>"));
		assertTrue(signed, signed.contains("<Body><Amt>9.50</Amt><Name>Ann</Name></Body>"));
		assertEquals("0", verify(signed, "merchant.cer"));
	}

	@Test
	public void escapedTextStaysEscapedAndVerifies() throws Exception {
		// The name is already escaped; the signed text must keep &amp; as is, not turn it into
		// &amp;amp;, and still verify.
		String signed = sign("A&amp;B &lt;C&gt;");
		assertTrue(signed, signed.contains("<Name>A&amp;B &lt;C&gt;</Name>"));
		assertEquals("0", verify(signed, "merchant.cer"));
	}

	@Test
	public void verifyRejectsAMessageWithoutBodyOrSignatureOrThatDoesNotParse() throws Exception {
		String[][] cases = { { "<ROOT><Signature>c2ln</Signature></ROOT>", "bodyData is empty!" },
				{ "<ROOT><Body><A>1</A></Body></ROOT>", "signData is empty!" },
				{ "<ROOT><Signature>c2ln</Signature><Body><A>1 & 2</A></Body></ROOT>", HiSignMessageCode.SIGN_DOCUMENTEXCEPTION } };
		for (String[] c : cases) {
			// The message passed is the input case, so a failing case shows which body it was.
			HiException e = assertThrows(c[0], HiException.class, () -> verify(c[0], "merchant.cer"));
			assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
		}
	}

	@Test
	public void changedBodyFailsVerification() throws Exception {
		// Changing the amount after signing keeps the message well-formed, so verification gives
		// "1" rather than throwing.
		assertEquals("1", verify(sign().replace("9.50", "9.60"), "merchant.cer"));
	}

	@Test
	public void certificateNotIssuedByTheRootFailsVerification() throws Exception {
		// other.cer is readable but not signed by root.cer, so the result is "1", not an
		// exception.
		assertEquals("1", verify(sign(), "other.cer"));
	}
}
