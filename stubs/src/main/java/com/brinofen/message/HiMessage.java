package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the platform's message: head items, a type and a body. */
public class HiMessage {
	private final Map<String, Object> head = new LinkedHashMap<String, Object>();
	private String type;
	private Object body;

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public HiETF getETFBody() {
		return (HiETF) body;
	}

	public String getHeadItem(String name) {
		Object value = head.get(name);
		return value == null ? null : value.toString();
	}

	public void setHeadItem(String name, Object value) {
		head.put(name, value);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String toString() {
		return "type=" + type + " head=" + head + "\n" + body;
	}
}
