/*
 * Drives the bank handlers Hibcomclient and Hisdbclient, and the BCOMGetChkFileNew action, against
 * files in a temp folder instead of bank servers. For BCOM, the stub client reads orders from a
 * merchant XML file and returns at most 20 per query. The 25 orders in range therefore prove that
 * the handler asks for a second page. The action test routes through the HiRouterOut stub by a
 * system property and checks the written check file and the restored message heads. The SDB test
 * checks that the date range is applied and that missing credentials fail.
 */
package com.brinofen.handler.bankhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.brinofen.chk.BCOMGetChkFileNew;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BankCheckFileTest {
	/**
	 * Fields of O1 in order: order, orderDate, curType, amount, tranDate, tranTime, tranState,
	 * orderState, fee, bankSerialNo, bankBatNo, cardType, merchantBatNo, bankComment. orderTime
	 * and merchantComment are not in a row.
	 */
	private static final String FIRST_ROW = "O1|20261201|CNY|1.00|20261202|0800|1|2|0.10|S1|B1|0|M1|bc|";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 26 orders; O10 lies outside December, so 25 count. */
	private String merchantFile() throws Exception {
		StringBuilder xml = new StringBuilder("<merchant>");
		for (int i = 1; i <= 26; i++) {
			// Order i has amount "i.00" and bankSerialNo "Si"; all other attributes are the same
			// for every order.
			xml.append("<order order=\"O" + i + "\" orderDate=\"" + (i == 10 ? "20261130" : "20261201")
					+ "\" orderTime=\"1200\" curType=\"CNY\" amount=\"" + i + ".00\" tranDate=\"20261202\""
					+ " tranTime=\"0800\" tranState=\"1\" orderState=\"2\" fee=\"0.10\" bankSerialNo=\"S" + i
					+ "\" bankBatNo=\"B1\" cardType=\"0\" merchantBatNo=\"M1\" merchantComment=\"mc\" bankComment=\"bc\"/>");
		}
		File file = tmp.newFile("merchant.xml");
		Files.write(file.toPath(), xml.append("</merchant>").toString().getBytes());
		return file.getPath();
	}

	private HiETF process(IHandler handler, String body) throws Exception {
		HiMessage msg = new HiMessage();
		// Passes the body as raw bytes, so the handler must parse it itself.
		msg.setBody(new HiByteBuffer().append(body));
		handler.process(new HiMessageContext(msg));
		// Every handler run must mark the message as a reply by setting head SCH to "rp".
		assertEquals("rp", msg.getHeadItem("SCH"));
		return msg.getETFBody();
	}

	@Test
	public void bcomPagesThroughTheHistory() throws Exception {
		HiETF reply = process(new Hibcomclient(), "<ROOT><B2CFIL>" + merchantFile() + "</B2CFIL><BEG_DT>20261201</BEG_DT>"
				+ "<END_DT>20261231</END_DT><SORT_FLD>0</SORT_FLD><SORT_ORD>0</SORT_ORD></ROOT>");
		// Of 26 orders, O10 falls outside the dates, so 25 are counted.
		assertEquals("25", reply.getChildValue("GRP_NUM"));
		assertEquals(FIRST_ROW, reply.getGrandChildValue("GRP_1.JNL"));
		// The stub returns 20 orders per query, so GRP_21 comes from a second query from index 20.
		// With O10 skipped, the 21st order in range is O22 and the 25th is O26.
		assertEquals("O22|", reply.getGrandChildValue("GRP_21.JNL").substring(0, 4));
		assertEquals("O26|", reply.getGrandChildValue("GRP_25.JNL").substring(0, 4));
		// No row past the count may be added.
		assertNull(reply.getGrandChildValue("GRP_26.JNL"));
	}

	@Test
	public void bcomFailsWhenTheBankRefuses() throws Exception {
		// none.xml is never created, so the stub's initialize fails and the handler must throw
		// rather than reply.
		assertThrows(HiException.class, () -> process(new Hibcomclient(), "<ROOT><B2CFIL>" + new File(tmp.getRoot(), "none.xml") + "</B2CFIL><BEG_DT>20261201</BEG_DT>"
				+ "<END_DT>20261231</END_DT><SORT_FLD>0</SORT_FLD><SORT_ORD>0</SORT_ORD></ROOT>"));
	}

	@Test
	public void bcomCheckFileIsRoutedAndWritten() throws Exception {
		// The stub router picks the handler class from route.<SDT>, so this passes only if the
		// action sends with SDT SBOCPUB1. The property stays set for later tests in the same JVM.
		System.setProperty("route.SBOCPUB1", Hibcomclient.class.getName());
		File out = new File(tmp.getRoot(), "chk.txt");
		HiATLParam args = new HiATLParam();
		args.put("FilePath", out.getPath());
		args.put("B2CMerchantXMLFile", merchantFile());
		args.put("begDate", "20261201");
		args.put("endDate", "20261231");
		args.put("sortField", "0");
		args.put("sortOrder", "0");
		HiMessage msg = new HiMessage();
		msg.setHeadItem("SDT", "CHKSRV");
		msg.setHeadItem("STC", "GETCHK");
		msg.setHeadItem("ECT", "text/xml");
		// These heads are set before the call, so the check after it shows the current message
		// ends with the same SDT, STC, ECT and SCH.
		msg.setHeadItem("SCH", "rq");
		msg.setBody(HiETFFactory.createETF("<ROOT/>"));
		HiMessageContext ctx = new HiMessageContext(msg);

		assertEquals(0, new BCOMGetChkFileNew().execute(args, ctx));
		List<String> lines = Files.readAllLines(out.toPath());
		// One line per order in range, in the order the bank returned them.
		assertEquals(25, lines.size());
		assertEquals(FIRST_ROW, lines.get(0));
		HiMessage current = ctx.getCurrentMsg();
		assertEquals("CHKSRV|GETCHK|text/xml|rq", current.getHeadItem("SDT") + "|" + current.getHeadItem("STC") + "|"
				+ current.getHeadItem("ECT") + "|" + current.getHeadItem("SCH"));
	}

	@Test
	public void sdbListsTheOrdersOfTheRangeOnlyWhenLoggedIn() throws Exception {
		File orders = tmp.newFile("orders.xml");
		Files.write(orders.toPath(), ("<orders>"
				+ "<order orderId=\"A1\" amount=\"1.00\" merchantDate=\"2026-12-01 09:00:00\" payDate=\"2026-12-01\" commitDate=\"2026-12-02\" seqNo=\"1\" commitFlag=\"Y\"/>"
				+ "<order orderId=\"A2\" amount=\"2.00\" merchantDate=\"2026-12-05 09:00:00\" payDate=\"2026-12-05\" commitDate=\"2026-12-06\" seqNo=\"2\" commitFlag=\"Y\"/>"
				+ "<order orderId=\"A3\" amount=\"3.00\" merchantDate=\"2026-12-02 23:00:00\" payDate=\"2026-12-03\" commitDate=\"2026-12-03\" seqNo=\"3\" commitFlag=\"N\"/>"
				+ "</orders>").getBytes());
		System.setProperty("sdb.orders", orders.getPath());
		String body = "<ROOT><BEG_DT>2026-12-01</BEG_DT><END_DT>2026-12-02</END_DT></ROOT>";

		// Credentials are set through static methods before the handler is made. With null
		// credentials, process must throw.
		Hisdbclient.setSdbName(null);
		Hisdbclient.setSdbPassword(null);
		assertThrows(HiException.class, () -> process(new Hisdbclient(), body));

		Hisdbclient.setSdbName("merchant");
		Hisdbclient.setSdbPassword("secret");
		HiETF reply = process(new Hisdbclient(), body);
		assertEquals("2", reply.getChildValue("GRP_NUM"));
		// Row fields: orderId|amount|merchantDate|payDate|commitDate|seqNo|commitFlag|.
		assertEquals("A1|1.00|2026-12-01 09:00:00|2026-12-01|2026-12-02|1|Y|", reply.getGrandChildValue("GRP_1.JNL"));
		assertEquals("A3|3.00|2026-12-02 23:00:00|2026-12-03|2026-12-03|3|N|", reply.getGrandChildValue("GRP_2.JNL"));
	}
}
