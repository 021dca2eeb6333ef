package com.lorvoro.sdk.entry;

/**
 * The game's base info, handed on to the plug-in, which reads it.
 */
public class BaseInfo {
}
