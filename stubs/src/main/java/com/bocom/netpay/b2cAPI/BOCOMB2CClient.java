package com.bocom.netpay.b2cAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the bank's B2C client, whose server can't be had here: the order history is the
 * &lt;order .../&gt; elements of the merchant file, their fields as attributes.
 */
public class BOCOMB2CClient {
	private NodeList orders;
	private String lastErr;

	public int initialize(String merchantXmlFile) {
		try {
			orders = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(merchantXmlFile)).getElementsByTagName("order");
			return 0;
		} catch (Exception e) {
			lastErr = "can't read merchant file " + merchantXmlFile + ": " + e.getMessage();
			return -1;
		}
	}

	public String getLastErr() {
		return lastErr;
	}

	/** The orders with orderDate (yyyyMMdd) in begDate..endDate, at most 20 of them from startIndex. */
	public BOCOMB2COPReply queryHistoryOrder(String begDate, String endDate, int queryType, int startIndex,
			String orderNo, String orderState, int sortField, int sortOrder) {
		if (orders == null) {
			return new BOCOMB2COPReply("-1", lastErr, null, null);
		}
		List<Element> found = new ArrayList<Element>();
		for (int i = 0; i < orders.getLength(); i++) {
			Element order = (Element) orders.item(i);
			String date = order.getAttribute("orderDate");
			if (date.compareTo(begDate) >= 0 && date.compareTo(endDate) <= 0) {
				found.add(order);
			}
		}
		List<Element> page = found.subList(Math.min(startIndex, found.size()), Math.min(startIndex + 20, found.size()));
		return new BOCOMB2COPReply("0", null, new OpResult(String.valueOf(found.size())), new OpResultSet(page));
	}
}
