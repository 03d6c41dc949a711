/*
 * Receives a request outcome: a success flag plus body or error text.
 */
package com.welrinor.yixuebangbang.midatix.utils;

public interface KCHttpResponseCallback {
	public void responseCallback(boolean returnValue, String value);
}
