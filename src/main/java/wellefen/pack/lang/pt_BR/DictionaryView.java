/*
 * Adds a navigation drawer, an action-bar search view and menu dispatch on top of DictionaryBase.
 * onCreate builds the drawer only when the layout has one, and the null or non-null drawer then
 * decides which menu onCreateOptionsMenu inflates, which items it removes and whether the drawer
 * toggle gets any events. Action-bar clicks and drawer clicks both end in handleItem, so one
 * switch serves both. The search view reads and writes state held by the base class: prefs,
 * shareBox's tag, searchView and searchMenuItem. The toggle must be synced in onPostCreate and
 * told of configuration changes, or its icon falls out of step with the drawer.
 */
package wellefen.pack.lang.pt_BR;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import dictionary.NavDrawerAdapter;

public class DictionaryView extends DictionaryBase {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // drawer is null when the current layout has no drawer_layout, and every later drawer
        // branch depends on that null check.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            ListView drawerList = (ListView) findViewById(R.id.drawer);
            // The adapter is told whether the theme's first colour is dark, the same test
            // handleItem uses to pick black or white for backup and restore.
            int idx = themeIndex(prefs);
            // navigation drawer menu items initialization
            drawerList.setAdapter(new NavDrawerAdapter(
                            this, R.menu.menu,
                            isDarkColor(themeColors[idx][0]))
            );
            // Drawer rows reach handleItem through DrawerItemClickListener, so drawer entries and
            // action-bar items share one dispatch.
            drawerList.setOnItemClickListener(new DrawerItemClickListener());
            // ActionBarDrawerToggle ties together the proper interactions between the navigation drawer and the action bar app icon
            Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            // Bound to the toolbar, the toggle opens and closes the drawer from the toolbar's
            // navigation button; onOptionsItemSelected offers it each item before anything else.
            drawerToggle = new ActionBarDrawerToggle(
                    this,drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerClosed(View view) {
                    // Invalidating makes the system call onCreateOptionsMenu again, so the menu is
                    // rebuilt after each open or close.
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                    // Records that the drawer has been opened at least once; nothing here resets
                    // the flag, and apply writes it in the background.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("drawer_used", true);
                    editor.apply();
                }

            };
            drawer.addDrawerListener(drawerToggle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // showAsAction is the mode later given to history and bookmarks when there is no drawer:
        // ALWAYS on tablets, IF_ROOM otherwise.
        int showAsAction;
        // The search view is only set up with the new UI and an action bar; otherwise the else
        // branch inflates the plain menu without search or shuffle.
        if (!useOldUi && getSupportActionBar() != null) {
            MenuInflater mInflater = getMenuInflater();
            if (drawer == null) {
                mInflater.inflate(R.menu.menu, menu);
                if (getResources().getBoolean(R.bool.is_tablet))
                    showAsAction = MenuItemCompat.SHOW_AS_ACTION_ALWAYS;
                else
                    showAsAction = MenuItemCompat.SHOW_AS_ACTION_IF_ROOM;
            } else {
                mInflater.inflate(R.menu.menu_da, menu);
                showAsAction = MenuItemCompat.SHOW_AS_ACTION_IF_ROOM;
            }
            searchMenuItem = menu.findItem(R.id.menu_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setQueryHint(getResources().getString(R.string.msg_search_hint));
            // Links the view to this activity's searchable configuration, so queries and
            // suggestions go through the search service.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Search starts expanded only when no intent was received and one of three holds:
            // persistent_search is on, openSearch is set, or the device is a tablet below API 21.
            // A tablet on API 19 with persistent_search off still starts expanded.
            if (!intentReceived && (prefs.getBoolean("persistent_search", false) || openSearch ||
                    (getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < 21))) {
                searchView.setIconifiedByDefault(false);
                // Gravity.END keeps the expanded field at the end of the bar.
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(Gravity.END);
                searchView.setLayoutParams(lp);
                searchMenuItem.expandActionView();
            }
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the field gains focus, the current term in shareBox's tag fills the
                    // query without submitting it, keeping only the text after the first '|', so
                    // "x|casa" becomes "casa". Losing focus collapses the view.
                    Object tag = shareBox.getTag();
                    if (hasFocus && tag != null && tag instanceof String) {
                        String term = (String) tag;
                        int pos = term.indexOf('|');
                        if (pos != -1)
                            term = term.substring(pos + 1);
                        searchView.setQuery(term, false);
                    } else if (!hasFocus)
                        searchMenuItem.collapseActionView();

                }
            });
            searchView.setOnSuggestionListener(
                    new SearchView.OnSuggestionListener() {
                        @Override
                        public boolean onSuggestionSelect(int position) {
                            // Returning false leaves suggestions reached by keyboard selection to
                            // the default handling.
                            return false;
                        }

                        @Override
                        public boolean onSuggestionClick(int position) {
                            // Returning true below stops the default suggestion handling; the
                            // query is submitted instead.
                            // The cursor is the adapter's own, so it stays open.
                            Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                            searchView.setQuery(
                                    cursor.getString(1), true ); // column 1 holds the title
                            return true;
                        }
                    }
            );
            // The inner text field is kept in drawerSearchText only if it is an
            // AutoCompleteTextView; otherwise drawerSearchText is not assigned and only a debug
            // line is logged.
            View v = searchView.findViewById(R.id.search_src_text);
            if (v != null && AutoCompleteTextView.class.isAssignableFrom(v.getClass()))
                drawerSearchText = (AutoCompleteTextView) v;
            else
                Log.d("DictionaryBase", "missing searchPlate");
            // Does the same prefill once, when the menu is built, so the current term shows before
            // the field gets focus.
            Object tag = shareBox.getTag();
            if (tag != null && tag instanceof String) {
                String term = (String) tag;
                int pos = term.indexOf('|');
                if (pos != -1)
                    term = term.substring(pos + 1);
                searchView.setQuery(term, false);
            }
            MenuItemCompat.setShowAsAction(searchMenuItem,
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // With a drawer the inflated menu_da items stay as they are; the history and bookmark
            // handling below is skipped.
            if (drawer != null)
                return true;
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_shuffle), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        } else {
            // Old UI or no action bar: the full menu without search and shuffle, shown IF_ROOM.
            getMenuInflater().inflate(R.menu.menu, menu);
            menu.removeItem(R.id.menu_search);
            menu.removeItem(R.id.menu_shuffle);
            showAsAction = MenuItemCompat.SHOW_AS_ACTION_IF_ROOM;
        }
        // Without a drawer, history and bookmarks get the chosen show mode. With a drawer, which
        // here means the old UI, they are removed along with preferences.
        if (drawer == null) {
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_history), showAsAction);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_bookmarks), showAsAction);
        } else {
            menu.removeItem(R.id.menu_history);
            menu.removeItem(R.id.menu_bookmarks);
            menu.removeItem(R.id.menu_preferences);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The order matters: the toggle first consumes home clicks when a drawer exists, then
        // handleItem, then the superclass for anything unhandled.
        return ((drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || handleItem(item.getItemId())
                || super.onOptionsItemSelected(item));
    }

    /**
     * Method implements listener of menu item clicking
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView drawerList = (ListView) findViewById(R.id.drawer);
            // Highlight the selected item and close the drawer
            drawerList.setItemChecked(position, true);
            drawer.closeDrawer(drawerList);
            // handleItem matches the row id against menu ids, so a row does something only if its
            // id equals one of those ids.
            handleItem((int) id);
        }
    }

    /** Handles a menu or drawer item; returns true if the item was handled. */
    private boolean handleItem(int item) {
        // Stays true for every listed case; only the default branch makes it false, letting
        // onOptionsItemSelected fall through to super.
        boolean handled = true;
        switch (item) {
            case android.R.id.home: {
                Intent intent = getIntent();
                // A launching intent with up_finish set makes Home close this activity instead of
                // calling goHome.
                if (intent != null && intent.getBooleanExtra("up_finish", false))
                    finish();
                else
                    goHome();
                break;
            }
            case R.id.menu_search:
                // Acts only when there is no SearchView, that is in the old UI, falling back to
                // the system search request.
                if (searchView == null)
                    onSearchRequested();
                break;
            case R.id.menu_history:
                showHistory();
                break;
            case R.id.menu_bookmarks:
                showBookmarks();
                break;
            case R.id.menu_shuffle:
                // Shuffle submits the literal query "@random@" with a true second argument.
                search("@random@", true);
                break;
            case R.id.menu_preferences:
                openSettings();
                break;
            case R.id.menu_backup: {
                int idx = themeIndex(prefs);
                // Black on a light theme, white on a dark one.
                startBackup(
                        (!isDarkColor(themeColors[idx][0]) ? Color.BLACK : Color.WHITE),
                        backupFileName);
                break;
            }
            case R.id.menu_restore: {
                int idx = themeIndex(prefs);
                startRestore(
                        (!isDarkColor(themeColors[idx][0]) ? Color.BLACK : Color.WHITE),
                        4);
                break;
            }
            case R.id.menu_about:
                prepareAbout();
                DictionaryBase.AboutDialog aboutDialog = new DictionaryBase.AboutDialog();
                aboutDialog.show(getSupportFragmentManager(), "about");
                break;
            case R.id.menu_exit:
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration lets the indicator match the drawer's restored open or closed
        // state.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

} // class DictionaryView
