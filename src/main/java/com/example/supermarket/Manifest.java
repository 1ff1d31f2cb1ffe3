/*
 * Declares one custom permission name constant, JPUSH_MESSAGE, under this app's package.
 */
package com.example.supermarket;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE ="com.example.supermarket.permission.JPUSH_MESSAGE";
	}
	
	
}
