package com.brinofen.message;

/** Stands in for the platform's message context: the message being processed. */
public class HiMessageContext {
	private final HiMessage currentMsg;

	public HiMessageContext(HiMessage currentMsg) {
		this.currentMsg = currentMsg;
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}
}
