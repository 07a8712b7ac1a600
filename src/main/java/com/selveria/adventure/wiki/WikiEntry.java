/*
 * A wiki entry with an immutable type and name, and with text, image and icon that may be null and
 * can change. Each change marks the entry as not seen until ackSeen is called. The Type enum maps
 * each section to its title string resource and its single shared Separator, which Wiki uses when
 * building its display list.
 */
package com.selveria.adventure.wiki;

import com.selveria.android.R;

import java.util.Objects;

public class WikiEntry implements Wiki.DisplayItem {

  public static enum Type {
    PERSONAGE(R.string.wiki_section_characters),
    MONUMENT(R.string.wiki_section_monuments),
    OTHER(R.string.wiki_section_others);
    public final int sectNameId;
    public final Wiki.Separator separator;
    /**
     * Each constant creates its own Separator, passing itself as the type, so a separator exists
     * for every type before any entry does.
     */
    private Type(int sectNameId) {
      this.sectNameId = sectNameId;
      separator = new Wiki.Separator(this);
    }
  }
  
  private final Type type;
  private final String name;
  private String text;
  private String image;
  private String icon;
  private boolean notSeen;

  /**
   * type and name must be non-null because Wiki matches entries on them; the remaining fields may
   * be null.
   */
  public WikiEntry(Type type, String name, String text,
      String imagePath, String iconPath) {
    this.type = Objects.requireNonNull(type);
    this.name = Objects.requireNonNull(name);
    this.text = text;
    this.image = imagePath;
    this.icon = iconPath;
    // New entries start unseen.
    this.notSeen = true;
  }

  public Type type() { return type; }
  public String name() { return name; }
  @Override
  public String toString() { return name; }
  public String text() { return text; }
  public String image() { return image; }
  public String icon() { return icon; }

  /**
   * Every setter marks the entry unseen again, even if the value is unchanged.
   */
  public void setText(String text) { this.text = text; notSeen = true; }
  public void setImage(String image) { this.image = image; notSeen = true; }
  public void setIcon(String icon) {this.icon = icon; notSeen = true; }
  public boolean isNotSeen() { return notSeen; }

  @Override
  public Wiki.DisplayItem.Type getType() {
    return Wiki.DisplayItem.Type.WIKIENTRY;
  }

  /**
   * Clears the unseen mark until the next setter call.
   */
  public void ackSeen() {
    notSeen = false;
  }
}
