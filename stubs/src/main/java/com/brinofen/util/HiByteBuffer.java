package com.brinofen.util;

/** Stands in for the platform's message buffer. */
public class HiByteBuffer {
	private final StringBuilder text = new StringBuilder();

	public HiByteBuffer append(String s) {
		text.append(s);
		return this;
	}

	public byte[] getBytes() {
		return text.toString().getBytes();
	}

	public String toString() {
		return text.toString();
	}
}
