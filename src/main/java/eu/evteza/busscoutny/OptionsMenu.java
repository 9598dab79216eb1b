/*
 * Minimal in-memory Menu. Every add overload leads to the four-argument CharSequence form, which
 * wraps the item in a MenuItemWrapper and appends it to one list. Lookup, removal, size and index
 * access all walk that list. Group operations, shortcuts, intent options and close are accepted
 * but do nothing. Items stay in insertion order: order is passed to the wrapper, but the list is
 * never sorted.
 */
package eu.evteza.busscoutny;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * Menu filled by the activity's own menu callbacks for the compat title bar. It only keeps a list
 * of MenuItemWrapper items; sub-menus are not supported.
 */
public class OptionsMenu implements android.view.Menu {
    private final Context context;
    private final ArrayList<MenuItemWrapper> items = new ArrayList<MenuItemWrapper>();

    public OptionsMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public MenuItem add(CharSequence title) {
        // The single-argument forms use id 0, so several such items share that id and findItem
        // returns the first of them.
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(0, 0, 0, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // The title resource is turned into text through the context before delegating.
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // groupId is dropped here, so the group methods below have nothing to act on.
        MenuItemWrapper item = new MenuItemWrapper(this, itemId, order, title);
        items.add(item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Adds no items and reports that 0 were added.
        return 0;
    }

    @Override
    public void removeItem(int id) {
        // Removes only the first item with this id. An unknown id is ignored.
        MenuItem item = findItem(id);
        if(item != null)
            items.remove(item);
    }

    @Override
    public void removeGroup(int groupId) {
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
    }

    @Override
    public boolean hasVisibleItems() {
        // True whenever any item exists, whatever each item's own visibility.
        return !items.isEmpty();
    }

    @Override
    public MenuItem findItem(int id) {
        // Linear search in insertion order. The first match wins, and null means no match.
        for(MenuItemWrapper item : items)
            if(item.getItemId() == id)
                return item;
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index follows insertion order. An index out of range throws, as ArrayList.get does.
        return items.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
