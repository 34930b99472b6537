package com.bocom.netpay.b2cAPI;

/** Stands in for the bank's B2C client: a query's summary values. */
public class OpResult {
	private final String totalNumber;

	OpResult(String totalNumber) {
		this.totalNumber = totalNumber;
	}

	public String getValueByName(String name) {
		return "totalNumber".equals(name) ? totalNumber : null;
	}
}
