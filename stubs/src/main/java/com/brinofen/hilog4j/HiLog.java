package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

/** Stands in for the platform's logger factory. */
public class HiLog {
	public static Logger getLogger(String trcName) {
		return new Logger(trcName);
	}

	/** The trace of the message's service (its STC head item). */
	public static Logger getLogger(HiMessage msg) {
		return new Logger(msg.getHeadItem("STC") + ".trc");
	}
}
