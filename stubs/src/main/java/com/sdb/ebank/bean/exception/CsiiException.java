package com.sdb.ebank.bean.exception;

/** Stands in for the SDB payment client's exception. */
public class CsiiException extends Exception {
	public CsiiException(String message) {
		super(message);
	}
}
