/*
 * Draws a custom title bar in the activity's window and puts chosen options menu items on it as
 * image buttons. requestWindowFeature only takes effect before the window content is set, so
 * onCreate has to run early. onResume then installs the bar layout and rebuilds the title text. It
 * also builds a fresh menu from the activity's own menu callbacks. Items whose ids are in
 * hiddenItemIds become buttons that forward clicks through MenuItemClickListener.
 * onCreateOptionsMenu hides those same ids in the real menu, so each such action shows only on the
 * bar.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;
import android.view.Window;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ActionBarCompat extends ActionBarHelper {

    /**
     * Holds boxed Integer menu item ids, the only type onCreateOptionsMenu can cast back. It
     * starts empty, so until ids are added no buttons are built and nothing is hidden.
     */
    protected Set hiddenItemIds;

    @Override
    public final void onCreate() {
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    public final void onResume() {
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_compat);
        ViewGroup actionBarCompat = getActionBarContainer();
        if(actionBarCompat != null) {
            // Clearing first makes each resume rebuild the title and buttons from scratch instead
            // of adding a second set next to the old one.
            actionBarCompat.removeAllViews();
            // Zero width with weight 1 lets the title take all space the buttons leave, which
            // keeps the buttons at the bar's right end.
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            titleLayoutParams.weight = 1.0F;
            TextView textView = new TextView(activity, null, R.attr.actionbarCompatTitleStyle);
            // The id lets setTitle find this view when the activity's title changes later.
            textView.setId(R.id.actionbar_compat_title);
            textView.setLayoutParams(titleLayoutParams);
            textView.setText(activity.getTitle());
            actionBarCompat.addView(textView);
        }
        OptionsMenu optionsMenu = new OptionsMenu(activity);
        // Panel 0 is Window.FEATURE_OPTIONS_PANEL, so the activity fills this menu exactly as it
        // would its options menu. It then prepares it, and state set in onPrepareOptionsMenu
        // reaches the buttons.
        activity.onCreatePanelMenu(0, optionsMenu);
        activity.onPrepareOptionsMenu(optionsMenu);
        for(int i = 0; i < optionsMenu.size(); i++) {
            MenuItem menuItem = optionsMenu.getItem(i);
            // The int id is autoboxed, so it matches the Integer entries in the set.
            if(hiddenItemIds.contains(menuItem.getItemId())) {
                int id = menuItem.getItemId();
                ViewGroup actionBar = getActionBarContainer();
                if(actionBar != null) {
                    // The home item gets its own style and width resource. Every other item shares
                    // the plain button style.
                    ImageButton imageButton = 
                        new ImageButton(activity, null,
                                id != android.R.id.home ? R.attr.actionbarCompatItemStyle : R.attr.actionbarCompatItemHomeStyle);
                    int buttonWidth = (int) activity.getResources().getDimension(
                                                id != android.R.id.home ? R.dimen.actionbar_compat_button_width : R.dimen.actionbar_compat_button_home_width);
                    imageButton.setLayoutParams(new android.view.ViewGroup.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The refresh button and its progress bar get fixed view ids, so they can be
                    // looked up later by id without keeping references.
                    if(id == R.id.menu_refresh)
                        imageButton.setId(R.id.actionbar_compat_item_refresh);
                    imageButton.setImageDrawable(menuItem.getIcon());
                    imageButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                    imageButton.setContentDescription(menuItem.getTitle());
                    imageButton.setOnClickListener(new MenuItemClickListener(this, menuItem));
                    actionBar.addView(imageButton);
                    if(menuItem.getItemId() == R.id.menu_refresh) {
                        android.widget.ProgressBar progressBar = 
                            new ProgressBar(activity, null, R.attr.actionbarCompatProgressIndicatorStyle);
                        int maxMargin1 = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_compat_button_width);
                        int maxMargin2 = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height);
                        // The indicator is half a button wide and centred in the button slot. With
                        // a 56 px button and 48 px bar: size 28, left and right margins (56-28)/2
                        // = 14, top (48-28)/2 = 10, bottom 0.
                        int size = maxMargin1 / 2;
                        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(size, size);
                        int topBottomMargin = (maxMargin1 - size) / 2;
                        int leftRightMargin = (maxMargin2 - size) / 2;
                        progressLayoutParams.setMargins(topBottomMargin, leftRightMargin, topBottomMargin, 0);
                        progressBar.setLayoutParams(progressLayoutParams);
                        // The indicator starts hidden, so the refresh button is what shows until
                        // its visibility is changed.
                        progressBar.setVisibility(View.GONE);
                        progressBar.setId(R.id.actionbar_compat_item_refresh_progress);
                        actionBar.addView(progressBar);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Each id in the set must exist in this menu, because findItem's result is used directly.
        // The loop body is empty; the hiding is done in the update clause.
        for(Iterator iterator = hiddenItemIds.iterator(); iterator.hasNext(); 
          menu.findItem(((Integer) iterator.next()).intValue()).setVisible(false))
            ;
        return true;
    }

    @Override
    protected final void setTitle(CharSequence charsequence) {
        // Looks up the view by the id given in onResume. Before onResume has built the bar it
        // finds nothing and the call does nothing.
        TextView textView = (TextView) activity.findViewById(R.id.actionbar_compat_title);
        if(textView != null)
            textView.setText(charsequence);
    }

    @Override
    public final MenuInflater wrapInflater(MenuInflater menuInflater) {
        return new ActionBarMenuInflater(this, activity, menuInflater);
    }

    private ViewGroup getActionBarContainer() {
        return (ViewGroup) activity.findViewById(R.id.actionbar_compat);
    }

    protected ActionBarCompat(Activity activity) {
        super(activity);
        hiddenItemIds = new HashSet();
    }
}
