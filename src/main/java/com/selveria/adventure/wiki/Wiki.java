/*
 * Holds wiki entries grouped by type and exposes them as two flat lists. One list puts a section
 * separator before each type that has entries and is used for list display; the other has no
 * separators and backs the IconList icon grid and its launch intents. Each add puts the entry in
 * the per-type map, then reComputeList rebuilds both flat lists and the one registered listener is
 * told. A changed flag, raised by adds and icon updates, lets a consumer ask once whether the icon
 * list changed. getItem and size count separators, while iconAt and startingIntentFor do not, so
 * their positions differ.
 */
package com.selveria.adventure.wiki;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.selveria.adventure.IconList;
import com.selveria.android.runningActivities.WikiEntryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

public final class Wiki implements IconList {

  /**
   * Called after add, after addAll, and after updateEntry changes an existing entry.
   */
  public interface Listener {
    void notifyWikiChange(Wiki wiki);
  }

  public interface DisplayItem {
    enum Type { WIKIENTRY, SEPARATOR }
    Type getType();
  }

  private Listener listener;
  /**
   * Entries per type, kept in insertion order; a type's list is created only on its first add, so
   * no stored list is ever empty.
   */
  private final EnumMap<WikiEntry.Type, List<WikiEntry>> entries = new EnumMap<>(WikiEntry.Type.class);
  /**
   * Both flat lists start empty, so size() and iconNumber() return 0 until the first add;
   * reComputeList replaces them and never edits them in place.
   */
  private List<DisplayItem> itemsWithSeparator = Collections.emptyList();
  private List<WikiEntry> itemsWithoutSeparator = Collections.emptyList();
  /**
   * Starts true so the first ackListChanges reports a change even before any add.
   */
  private boolean listchanged = true;

  /**
   * Read-and-reset: returns whether adds or icon updates happened since the last call, then clears
   * the flag, so two calls in a row give true then false.
   */
  public boolean ackListChanges() {
    boolean oldChanged = listchanged;
    listchanged = false;
    return oldChanged;
  }

  /**
   * Returns false when no entry with this type and name existed and a new one was added; that path
   * rebuilds the lists and notifies through add. Returns true when an existing entry was updated.
   * A null argument keeps the old value. Only an icon change raises the flag, because the icon
   * grid reads only icons. The flat lists hold the same entry objects, so they need no rebuild
   * here.
   */
  public boolean updateEntry(WikiEntry.Type type, String name, String text,
        String image, String icon) {
    final WikiEntry e = get(type, name);
    if(e==null) {
      this.add(new WikiEntry(type, name, text, image, icon));
      return false;
    } else {
      if(text!=null) { e.setText(text); }
      if(image!=null) { e.setImage(image); }
      if(icon!=null) { e.setIcon(icon); listchanged = true; }
      notifyListener();
      return true;
    }
  }

  public void add(WikiEntry e) {
    addWithoutRecompute(e);
    reComputeList();
    notifyListener();
  }
  /**
   * Rebuilds the lists and notifies once for the whole batch, not once per entry.
   */
  public void addAll(List<WikiEntry> entries) {
    for(WikiEntry e : entries) {
      addWithoutRecompute(e);
    }
    reComputeList();
    notifyListener();
  }
  /**
   * Duplicates are not checked: adding the same type and name twice stores both, and get then
   * returns the first.
   */
  private void addWithoutRecompute(WikiEntry e) {
    listchanged = true;
    List<WikiEntry> list = entries.get(e.type());
    if(list==null) {
      list = new ArrayList<>();
      entries.put(e.type(), list);
    }
    list.add(e);
  }
  

  /**
   * Linear scan within one type; returns null when the type has no list or no name matches,
   * including when name is null.
   */
  public WikiEntry get(WikiEntry.Type type, String name) {
    List<WikiEntry> list = entries.get(type);
    if(list==null) { return null; }
    for(WikiEntry e : list) {
      if(e.name().equals(name)) { return e; }
    }
    return null;
  }

  public boolean contains(WikiEntry.Type type, String name) {
    return get(type, name)!=null;
  }
  /**
   * Searches every type, so a name used under two types is found under either.
   */
  public boolean contains(String name) {
    for(List<WikiEntry> list : entries.values()) {
      for(WikiEntry e : list) {
        if(e.name().equals(name)) { return true; }
      }
    }
    return false;
  }
  public boolean contains(WikiEntry e) {
    return contains(e.type(), e.name());
  }


  
  /**
   * Icon positions index the separator-free list. With two personages and one monument,
   * iconNumber() is 3 and iconAt(2) is the monument.
   */
  @Override
  public int iconNumber() {
    return itemsWithoutSeparator.size();
  }
  @Override
  public String iconAt(int i) {
    return itemsWithoutSeparator.get(i).icon();
  }

  @Override
  public Intent startingIntentFor(Context context, final int pos) {
    final Intent intent = new Intent(context, WikiEntryActivity.class);
    final WikiEntry e = itemsWithoutSeparator.get(pos);
    intent.putExtra(WikiEntryActivity.EXTRA_TITLE, e.name())
        .putExtra(WikiEntryActivity.EXTRA_ICON, e.icon())
        .putExtra(WikiEntryActivity.EXTRA_IMAGE, e.image())
        .putExtra(WikiEntryActivity.EXTRA_TEXT, e.text());
    return intent;
  }
  /**
   * Counts separators too. With two personages and one monument the list is [sep, P1, P2, sep,
   * M1], so size() is 5.
   */
  public int size() { return itemsWithSeparator.size(); }
  
  /**
   * Walks types in enum order (PERSONAGE, MONUMENT, OTHER) and emits each type's shared separator
   * followed by its entries. Types without entries get neither.
   */
  private void reComputeList() {
    List<DisplayItem> l_sep = new ArrayList<>();
    List<WikiEntry> l_no_sep = new ArrayList<>();
    for(WikiEntry.Type type : WikiEntry.Type.values()) {
      List<WikiEntry> list = entries.get(type);
      if(list!=null) {
        l_sep.add(type.separator);
        l_sep.addAll(list);
        l_no_sep.addAll(list);
      }
    }
    itemsWithSeparator = l_sep;
    itemsWithoutSeparator = l_no_sep;
  }
  
  /**
   * Uses the separator-including positions, so getItem(2) in the example above is the second
   * personage while iconAt(2) is the monument.
   */
  public DisplayItem getItem(int id) {
    return itemsWithSeparator.get(id);
  }
  
  /**
   * Keeps a single listener; a new registration replaces the previous one.
   */
  public void registerListener(Listener l) {
    this.listener = l;
  }
  private void notifyListener() {
    if(listener!=null) {
      listener.notifyWikiChange(this);
    }
  }

  /**
   * Each Type builds exactly one Separator, and equality and hash use only the type, so a
   * separator matches any other separator of the same type.
   */
  public static class Separator implements DisplayItem {
    private final WikiEntry.Type type;
    Separator(WikiEntry.Type type) {
      this.type = Objects.requireNonNull(type);
    }
    @Override
    public DisplayItem.Type getType() {
      return DisplayItem.Type.SEPARATOR;
    }
    /**
     * Resolves the section title from the type's string resource.
     */
    public String getSeparatorText(Resources r) {
      return r.getString(type.sectNameId);
    }
    @Override
    public int hashCode() {
      return type.hashCode();
    }
    @Override
    public boolean equals(Object b) {
      return ((b instanceof Separator)
          && (((Separator) b).type.equals(this.type)));
    }
  }
}
