package com.brinofen.handler.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		HiContext.getCurrentContext().setProperty("SVR.log", HiLog.getLogger("SVR.trc"));
	}

	private static HiMessage message(String body) {
		HiMessage msg = new HiMessage();
		msg.setBody(new HiByteBuffer().append(body));
		return msg;
	}

	private static String sign() throws Exception {
		HiSignHandler handler = new HiSignHandler();
		handler.setPrivatePath("merchant.jks");
		handler.setPasswd("123456");
		HiMessage msg = message("<ROOT><Head><SignTyp>RSA</SignTyp></Head><Body><Name>Ann</Name><Amt>9.50</Amt></Body></ROOT>");
		handler.process(new HiMessageContext(msg));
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
	public void changedBodyFailsVerification() throws Exception {
		assertEquals("1", verify(sign().replace("9.50", "9.60"), "merchant.cer"));
	}

	@Test
	public void certificateNotIssuedByTheRootFailsVerification() throws Exception {
		assertEquals("1", verify(sign(), "other.cer"));
	}
}
