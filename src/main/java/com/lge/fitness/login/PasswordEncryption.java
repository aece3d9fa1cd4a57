/*
 * Holds the result of hashing a password through EPMConnector.sha512Encode; getPassword returns
 * null until encryption has been called.
 */
package com.lge.fitness.login;

import com.lge.fitness.server.EPMConnector;

/**
 * One-way encoding of a password for keeping on the phone (the local copy DialogMoreChangePassword
 * stores): encryption takes the plain text, getPassword gives its SHA-512 digest in hex.
 */
public class PasswordEncryption {

	private String mPassword;

	public PasswordEncryption() {
	}

	public void encryption(String password) {
		mPassword = EPMConnector.sha512Encode(password);
	}

	public String getPassword() {
		return mPassword;
	}
}
