package com.welnotra.pb.bitmap.core;

/**
 * How a loaded bitmap is to be shown, handed to a Displayer. Nothing in the app reads a setting
 * of it yet.
 */
public class BitmapDisplayConfig {
}
