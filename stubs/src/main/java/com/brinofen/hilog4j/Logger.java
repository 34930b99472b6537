package com.brinofen.hilog4j;

/** Stands in for the platform's trace logger: every level is on, lines go to standard error. */
public class Logger {
	private final String trcName;

	public Logger(String trcName) {
		this.trcName = trcName;
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public boolean isDebugEnabled() {
		return true;
	}

	public boolean isErrorEnabled() {
		return true;
	}

	public void info(Object msg) {
		write("INFO", msg);
	}

	public void debug(Object msg) {
		write("DEBUG", msg);
	}

	public void error(Object msg) {
		write("ERROR", msg);
	}

	private void write(String level, Object msg) {
		System.err.println(trcName + " " + level + " " + msg);
	}
}
