package com.sdb.payment.core;

import com.sdb.ebank.bean.data.AllOrderListReceive;
import com.sdb.ebank.bean.data.AllOrderListSend;
import com.sdb.ebank.bean.exception.CsiiException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Stands in for the SDB payment client, whose server can't be had here: the orders are the
 * &lt;order .../&gt; elements of the XML file named by the system property sdb.orders.
 */
public class PaymentInterfaceUtil {
	private boolean loggedIn;

	public void login(String name, String password) throws CsiiException {
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			throw new CsiiException("login needs a name and a password");
		}
		loggedIn = true;
	}

	/** The orders whose merchantDate day (yyyy-MM-dd...) lies in the request's days. */
	public AllOrderListReceive getAllOrderList(AllOrderListSend send) throws CsiiException {
		if (!loggedIn) {
			throw new CsiiException("not logged in");
		}
		String file = System.getProperty("sdb.orders");
		NodeList nodes;
		try {
			nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
					.getElementsByTagName("order");
		} catch (Exception e) {
			throw new CsiiException("can't read orders file " + file + ": " + e.getMessage());
		}
		ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attributes = ((Element) nodes.item(i)).getAttributes();
			HashMap<String, String> order = new HashMap<String, String>();
			for (int j = 0; j < attributes.getLength(); j++) {
				order.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			String day = order.getOrDefault("merchantDate", "");
			day = day.substring(0, Math.min(10, day.length()));
			if (day.compareTo(send.getBegin().toString()) >= 0 && day.compareTo(send.getEnd().toString()) <= 0) {
				orders.add(order);
			}
		}
		return new AllOrderListReceive(orders);
	}
}
