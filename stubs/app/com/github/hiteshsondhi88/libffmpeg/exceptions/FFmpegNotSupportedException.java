// Replacement for the ffmpeg Android library: ffmpeg can't run on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
