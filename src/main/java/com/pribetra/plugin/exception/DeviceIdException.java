/*
 * Checked exception raised when a device ID cannot be obtained.
 */
package com.pribetra.plugin.exception;

public class DeviceIdException extends Exception {
	private static final long serialVersionUID = 7834459996713041856L;
	private static final String defaultMessage = "Could not retrieve a device ID";
	public DeviceIdException() {
		super(defaultMessage);
	}
	public DeviceIdException(String message) {
		super(message);
	}
	/**
	 * Keeps the default message rather than the cause's text; the cause stays reachable via
	 * getCause().
	 */
	public DeviceIdException(Throwable cause) {
		super(defaultMessage, cause);
	}
}
