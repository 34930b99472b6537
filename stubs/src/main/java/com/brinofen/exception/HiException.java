package com.brinofen.exception;

/** Stands in for the platform's checked exception: an error code and a message. */
public class HiException extends Exception {
	public HiException(String code, String message) {
		super(code + ": " + message);
	}
}
