/*
 * A WikiEntry fixed to the MONUMENT type that passes its other four fields straight through.
 */
package com.selveria.adventure.wiki;

public class Monument extends WikiEntry {

  public Monument(String name, String text, String image, String icon) {
    super(Type.MONUMENT, name, text, image, icon);
  }
}
