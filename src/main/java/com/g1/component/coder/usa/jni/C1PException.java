/*
 * Checked exception for failed calls into the native C1P interface.
 */
package com.g1.component.coder.usa.jni;

public class C1PException extends Exception {
	public C1PException(String msg) {
		super(msg);
	}

	public C1PException(Exception e) {
		super(e);
	}

}
