/*
 * Holds a single integer constant, _all, set to zero.
 */
package com.selveria.android;

public class BR {
  public static final int _all = 0;
}
