package com.sdb.ebank.bean.data;

import java.util.ArrayList;
import java.util.HashMap;

/** Stands in for the SDB payment client: the orders found, each a map of its fields. */
public class AllOrderListReceive {
	private final ArrayList<HashMap<String, String>> orders;

	public AllOrderListReceive(ArrayList<HashMap<String, String>> orders) {
		this.orders = orders;
	}

	public int getCount() {
		return orders.size();
	}

	public ArrayList<HashMap<String, String>> getOrders() {
		return orders;
	}
}
