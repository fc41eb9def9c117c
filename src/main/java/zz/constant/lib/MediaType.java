/*
 * Kinds of media an item can be: video, photo or audio.
 */
package zz.constant.lib;

public enum MediaType {
	VIDEO,
	PHOTO,
	AUDIO
}
