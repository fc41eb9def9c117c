/*
 * Holds one public static string that any class can read or overwrite.
 */
package com.dalravik.video.edit.video.cutter;

public class SongStore {
	public static String strTag = "";
}
