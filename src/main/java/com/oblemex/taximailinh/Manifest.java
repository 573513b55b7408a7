/*
 * Holds the custom permission string used for C2D messages.
 */
package com.oblemex.taximailinh;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "com.oblemex.taximailinh.service.permission.C2D_MESSAGE";
	}
}
