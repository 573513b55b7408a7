/*
 * Holds a shared constant: the feedback sender type.
 */
package com.oblemex.taximailinh.utils;

public class Constants {
	/** Feedback type of a rider using this app. */
	public static final int TYPE_APP_USER = 1;
}
