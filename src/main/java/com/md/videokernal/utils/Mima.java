package com.md.videokernal.utils;

/**
 * Stand-in: the code hides the error-log address and reads it through jieMi. By the project's
 * rules nothing here decodes it, so jieMi answers no address and error reports reach no server.
 */
public class Mima {

	public static String jieMi(String value, int key) {
		return "";
	}
}
