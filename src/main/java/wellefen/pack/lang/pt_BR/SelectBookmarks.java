package wellefen.pack.lang.pt_BR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import dictionary.AccentInsensitiveComparator;
import dictionary.Codec;
import dictionary.Dictionary;
import dictionary.PosIdx;
import dictionary.UserDataStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * This Activity allows the user to select a bookmark from the list displayed.
 * This is intended to run in two-pane mode on large screens.
 */
public class SelectBookmarks extends AppCompatActivity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	int theme = DictionaryBase.themeIndex(sp);
    	// The theme and orientation must be set before super.onCreate and setContentView, so the
    	// views inflate with the chosen theme.
    	if (!DictionaryBase.isDarkColor(DictionaryBase.themeColors[theme][0]))
    		setTheme(R.style.ThemeLightHiContrast);
    	else
    		setTheme(R.style.ThemeHiContrast);
    	// set orientation based on preference
		String orient = sp.getString("orientation", "standard");
		if (orient.equals("portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orient.equals("landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_bookmarks);
		// Hiding the details pane makes TitlesFragment run single-pane, because twoPane also
		// requires the frame to be VISIBLE.
		if (Dictionary.getPrefixCount() == 0 && findViewById(R.id.details) != null)
			findViewById(R.id.details).setVisibility(View.INVISIBLE);
		
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
	}

	/* Respond to the physical menu button by opening the options menu. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_MENU:
	        openOptionsMenu();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.bookmenu, menu);
	    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_sort), MenuItem.SHOW_AS_ACTION_ALWAYS);
	    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_share), MenuItem.SHOW_AS_ACTION_ALWAYS);
	    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_delete), MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A missing preference means alphabetical order, matching the default used when the list
		// is loaded.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"sorting", true))
			menu.findItem(R.id.menu_alpha).setChecked(true);
		else
			menu.findItem(R.id.menu_time).setChecked(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;
	    case R.id.menu_alpha:
	        this.applySorting(true);
	        return true;
	    case R.id.menu_time:
	        this.applySorting(false);
	        return true;
	    case R.id.menu_share:
			TitlesFragment titles = (TitlesFragment)getSupportFragmentManager().findFragmentById(R.id.titles);
			if (titles != null)
				titles.shareList();
	        return true;
	    case R.id.menu_delete:
			DialogFragment confirmDF = new DeleteAllDialog();
			confirmDF.show(getSupportFragmentManager(), "deleteall");
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/*
	 * Save the sort order preference and re-sort the list.
     */
    private void applySorting(boolean is_sorted) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
        		this).edit();
        edit.putBoolean("sorting", is_sorted);
        edit.apply();
        TitlesFragment titles = (TitlesFragment)getSupportFragmentManager().
        		findFragmentById(R.id.titles);
        if (titles != null)
        	titles.resort(is_sorted);
        // The menu is rebuilt so that onPrepareOptionsMenu checks the item matching the new sort
        // preference.
        this.invalidateOptionsMenu();
    }
    
	public static class TitlesFragment extends ListFragment {
    	boolean twoPane;
    	int currentChoice = ListView.INVALID_POSITION;
    	List<String> items;
    	String pendingItem = null;
    	boolean awaitingResult;
    	
          @Override
          public void onActivityCreated(Bundle savedInstanceState) {
              super.onActivityCreated(savedInstanceState);
              // Check to see whether the activity in which we reside has an other
              // view, on larger screen layouts we can show the details in-line.
              View detailsFrame = getActivity().findViewById(R.id.details);
              // Two-pane mode needs the details frame to both exist and be visible.
              twoPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
              // set up adapter; get list from database
              loadItems(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                      getBoolean("sorting", true));
              if (savedInstanceState != null) {
                  // Restore last state for checked position.
                  currentChoice = savedInstanceState.getInt("curChoice", 0);
              }
              if (twoPane) {
                  // In two-pane mode, list items can be highlighted.
                  getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                  // If there is a saved choice, send it to the other side to be shown.
                  if (currentChoice != ListView.INVALID_POSITION) {
                  	String word = null;
                  	// If the restored position is past the end of a shrunken list, word stays null
                  	// and no result is returned. showWord then shows nothing and, since userEntry
                  	// is true, finishes the activity.
                  	if (currentChoice < items.size()) {
                  		word = items.get(currentChoice);
                  		returnResult(word);	// if choice is invalid, don't pass
                  	}
                  	showDetails(word, true);
                  } else if (this.items.size() > 0) {
                      // Show the first item in the list, but don't return it
                      showDetails(this.items.get(0), false);
                  }
              }
          }
          
          @Override
          public void onSaveInstanceState(Bundle outState) {
              super.onSaveInstanceState(outState);
              outState.putInt("curChoice", currentChoice);
          }
          
          @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
              currentChoice = position;
              if (getActivity() != null) {
		          // Clicks on positions beyond the loaded list are ignored.
		          if (position < this.items.size()) {
		                String word = this.items.get(position);
		                if (twoPane) {
		                	returnResult(word);
		                	showDetails(word, true);
				    
		                } else {
		                    // Otherwise we need to launch a new activity to display
		                    // the details.
		                	Intent intent = new Intent(
				    	   			Intent.ACTION_SEARCH);
				    	    intent.putExtra(android.app.SearchManager.QUERY, word);
				    	    intent.putExtra("up_finish", true);
				    	    // to prevent app chooser dialog, indicate one app in package
				    	    intent.setPackage(this.getActivity().getPackageName());
							// These are set before the search activity starts, so that onResume
							// reloads the list on return and tries to reselect this word.
							this.awaitingResult = true;
							this.pendingItem = word;
				    	    this.startActivity(intent);
		                }
		            }
	          } else
	        	  Log.w("SelectBookmarks", "Parent activity null!");
          }
          
    	/**
    	 * Re-load list in case it changed while another activity was shown.
    	 */
          @Override
    	public void onResume() {
    		super.onResume();
    		// The list is reloaded only after returning from an activity launched here. Other
    		// resumes keep the current list.
    		if (this.awaitingResult) {
    			this.loadItems(PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        getBoolean("sorting", true));	// follow sort order of prefs
    			// try to reselect the last thing chosen, if still present
    			if (this.pendingItem != null) {
    				int pos = this.items.indexOf(this.pendingItem);
    				if (pos != -1)
    					this.setSelection(pos);
    			}
    			this.awaitingResult = false;
    		}
    	}
    	
    	/**
    	 * Return to the caller the selected item's string in the list.
    	 * @param word
    	 */
    	void returnResult(String word) {
			// for reply, add full key
    		Intent i = new Intent().putExtra("key", Constants.KEY_PREFIX + "|" + word);
    		// The caller tells the outcomes apart by result code: RESULT_FIRST_USER + 1 for a
    		// chosen word, + 2 for a followed link, and RESULT_OK after clearing all bookmarks.
    		// The key uses the same prefix|word form that removeBookmark takes.
    		getActivity().setResult(Activity.RESULT_FIRST_USER + 1, i);
    	}
    	
	    /*
    	 * Display information about the selected word in the details pane;
    	 * does nothing when not in two-pane mode.
    	 */
    	void showDetails(String word, boolean userEntry) {
			if (this.twoPane) {
			    // Check what fragment is currently shown, replace if needed.
			    DetailFragment details = (DetailFragment)getFragmentManager().
				    findFragmentById(R.id.details);
	    	    // A fragment that exists but has no view, such as when onCreateView returned null,
	    	    // is replaced rather than reused.
	    	    if (details == null || details.getView() == null) {
	    	        // Make new fragment to show this word.
	    	        details = DetailFragment.newInstance(word, userEntry);
	    	        // Execute a transaction, placing this fragment
	    	        // inside the frame.
	    	        FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, details);
	    	        ft.commit();
	    	    } else
	    	    	// use existing fragment
	    	    	DetailFragment.showWord(this.getActivity(), (WebView)details.getView().
	    	    			findViewById(R.id.fwebview), word, this.getString(R.string.w_expand),
	    	    			userEntry);
    	    }
    	}

    	/**
    	 * Reacts to change in bookmark sort order by resorting list.
    	 * @param is_alpha
    	 */
        void resort(boolean is_alpha) {
            this.loadItems(is_alpha);
        }
        
        /** Read bookmarks from Database and wrap in adapter for display in list. */
        void loadItems(boolean is_sorted) {
        	// The list must be replaced before the adapter is built, because the adapter
        	// constructor wraps TitlesFragment.this.items directly. Adapter removals then shrink
        	// this same list, which keeps the size checks in onListItemClick and onActivityCreated
        	// in step with the rows shown.
        	this.items = loadWords(is_sorted);
        	setListAdapter(new BookmarkAdapter(this.getActivity(),
        			R.layout.listitem_delete, R.id.item_name));
        }
        
        /**
    	 * Share the bookmarked words as plain text.
    	 */
		public void shareList() {
			try {
		        Intent i = new Intent(Intent.ACTION_SEND);
		        i.setType("text/plain");
		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bookmarks_label));
				// items is still null if sharing is requested before onActivityCreated has loaded
				// the list.
				if (this.items == null)
					// no list was ever loaded
					this.items = loadWords(PreferenceManager.getDefaultSharedPreferences(
							getActivity()).getBoolean("sorting", true));
		        StringBuilder sb = new StringBuilder();
		        for (String item:this.items)
    	    		sb.append(item).append('\n');
		        i.putExtra(Intent.EXTRA_TEXT, sb.toString());
		        startActivity(Intent.createChooser(i, this.getString(R.string.menu_share_label)));
		    } catch(ActivityNotFoundException ex) {
		        Log.d("SelectBookmarks", "ActivityNotFoundException: " + ex.getMessage());
		    }
		}
		
		/**
		 * Load list of bookmarked words, sorted alphabetically or by time.
		 */
		public List<String> loadWords(boolean is_sorted) {
			// The shared store is created lazily, because this screen can run before anything else
			// has opened it.
			if (DictionaryBase.database == null)
				DictionaryBase.database = new UserDataStore(getActivity());
			String[] entries;
			if (is_sorted) {
				// sort alphabetically using accent-insensitive comparison
				Codec codec = Codec.forCharset("ISO-8859-1");
				Comparator<String> comp = new AccentInsensitiveComparator(codec);
				entries = DictionaryBase.database.getSortedBookmarks(comp);
			} else {
	        	// compare by 3rd col, newest first; entries without it go to the bottom
			    Comparator<String> timeOrder = new Comparator<String>() {
			    	@Override
			        public int compare(String lhs, String rhs) {
			            return compareEntries(lhs, rhs);
			        }

			    	public int compareEntries(String lhs, String rhs) {
			        	// Entries have the form prefix|word|time. The split takes a regex, so the
			        	// bar must be escaped. The third field must be a decimal integer, or
			        	// parseInt throws.
			        	String[] arrLhs = lhs.split("\\|");
			        	String[] arrRhs;
			        	int result;
			        	// An entry with fewer than three fields compares as greater than a timed
			        	// entry, so it goes after timed entries, and equal to another untimed one.
			        	if (arrLhs.length < 3)
			        		result = rhs.split("\\|").length < 3 ? 0 : 1;	// send to bottom
			        	else {
				        	arrRhs = rhs.split("\\|");
				        	if (arrRhs.length < 3)
				        		result = -1;	// send to top
				        	else
				    			result = Integer.parseInt(arrRhs[2]) - Integer.parseInt(arrLhs[2]);
			        	}
			        	return result;
			        }
			    };
				entries = DictionaryBase.database.getSortedBookmarks(timeOrder);
			}
	    	List<String> words = new ArrayList<String>(entries.length);
	    	String[] arr;
	    	for (int i = 0; i < entries.length; i++) {
	    		arr = entries[i].split("\\|");
				// Only the word, the second field, is kept. Every entry needs at least one bar, or
				// this index throws.
				words.add(i, arr[1]);
	    	}
	    	return words;
		}
		
	    /**
	     * Adapter for array of bookmarked words, each with a delete icon.
	     */
	    class BookmarkAdapter extends ArrayAdapter<String> {

	        BookmarkAdapter(Context con, int resid, int textid) {
	        	super(con, resid, textid, TitlesFragment.this.items);
	        }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView del = (ImageView)v.findViewById(R.id.delete_icon);
				// The listener is set again on every call because rows are recycled. Each listener
				// captures the position of the row it was bound for.
				del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String word = getItem(position);
						// The bookmark is removed from storage first. The adapter removal also
						// shrinks items, since they share one list.
						DictionaryBase.database.removeBookmark(Constants.KEY_PREFIX + "|" + word);
						BookmarkAdapter.this.remove(word);
						BookmarkAdapter.this.notifyDataSetChanged();
						// close the activity once the list is empty
						if (BookmarkAdapter.this.getCount() == 0) {
							Activity act = TitlesFragment.this.getActivity();
							if (act != null) act.finish();
						}
					}
				});
				return v;
			}
	    } // end inner class BookmarkAdapter
	} // end class TitlesFragment

	public static class DetailFragment extends Fragment {
		
		/** A buffer that is reused to assemble definition body text. */
		private static final StringBuilder contentBuffer = new StringBuilder(128);

		/** 
		 * Create a new instance of DetailFragment, initialized to
		 * show the given word.
		 * @param userEntry whether the word was chosen by the user
	    */
	    public static DetailFragment newInstance(String word, boolean userEntry) {
	    	DetailFragment f = new DetailFragment();
	
	        // Supply word as an argument.
	        Bundle args = new Bundle();
	        args.putString("word", word);
	        args.putBoolean("user", userEntry);
	        f.setArguments(args);
	
	        return f;
	    }
	
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
			if (container == null) {
		        // In some layouts this fragment's containing frame doesn't exist.
		        return null;
		    }
		    View v = inflater.inflate(R.layout.frg_content, container, false);
			WebView web = (WebView)v.findViewById(R.id.fwebview);
	    	WebSettings ws = web.getSettings();
	    	ws.setJavaScriptEnabled(true);
		    web.setWebViewClient(new LinkHandlerClient() );
			showWord(getActivity(), web,
					this.getArguments().getString("word"), this.getString(R.string.w_expand),
	    			this.getArguments().getBoolean("user") );
		    return v;
	    }

	    /**
	     * Reusable method to display word.
	     * @param activity
	     * @param web
	     * @param word
	     * @param userEntry whether to finish the activity if the word cannot be shown
	     */
		public static void showWord(Activity activity, WebView web, String word,
				String tapExpand, boolean userEntry) {
    		if (web == null)
    			Log.w("SelectBookmarks", "WebView in fragment is null!");
    		else if (word != null) try {
			    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			    String css = DictionaryBase.buildPageCss(prefs, activity.getResources());
			    PosIdx definition = Dictionary.lookupWord(word, activity);
			    if (definition != null) {
			    	// The static buffer is shared by all instances, so it is cleared before each
			    	// definition is assembled.
			    	contentBuffer.setLength(0);
			    	// When "expandall" is set, no tap-to-expand text is passed.
			    	String tapText = prefs.getBoolean("expandall", false) ? null : tapExpand;
			    	Dictionary.appendDefinition(contentBuffer, activity,
			    			definition, false, true, tapText, prefs, true, null, null, null);
			        String content = DictionaryBase.buildPageHtml(Dictionary.
			        		getContent(definition) + "<hr>" +
			        		contentBuffer,
			        		false, css, activity, prefs.getBoolean("uppercase", false));
			        web.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
			        return;
			    }
			    } catch (CharacterCodingException e) {
			    e.printStackTrace();
	    	} catch (IOException e) {	// file errors are ignored
			}
			// the word could not be shown
			if (userEntry)
				activity.finish();
    	}
    	
	    /**
	     * WebViewClient to catch frame navigation events and route them to the Activity.
	     */
	    private class LinkHandlerClient extends WebViewClient {
	    	
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	Activity activity = getActivity();
	        	if (activity != null) {
		    		// After the prefix is removed and the rest decoded, the URL must be
		    		// lang/lemma/modifier with at least two slashes. For example, "pt/falar/x"
		    		// gives lang "pt", lemma "falar" and modifier "x". With fewer slashes,
		    		// substring throws.
		    		if (url.startsWith("conj://")) {
			        	try {
							url = URLDecoder.decode(url.substring("conj://".length()), "UTF-8");
				        	Intent intent = new Intent(
				        			activity.getBaseContext(), MainConjugator.class);
				        	int ixL = url.indexOf('/');
				        	int ixM = url.indexOf('/', ixL + 1);
				        	intent.putExtra("lang", url.substring(0, ixL));
				        	intent.putExtra("lemma", url.substring(ixL + 1, ixM));
				        	intent.putExtra("modifier", url.substring(ixM + 1));
				            startActivity(intent);
						} catch (UnsupportedEncodingException e1) {
							Log.d("SelectBookmarks", "UnsupportedEncodingException");
						}
			    	} else {
			    		// pass URL as string to the caller
						Intent intent = new Intent().putExtra("url", url);
						activity.setResult(Activity.RESULT_FIRST_USER + 2, intent);
						activity.finish();
			    	}
		    	} else
		        	Log.w("SelectBookmarks", "Parent activity null!");
	        	// Returning true means the WebView never navigates by itself. Every link is
	        	// handled or dropped here.
	        	return true;	// consume all events
	        }
    	} // end private class LinkHandlerClient extends WebViewClient
    	
	} // end class DetailFragment extends Fragment

	/*
     * The dialog that asks whether user really wants to clear bookmarks list.
     */
    public static class DeleteAllDialog extends DialogFragment {

        @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.clear_all_question))
            	.setCancelable(false)
	        	.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
               		@Override
               		public void onClick(DialogInterface dialog, int id) {
           				// The activity may already be gone when the button is pressed, so it is
           				// checked before use.
           				Activity act = getActivity();
       	    	    	if (act != null) {
	               			if (DictionaryBase.database == null)
	               				DictionaryBase.database = new UserDataStore(act);
	               			DictionaryBase.database.clearBookmarks();
	                   		// RESULT_OK with no data tells the caller the whole list was cleared.
	                   		act.setResult(Activity.RESULT_OK);	// blank list
	                   		act.finish();
       	    	    	} else
       	    	    		Log.i("SelectBookmarks", "DeleteAllDialog.onClick: null getActivity()");
               		}
               	}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
               		@Override
               		public void onClick(DialogInterface dialog, int id) {
            			dialog.cancel();
               		}
               	} );
            return builder.create();
        } // end onCreateDialog
    } // end DeleteAllDialog
} // end SelectBookmarks activity class
