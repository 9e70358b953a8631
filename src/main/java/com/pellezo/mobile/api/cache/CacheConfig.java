/*
 * Holds three private cache settings, with no constructor or accessors.
 */
package com.pellezo.mobile.api.cache;

public class CacheConfig {

	private long exp;
	private int type;
	private long max;
}
