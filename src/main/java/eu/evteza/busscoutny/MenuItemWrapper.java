/*
 * A minimal MenuItem owned by an OptionsMenu host that stores only id, order, title, condensed
 * title, icon and enabled flag. Every other setter stores nothing and returns this, and the
 * matching getters return fixed defaults: null, false, 0, or true for visibility. Title and icon
 * resource ids are resolved through the host's context and resources, so those calls need a
 * non-null host.
 */
package eu.evteza.busscoutny;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class MenuItemWrapper implements MenuItem {

	private final int itemId;
	private final int order;
	private CharSequence title;
	private CharSequence titleCondensed;

	private Drawable icon;
	/**
	 * 0 means no resource icon; the two setIcon overloads clear each other's field, so only the
	 * latest call counts.
	 */
	private int iconResId = 0;
	private boolean enabled = true;

	/**
	 * Used only to resolve string and drawable resource ids.
	 */
	private OptionsMenu host;

	@Override
	public final int getItemId() {
		return itemId;
	}

	@Override
	public final int getOrder() {
		return order;
	}

	@Override
	public final MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public final MenuItem setTitle(int title) {
		// The string is looked up once, here, and stored like any CharSequence title.
		return setTitle(host.getContext().getString(title));
	}

	@Override
	public final CharSequence getTitle() {
		return title;
	}

	@Override
	public final MenuItem setTitleCondensed(CharSequence title) {
		this.titleCondensed = title;
		return this;
	}

	@Override
	public final CharSequence getTitleCondensed() {
		// Falls back to the full title, so after setTitle("Stops") alone this returns "Stops".
		return titleCondensed != null ? titleCondensed : title;
	}

	@Override
	public final MenuItem setIcon(Drawable icon) {
		this.iconResId = 0;
		this.icon = icon;
		return this;
	}

	@Override
	public final MenuItem setIcon(int iconRes) {
		this.icon = null;
		this.iconResId = iconRes;
		return this;
	}

	@Override
	public final Drawable getIcon() {
		// A resource icon is fetched from the host's resources on each call and not stored; with
		// neither form set the result is null.
		return icon != null ? icon : iconResId != 0 ? host.getResources().getDrawable(iconResId) : null;
	}

	@Override
	public final MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public final int getGroupId() {
		// Every item reports group 0.
		return 0;
	}

	/**
	 * Action views, providers, intents, shortcuts, checkable and checked state, visibility and
	 * click listeners are not kept; their setters only return this for chaining.
	 */
	@Override
	public final View getActionView() {
		return null;
	}

	@Override
	public final MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public final ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public final boolean expandActionView() {
		return false;
	}

	@Override
	public final boolean collapseActionView() {
		return false;
	}

	@Override
	public final boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public final MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}

	@Override
	public final MenuItem setIntent(Intent intent) {
		return this;
	}

	@Override
	public final Intent getIntent() {
		return null;
	}

	@Override
	public final MenuItem setShortcut(char numericChar, char alphaChar) {
		return this;
	}

	@Override
	public final MenuItem setNumericShortcut(char numericChar) {
		return this;
	}

	@Override
	public final char getNumericShortcut() {
		return 0;
	}

	@Override
	public final MenuItem setAlphabeticShortcut(char alphaChar) {
		return this;
	}

	@Override
	public final char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public final MenuItem setCheckable(boolean checkable) {
		return this;
	}

	@Override
	public final boolean isCheckable() {
		return false;
	}

	@Override
	public final MenuItem setChecked(boolean checked) {
		return this;
	}

	@Override
	public final boolean isChecked() {
		return false;
	}

	@Override
	public final MenuItem setVisible(boolean visible) {
		return this;
	}

	@Override
	public final boolean isVisible() {
		// Reports visible even after setVisible(false), since that setter stores nothing.
		return true;
	}

	@Override
	public final boolean hasSubMenu() {
		return false;
	}

	@Override
	public final SubMenu getSubMenu() {
		return null;
	}

	@Override
	public final MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		return this;
	}

	@Override
	public final ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	/**
	 * Does nothing, unlike setShowAsActionFlags it does not even return the item.
	 */
	@Override
	public final void setShowAsAction(int actionEnum) {
	}

	@Override
	public final MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public final MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public final MenuItem setActionView(int resId) {
		return this;
	}

	/**
	 * Icon starts unset and the item enabled; the condensed title stays null until set, so it
	 * reads as the title.
	 */
	public MenuItemWrapper(OptionsMenu host, int id, int order, CharSequence title) {
		this.host = host;
		this.itemId = id;

		this.order = order;
		this.title = title;
	}

}
