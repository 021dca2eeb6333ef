/*
 * Holds one global touches flag, false until some code assigns it.
 */
package com.velbemex.cbsns;

public class Controller {
	  public static boolean touches = false;
}
