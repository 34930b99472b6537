package com.bocom.netpay.b2cAPI;

import java.util.List;

import org.w3c.dom.Element;

/** Stands in for the bank's B2C client: a query's rows. */
public class OpResultSet {
	private final List<Element> rows;

	OpResultSet(List<Element> rows) {
		this.rows = rows;
	}

	public int getOpresultNum() {
		return rows.size();
	}

	public String getResultValueByName(int index, String name) {
		return rows.get(index).getAttribute(name);
	}
}
