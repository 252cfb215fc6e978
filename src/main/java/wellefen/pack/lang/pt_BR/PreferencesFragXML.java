/*
 * Hosts the general settings screen: the activity applies the stored screen orientation, shows an
 * Up button and puts a SettingsFragment into its content view. The fragment loads the preference
 * layout and removes entries that don't fit the device, its platform level or the loaded
 * dictionary. It fills in summaries for four list preferences from parallel code and label arrays.
 * Until it is destroyed it listens for shared preference changes, tells the backup service about
 * each one, refreshes the matching summary and sets RESULT_OK on the activity for a fixed set of
 * keys such as theme and colours.
 */
package wellefen.pack.lang.pt_BR;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import dictionary.Dictionary;

import java.util.Arrays;
import java.util.List;

/**
 * FragXML preference settings.
 */
public class PreferencesFragXML extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is read from the same default preferences the fragment edits; "standard"
        // or any other value leaves the requested orientation at the system default.
        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
        String screenOrientation = shPref.getString("orientation", "standard");
        if (screenOrientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenOrientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A new fragment is created on every onCreate, including after a configuration change, and
        // replace swaps it in for whatever already fills the content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here, and it closes the screen rather than navigating
        // to a parent; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class SettingsFragment extends PreferenceFragment
            implements OnSharedPreferenceChangeListener {
        /**
         * Set in onCreate from the preference screen; the summary helpers read from it, so they
         * must not run before it is assigned.
         */
        SharedPreferences sharedPref;
        /**
         * Each list preference is looked up in onCreate before its summary helper is first called,
         * because the helpers call setSummary on these fields.
         */
        ListPreference mainFabPref;
        ListPreference shakePref;
        ListPreference orientationPref;
        ListPreference startUpPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);

            PreferenceScreen prefScreen = getPreferenceScreen();
            sharedPref = prefScreen.getSharedPreferences();

            Resources res = getResources();
            PreferenceCategory generalCategory = (PreferenceCategory) findPreference("set_category");

            // The "old_ui" entry stays only on non-tablet devices below Lollipop; either the
            // tablet resource flag or Lollipop and above removes it.
            if (res.getBoolean(R.bool.is_tablet) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Preference pref = prefScreen.findPreference("old_ui");
                generalCategory.removePreference(pref);
            }

            // Below Lollipop the "persistent_search" entry is removed, so it shows only on
            // Lollipop and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Preference pref = prefScreen.findPreference("persistent_search");
                generalCategory.removePreference(pref);
            }

            // On Lollipop and later the back-button entry is shown only while its stored value is
            // "home"; with nothing stored the default "previous" applies and the entry is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !"home".equals(sharedPref.getString("backbutton_action", "previous"))) {
                Preference pref = prefScreen.findPreference("backbutton_action");
                generalCategory.removePreference(pref);
            }

            // The manufacturer test is case-insensitive and feeds both the removal of
            // "other_dictionaries" and the check for "customize_view" below.
            boolean kindleFire = Build.MANUFACTURER.equalsIgnoreCase("amazon");
            if (kindleFire) {
                // remove "other dictionaries" from preferences on Amazon devices
                PreferenceCategory prefCategory = (PreferenceCategory) findPreference("info_category");
                Preference pref = prefScreen.findPreference("other_dictionaries");
                prefCategory.removePreference(pref);
            }
            // "customize_view" sits on the root screen rather than in a category, so it is removed
            // from prefScreen; it goes when the dictionary has no optional words or the
            // manufacturer test matched.
            if (Dictionary.optionalWords == null || kindleFire) {
                Preference pref = prefScreen.findPreference("customize_view");
                prefScreen.removePreference(pref);
            }

            mainFabPref = (ListPreference) prefScreen.findPreference("mainfab_action");
            updateMainFabSummary();
            shakePref = (ListPreference) prefScreen.findPreference("shake_action");
            updateShakeSummary();

            orientationPref = (ListPreference) prefScreen.findPreference("orientation");
            updateOrientationSummary();

            startUpPref = (ListPreference) prefScreen.findPreference("start_up");
            updateStartUpSummary();

            // Registered only after every summary is set; onDestroy removes this registration, so
            // the two calls must stay paired.
            prefScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        /**
         * Finds the stored code's index in mainfab_codes and shows the label at the same index in
         * mainfab_actions, so both arrays must keep the same order and length; if nothing matches,
         * such as the default "null" when no value is stored, the summary is left as it was.
         */
        private void updateMainFabSummary() {
            List<String> codes = Arrays.asList(getResources().getStringArray(R.array.mainfab_codes));
            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.mainfab_actions));
            String selCode = sharedPref.getString("mainfab_action", "null");
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).equals(selCode)) {
                    mainFabPref.setSummary(labels.get(i));
                    break;
                }
            }
        }

        /**
         * Uses the same code and label arrays as the main button, matched against the
         * "shake_action" value.
         */
        private void updateShakeSummary() {
            List<String> codes = Arrays.asList(getResources().getStringArray(R.array.mainfab_codes));
            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.mainfab_actions));
            String selCode = sharedPref.getString("shake_action", "null");
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).equals(selCode)) {
                    shakePref.setSummary(labels.get(i));
                    break;
                }
            }
        }

        /**
         * Same index lookup over the orientation arrays; with no stored value the code "standard"
         * is looked up.
         */
        private void updateOrientationSummary() {
            List<String> codes = Arrays.asList(getResources().getStringArray(R.array.orientation_codes));
            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.orientation_labels));
            String selCode = sharedPref.getString("orientation", "standard");
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).equals(selCode)) {
                    orientationPref.setSummary(labels.get(i));
                    break;
                }
            }
        }

        /**
         * Same index lookup over the start-up arrays, defaulting to the code "homepage".
         */
        private void updateStartUpSummary() {
            List<String> codes = Arrays.asList(getResources().getStringArray(R.array.startup_codes));
            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.startup_labels));
            String selCode = sharedPref.getString("start_up", "homepage");
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).equals(selCode)) {
                    startUpPref.setSummary(labels.get(i));
                    break;
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
            // Without an attached activity, nothing runs for the change, not even the backup
            // notice.
            if (getActivity() != null) {
                // Inform (or update) the Backup Service whenever a preference changes.
                BackupManager backMgr = new BackupManager(getActivity());
                backMgr.dataChanged();
                // Keys not listed only trigger the backup notice; "shake_action" and "start_up"
                // refresh their summary but leave the activity result alone, while every other
                // listed key sets RESULT_OK.
                switch (key) {
                    case "mainfab_action":
                        updateMainFabSummary();
                        getActivity().setResult(Activity.RESULT_OK);
                        break;
                    case "shake_action":
                        updateShakeSummary();
                        break;
                    case "orientation":
                        updateOrientationSummary();
                        getActivity().setResult(Activity.RESULT_OK);
                        break;
                    case "start_up":
                        updateStartUpSummary();
                        break;
                    case "old_ui":
                        getActivity().setResult(Activity.RESULT_OK);
                        break;
                    case "text_color":
                    case "hyperlink_color":
                    case "generic_color":
                    case "theme":
                    case "persistent_search":
                    case "old_home":
                    case "disabled_items":
                    case "expandall":
                        getActivity().setResult(Activity.RESULT_OK);
                        break;
                }
            }
        }
    }
}
