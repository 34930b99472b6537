package com.sdb.ebank.bean.data;

import java.sql.Date;

/** Stands in for the SDB payment client: an order list request over the days begin..end. */
public class AllOrderListSend {
	private final Date begin;
	private final Date end;

	/** The times of day come with the request; this stand-in takes whole days. */
	public AllOrderListSend(Date begin, Date end, String beginTime, String endTime) {
		this.begin = begin;
		this.end = end;
	}

	public Date getBegin() {
		return begin;
	}

	public Date getEnd() {
		return end;
	}
}
