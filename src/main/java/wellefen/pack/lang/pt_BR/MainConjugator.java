/*
 * Shows the conjugation tables for the verb named in the launching intent and can read them aloud.
 * The lang, lemma and modifier extras go to Conjugator.getInstance(lang): TitlesFragment lists the
 * tenses from listTenses, and Conjugation shows the rows from conjugate in a RecyclerView. A tap
 * on a title comes back through IndexListener.onItemSelected, which scrolls an existing
 * Conjugation pane or replaces the list with a new one on the back stack. onCreate sets the static
 * lightTheme and ttsActive before any fragment is created, and both fragments read them.
 * Conjugation owns a TextToSpeech engine whose state moves between initiating, ready, failed and
 * closed.
 */
package wellefen.pack.lang.pt_BR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import dictionary.ButtonActionListener;
import dictionary.ConjugationRow;
import dictionary.ConjugatorAdapter;
import dictionary.conjugation.Conjugator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainConjugator extends AppCompatActivity implements IndexListener {

    public void onCreate(Bundle savedInstanceState) {
        // restore preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true. When false, the rows get no button listener and locale stays null.
        ttsActive = getIntent().getBooleanExtra("tts_active", true);
        int idx = DictionaryBase.themeIndex(prefs);
        // Light theme means the theme's first colour is not dark; the static flag is later handed
        // to ConjugatorAdapter.
        lightTheme = !DictionaryBase.isDarkColor(DictionaryBase.themeColors[idx][0]);
        if (lightTheme)
            setTheme(R.style.ThemeLightHiContrast); // theme must be set before super
        else
            setTheme(R.style.ThemeHiContrast);
        // Only "portrait" and "landscape" lock the orientation; "standard" or any other value
        // keeps the system default.
        String s = prefs.getString("orientation", "standard");
        if (s.equals("portrait"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (s.equals("landscape"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_conjugator);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
        // With lemma "ser" the title becomes the conjugations string followed by " [ser]".
        if (getIntent().getStringExtra("lemma") != null)
            setTitle(getString(R.string.conjugations) + " [" + getIntent().getStringExtra("lemma") + ']');
        // don't start fragments twice (check for savedInstanceState == null)
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            // A missing lang ends the activity; TitlesFragment also finishes it when lang is
            // missing, no conjugator exists or the tense list is null.
            if (getIntent().getStringExtra("lang")==null)
                finish();
            TitlesFragment tf = new TitlesFragment();
            tf.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Only layouts that have fragment_container get the list added here.
            ft.add(R.id.fragment_container, tf).commit();
        }
    } // onCreate(Bundle)

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.conjmenu, menu);
        MenuItemCompat.setShowAsAction(
                menu.findItem(R.id.menu_share),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.menu_share:
                // text to be shared
                Intent intent = getIntent();
                String language = intent.getStringExtra("lang");
                String verb = intent.getStringExtra("lemma");
                String modifier = intent.getStringExtra("modifier");
                // Sharing rebuilds the conjugations from the intent extras rather than reading the
                // shown list. If there is no conjugator or the result is null, nothing is shared,
                // though the item still counts as handled.
                Conjugator conjugator = Conjugator.getInstance(language);
                if (conjugator != null) {
                    List<ConjugationRow> result = conjugator.conjugate(verb, modifier, false);
                    if (result != null) {
                        StringBuilder sb = new StringBuilder(128);
                        for (ConjugationRow row : result)
                            sb.append(row.title).append('\n').append(row.content).append('\n');

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, verb);
                        // After a separator line, a closing line from share_app is formatted with
                        // the app name and a store address.
                        sb.append("\n========\n")
                                .append(String.format(
                                        getString(R.string.share_app),
                                        getString(R.string.it_dictionary),
                                        "https://play.google.com/store/apps/details?id=wellefen.pack.lang.pt_BR"));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_label)));
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemSelected(int position) {
        // If conjugation_frg is found, a two-pane layout is showing and the pane just scrolls.
        // Otherwise a new Conjugation carrying the position replaces the list, and the back stack
        // entry makes Back return to the list.
        Conjugation conj = (Conjugation) getSupportFragmentManager().findFragmentById(R.id.conjugation_frg);
        if (conj != null)
            conj.scrollToPosition(position);
        else {
            conj = new Conjugation();
            Bundle args = new Bundle();
            args.putInt("position", position);
            conj.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, conj);
            ft.addToBackStack(null);
            ft.commit();
        }
    } // onItemSelected(int)

    public static class TitlesFragment
            extends ListFragment {

        /**
         * Set in onAttach and called on each list click.
         */
        IndexListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getActivity().getIntent();
            String language = intent.getStringExtra("lang");
            String modifier = intent.getStringExtra("modifier");
            if (language != null) {
                Conjugator conjugator = Conjugator.getInstance(language);
                if (conjugator != null) {
                    // Positions in this list go unchanged to Conjugation.scrollToPosition, so the
                    // i-th tense is expected to match the i-th conjugation row.
                    String[] items = conjugator.listTenses(modifier);
                    if (items != null)
                        setListAdapter(new ArrayAdapter<>(
                                getActivity(),
                                android.R.layout.simple_list_item_activated_1,
                                items
                        ));
                    else
                        getActivity().finish();
                } else
                    getActivity().finish();
            } else
                getActivity().finish();
        }

        @Override
        public void onStart() {
            super.onStart();

            if (getFragmentManager().findFragmentById(R.id.conjugation_frg) != null) {
                // When in two-pane layout, set the listview to highlight the selected list item
                // (We do this during onStart because at the point the listview is available.)
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The activity is told first, then the row is checked; the highlight shows only in
            // single-choice mode.
            listener.onItemSelected(position);
            getListView().setItemChecked(position, true);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception.
            try {
                listener = (IndexListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement IndexListener");
            }
        }

    } // class TitlesFragment

    /**
     * Static so the nested fragments can read it; onCreate writes it before they are created.
     */
    private static boolean lightTheme;

    /**
     * Static for the same reason; it decides whether Conjugation gets speak buttons and a locale.
     */
    private static boolean ttsActive;

    public static class Conjugation
            extends Fragment
            implements AudioManager.OnAudioFocusChangeListener, TextToSpeech.OnInitListener, ButtonActionListener {

        /**
         * A new engine is made each time the view is created and is shut down in onDestroy.
         */
        TextToSpeech tts;

        /**
         * Goes from initiating to ready or closed in onInit, between ready and failed in
         * isTtsReady, and to closed in onDestroy.
         */
        Constants.TtsState ttsState;

        Locale locale;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // if returning from eg. rotation, savedInstanceState is not null, get position ...
            if (savedInstanceState != null)
                position = savedInstanceState.getInt("position");
            // Inflate the layout and set fragment view
            View rootView = inflater.inflate(R.layout.conjugation_recycler, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.cardList);
            // use a linear layout manager
            LinearLayoutManager llm = new LinearLayoutManager(inflater.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            Activity activity = getActivity();
            if (activity != null) {
                // The engine starts up asynchronously and reports through onInit; until then the
                // state stays initiating and isTtsReady returns false.
                tts = new TextToSpeech(activity, this);
                ttsState = Constants.TtsState.initiating;
                Intent intent = activity.getIntent();
                String lang = intent.getStringExtra("lang");
                String lemma = intent.getStringExtra("lemma");
                String modifier = intent.getStringExtra("modifier");
                if (ttsActive) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    // tts_rate is a percentage: 100 gives rate 1.0, 150 gives 1.5.
                    tts.setSpeechRate((float) (prefs.getInt("tts_rate", 100) / 100.0));
                    locale = Constants.LOCALE;
                    // tts_language is read only when LANGUAGE is "en_US": "en_US" selects
                    // Locale.US, any other non-null value selects Locale.UK, and null keeps
                    // Constants.LOCALE.
                    String s = Constants.LANGUAGE;
                    if (s.equals("en_US")) {
                        s = prefs.getString("tts_language", null);
                        if (s != null)
                            if (s.equals("en_US"))
                                locale = Locale.US;
                            else
                                locale = Locale.UK;
                    }
                } else
                    locale = null;
                // get the data
                Conjugator conjugator = lang == null ? null : Conjugator.getInstance(lang);
                if (conjugator != null) {
                    List<ConjugationRow> conjugations = conjugator.conjugate(lemma, modifier, false);
                    // The fragment is passed as the button listener only when TTS is active;
                    // otherwise the adapter gets null.
                    if (conjugations != null)
                        recyclerView.setAdapter(new ConjugatorAdapter(
                                        conjugations,
                                        activity,
                                        lightTheme,
                                        !ttsActive ? null : this)
                        );
                }
            } else
                Log.e("onCreateView", "parent activity is null!");
            return rootView;
        } // onCreateView(LayoutInflater, ViewGroup, Bundle)

        @Override
        public void onStart() {
            super.onStart();

            // During startup, check if there are arguments passed to the fragment.
            // onStart is a good place to do this because the layout has already been applied to the fragment.
            Bundle args = getArguments();
            // When arguments exist, their position wins over the one restored in onCreateView; -1
            // means there is nothing to scroll to.
            if (args != null)
                // Scroll to the position passed in as argument
                scrollToPosition(args.getInt("position"));
            else if (position != -1)
                // Scroll to the position saved during onCreateView
                scrollToPosition(position);
        }

        @Override
        public void onPause() {
            stopSpeaking();
            super.onPause();
        }

        @Override
        public void onDestroy() {
            // Setting the state to closed makes stopSpeaking and isTtsReady leave the released
            // engine alone.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                ttsState = Constants.TtsState.closed;
            }
            super.onDestroy();
        }

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS)
                ttsState = Constants.TtsState.ready;
            else {
                ttsState = Constants.TtsState.closed;
                Log.w("MainConjugator", "Could not initialize TextToSpeech.");
                return;
            }
            // The context is captured here because the listener callbacks run later, possibly off
            // the main thread.
            final Context context = getContext();
            tts.setOnUtteranceProgressListener(
                    new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            // Utterance ids tell the spoken lines apart. "first" or "oneshot"
                            // starting shows the stop icon, and "last" or "oneshot" ending or
                            // failing restores the play icon and gives up audio focus; "interim"
                            // changes nothing.
                            if ("first".equals(utteranceId) || "oneshot".equals(utteranceId)) {
                                updateSpeakButton(getResources().getDrawable(R.drawable.ic_stop));
                            }
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            if ("last".equals(utteranceId) || "oneshot".equals(utteranceId)) {
                                updateSpeakButton(getResources().getDrawable(R.drawable.ic_play_arrow));
                                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(Conjugation.this);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            if ("last".equals(utteranceId) || "oneshot".equals(utteranceId)) {
                                updateSpeakButton(getResources().getDrawable(R.drawable.ic_play_arrow));
                                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(Conjugation.this);
                            }
                        }
                    } );
        }

        private void updateSpeakButton(final Drawable icon) {
            Log.i("MainConjugator", "updateSpeakButton:" + speakButton);
            if (speakButton != null) {
                // Progress callbacks may come on a background thread, so the icon change is posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        speakButton.setImageDrawable(icon);
                    }
                });
            }
        }

        /**
         * The button of the row being spoken; its icon shows stop while speaking and play
         * otherwise.
         */
        ImageButton speakButton = null;

        /**
         * Only a permanent loss stops speech; gain, ducking and transient losses are ignored.
         */
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // short loss of focus: keep speaking
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time: stop speaking
                    try {
                        tts.stop();
                        updateSpeakButton(getResources().getDrawable(R.drawable.ic_play_arrow));
                    } catch (IllegalStateException e) {
                        Log.e("MainConjugator", "speakpage: " + e);
                    }
                    break;
            }
        } // onAudioFocusChange(int)

        @Override
        public void onButtonClick(ConjugationRow row, ImageButton button) {
            // A click while speaking stops it. Clicking the same button again acts as a stop
            // toggle and returns, while a different button goes on to speak its own row.
            if (tts.isSpeaking()) {
                try {
                    tts.stop();
                    updateSpeakButton(getResources().getDrawable(R.drawable.ic_play_arrow));
                } catch (IllegalStateException e) {
                    Log.e("MainConjugator", "speakpage: " + e);
                }
                if (button.equals(speakButton))
                    return;
            }
            speakButton = button;
            // break the text into non-blank lines and build the utterance ids
            String[] data = row.content.replaceAll("/", " ").split("\n+");
            if (data.length > 0 && isTtsReady()) {
                // Oneshot only when no line after the first has text: ["falo"] is oneshot, while
                // ["eu falo", "tu falas"] is sent as first and then last.
                boolean oneshot = true;
                for (int i=1; i < data.length; i++)
                    if (data[i].trim().length() > 0) {
                        oneshot = false;
                        break;
                    }
                HashMap<String, String> params = new HashMap<>();
                if (oneshot)
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "oneshot");
                else
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "first");
                // Focus is abandoned when the last line is done or fails.
                ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                        this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // QUEUE_FLUSH drops anything still queued. If this first line returns ERROR, no
                // further lines are queued.
                if (tts.speak(data[0].trim(), TextToSpeech.QUEUE_FLUSH, params) == TextToSpeech.ERROR) {
                    Log.i("MainConjugator", "onButtonClick: Error");
                    return;
                }
                for (int i=1; i < data.length; i++)
                    if (data[i].trim().length() > 0) {
                        // The same params map is reused, so its id is overwritten for each line:
                        // the final index gets "last" and the rest get "interim".
                        if (i==data.length-1)
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last");
                        else
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "interim");
                        tts.speak(data[i].trim(), TextToSpeech.QUEUE_ADD, params);
                    }
            } // data && isTtsReady
        } // onButtonClick(ConjugationRow, ImageButton)

        /**
         * Returns false while the engine is initiating or closed. Otherwise it sets the language
         * on every call, so a failed state can become ready again.
         */
        boolean isTtsReady() {
            if (ttsState == Constants.TtsState.initiating || ttsState == Constants.TtsState.closed)
                return false;
            int result = tts.setLanguage(locale);
            // Only missing data and unsupported language count as failure; any other result code
            // is treated as usable.
            boolean available = (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED);
            if (available)
                ttsState = Constants.TtsState.ready;
            else {
                Log.i("MainConjugator", "isTtsReady failed, result:" + result);
                ttsState = Constants.TtsState.failed;
            }
            return available;
        }

        // The default position for the data
        private int position = -1;

        // RecyclerView instance
        RecyclerView recyclerView;

        public void stopSpeaking() {
            // Only ready and failed states have an initialised engine to stop.
            if (ttsState == Constants.TtsState.ready || ttsState == Constants.TtsState.failed)
                try {
                    tts.stop();
                    updateSpeakButton(getResources().getDrawable(R.drawable.ic_play_arrow));
                } catch (IllegalStateException e) {
                    // Ignore the error.
                }
        }

        /**
         * position is stored even when recyclerView is null, so onStart and onSaveInstanceState
         * still have it.
         */
        public void scrollToPosition(int val) {
            if (recyclerView != null)
                recyclerView.scrollToPosition(val);
            else
                Log.e("MainConjugator", "Conjugation, recyclerView is null");
            position = val;
        }

        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Save the current position in case we need to recreate the fragment
            outState.putInt("position", position);
        }
    } // class Conjugation

} // class MainConjugator
