/*
 * A WikiEntry fixed to the PERSONAGE type that passes its other four fields straight through.
 */
package com.selveria.adventure.wiki;

public class Personage extends WikiEntry {

  public Personage(String name, String text, String image, String icon) {
    super(Type.PERSONAGE, name, text, image, icon);
  }
}
