/*
 * Holds one compile-time debug switch, which is set to true.
 */
package com.example.mp3encodedemo;

public class Config {

	public static final boolean DEBUG = true;
	
}
