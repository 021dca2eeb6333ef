package com.lorvoro.sdk.entry;

/**
 * The game's data callback, handed on to the plug-in, which reads it.
 */
public interface LorvoroDataCallback {
}
