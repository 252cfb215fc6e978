/*
 * Holds one loaded dictionary in static state and answers word queries against it. loadDictionary
 * runs once: it checks the file name and the installing package, reads the gzipped asset header
 * into a DictionaryReader, and parses named headers such as templates, language code, optional
 * words, blacklist and special dates. Lookups, prefix and similar-word searches and cursor filling
 * then go through that reader. The guarded queries return null, 0 or empty results when no reader
 * is loaded, while getEntryText, getEntry, getContent and appendDefinition require one. Entry text
 * passes through a five-slot ContentCache that can also read an entry's neighbours.
 */
package dictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.MatrixCursor;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CharacterCodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import tools.ErrorReporter;
import wellefen.pack.lang.pt_BR.R;

public class Dictionary {

    public enum DictStatus { none, loading, loaded }

	private static DictionaryReader wordIndex;

    private static ContentCache cache;

    /**
     * Progress and failure code: 110 before loading, 111 once the header is read, 0 when fully
     * loaded, and a distinct value set at each failure point below.
     */
    public static int loadState = 110;

    /**
     * Any value other than none makes loadDictionary return at once. A second call while loading
     * or after loading therefore does no work.
     */
    private static DictStatus status = DictStatus.none;
    
    private static String langCode = "";
    public static String[] optionalWords = null;
    public static String blacklist = null;
    public static String specialDates = null;

    /**
     * Template headers keyed by their "{{...}}" prefix, passed to DictionaryFormatter.render.
     */
    private static final HashMap<String,String> templates = new HashMap<>();
    public static long loadTimeMs = -1;
    /**
     * Last text for which matchWords found nothing. Longer texts that start with it are not
     * searched.
     */
    private static String lastPrefix;

    /**
     * Returns the current status at once if loading was already started or done. Otherwise it
     * returns loaded on success, or null when a check fails; it throws IOException instead when an
     * installer is recorded or reading fails. dictfile must contain a '.', since the name check
     * cuts at the last one.
     */
    public static Dictionary.DictStatus loadDictionary(Context context, String dictfile) throws IOException {
        if (status != Dictionary.DictStatus.none) return status;
        status = Dictionary.DictStatus.loading;
        InputStream dictIs = null;
        // only the expected dictionary file (matched by the hash of its base name) is loaded
        if (dictfile.substring(0, dictfile.lastIndexOf('.')).hashCode() == -2117927180) {
            String myInstaller = context.getPackageManager().getInstallerPackageName("wellefen.pack.lang.pt_BR");
            // Any one of three conditions passes: the installer name contains a fixed marker, the
            // platform is Android N or later, or hasValidSignature accepts the package.
            boolean checkOK = (myInstaller != null && myInstaller.contains("amazon"))
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    || hasValidSignature(context, "wellefen.pack.lang.pt_BR");
            if (checkOK) {
                try {
                    PackageInfo synpack = context.getPackageManager().getPackageInfo("wellefen.pack.lang.pt_BR",
                            PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
                    // Every receiver the package declares must have a name starting with the
                    // package name. A single other receiver fails the load with code 116.
                    if (synpack.receivers != null) {
                        for (ActivityInfo br : synpack.receivers) {
                            if (!br.name.startsWith("wellefen.pack.lang.pt_BR")) {
                                loadState = 116;
                                status = Dictionary.DictStatus.none;
                                // The failure throws only when an installer is recorded. Without
                                // one it is silent, status is none and null is returned; the same
                                // rule applies at codes 120 and 115 below.
                                if (myInstaller != null)
                                    throw new IOException("Dictionary constructor failed, receiver: " + br.name);
                                return null;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                // If the package info was not found, the receiver check is skipped and loading
                // goes on. The asset name is fixed, and dictfile served only the name check.
                dictIs = context.getAssets().open("pdict6i.jet");
                try {
                    long maxMem1 = Runtime.getRuntime().totalMemory();
                    long tt0 = System.currentTimeMillis();
                    // The asset is gzip-compressed and only its header is read here. Entry text is
                    // read later through readEntry with the asset manager.
                    GZIPInputStream gzIs = new GZIPInputStream(dictIs, 8192);
                    DataInputStream src = new DataInputStream(gzIs);
                    wordIndex = new DictionaryReader();
                    wordIndex.readHeader(src);
                    Log.i("dictionary.Dictionary", "dict size:" + wordIndex.getWordCount());
                    loadState = 111;
                    loadTimeMs = System.currentTimeMillis() - tt0;
                    // The totalMemory difference is only a rough measure of heap growth during the
                    // read, not an exact allocation.
                    Log.i("dictionary.Dictionary", "time to unserialize pdict6i: " + loadTimeMs + " ms, required memory: " + (Runtime.getRuntime().totalMemory() - maxMem1));
                    // Once status is loaded, the finally block no longer resets it to none.
                    status = Dictionary.DictStatus.loaded;
                    cache = new ContentCache();
                    loadState = 0;
                    // A reader without headers keeps the defaults: an empty langCode and null
                    // optionals, blacklist and special dates.
                    if (wordIndex.headers != null) {
                        for (int i = 0; i < wordIndex.headers.length; i++) {
                            // Headers starting with "{{" are templates. For example, "{{v}}text"
                            // stores the key "{{v}}" with the value "text".
                            if (wordIndex.headers[i].indexOf("{{") == 0) {
                                int k = wordIndex.headers[i].indexOf("}}") + 2;
                                templates.put(wordIndex.headers[i].substring(0, k), wordIndex.headers[i].substring(k));
                            } else {
                                // Other headers are "tag:value" lines. Unknown tags and lines
                                // without ':' are ignored.
                                int k = wordIndex.headers[i].indexOf(":");
                                if (k != -1) {
                                    String tag = wordIndex.headers[i].substring(0, k);
                                    switch (tag) {
                                        case "langcode":
                                            langCode = wordIndex.headers[i].substring(k + 1).trim();
                                            break;
                                        case "optionals":
                                            // "optionals: a,b" gives ["a","b"]. Only the ends are
                                            // trimmed, so "a, b" gives "a" and " b".
                                            optionalWords = wordIndex.headers[i].substring(k + 1).trim().split(",");
                                            break;
                                        case "blacklist":
                                            blacklist = wordIndex.headers[i].substring(k + 1).trim();
                                            break;
                                        case "specialdates":
                                            specialDates = wordIndex.headers[i].substring(k + 1).trim();
                                            break;
                                        case "ignoreaccent":
                                            boolean ignoreaccent = "true".equals(wordIndex.headers[i].substring(k + 1).trim());
                                            break;
                                        case "conj":
                                            // "conj:N" claims the next N headers. Advancing i past
                                            // them keeps the outer loop from parsing them as tags.
                                            // The count is parsed without trimming.
                                            int nn = Integer.parseInt(wordIndex.headers[i].substring(k + 1));
                                            String[] nh = new String[nn];
                                            for (int j = 0; j < nn; j++) nh[j] = wordIndex.headers[++i];
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    src.close();
                    return status;
                } catch (IOException e) {
                    // A read failure clears the reader, so isReady and the guarded queries see no
                    // dictionary, and the exception is rethrown.
                    loadState = 114;
                    wordIndex = null;
                    throw e;
                } catch (NoSuchAlgorithmException e) {
                    // A missing digest algorithm gets code 118 and is reported to the caller as an
                    // IOException.
                    loadState = 118;
                    wordIndex = null;
                    throw new IOException("MD5 algorithm is missing, cannot check signature");
                } finally {
                    // Any exit while still loading puts status back to none, so a later call can
                    // try again.
                    if (status == Dictionary.DictStatus.loading)
                        status = Dictionary.DictStatus.none;
                    if (dictIs != null)
                        dictIs.close();
                }
            } else {
                // Signature checks failed: code 120.
                loadState = 120;
                status = Dictionary.DictStatus.none;
                if (myInstaller != null)
                    throw new IOException("Dictionary constructor failed, bad apk signature from: " + myInstaller);
            }
        } else {
            // Unexpected dictionary file name: code 115.
            loadState = 115;
            status = Dictionary.DictStatus.none;
            if (context.getPackageManager().getInstallerPackageName("wellefen.pack.lang.pt_BR") != null)
                throw new IOException("Dictionary constructor failed: wellefen.pack.lang.pt_BR");
        }
        return null;
    }
    
	/**
	 * Returns true on the listed emulator hardware names, when no signature list is reported, or
	 * when the package is not found. Otherwise it returns true only if some signature's hashCode
	 * equals one of three fixed values.
	 */
	private static boolean hasValidSignature(Context context, String packageName) {
		if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) return true;  //emulator
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo.signatures != null) {
                //APK signatures
                for (Signature signature : packageInfo.signatures)
                    if (signature.hashCode()==1035663527 || signature.hashCode()==1217315661 || signature.hashCode()==-520347212)
                        return true;
                return false;
            } else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}
	
	/**
	 * Returns the reader's lookup for the term. It returns null for a missing reader or an empty
	 * term, and also on an encoding failure, which is only logged.
	 */
	public static ConjugationTemplate findRedirect(String term) {
		ConjugationTemplate redirection = null;
		if (wordIndex != null && term != null && term.length() != 0) {
			try {
				redirection = wordIndex.lookup(term);
			} catch (CharacterCodingException e) {
				Log.d("dictionary.Dictionary", "getRedirect: CharacterCodingException");
			}
		}
		return redirection;
	}
    
	/**
	 * Zero until a dictionary has loaded.
	 */
	public static int getWordCount() {
		return (wordIndex == null) ? 0 : wordIndex.wordCount;
    }

    /**
     * Asks searchCursor for one match with no cursor. It returns null on a missing reader, an
     * empty term or an encoding failure.
     */
    public static PosIdx matchPrefix(String term) {
        ConjugationTemplate match = null;
        if (wordIndex != null && term != null && term.length() != 0) {
            try {
                match = wordIndex.searchCursor(null, term, 1);
            } catch (CharacterCodingException e) {
                Log.d("dictionary.Dictionary", "matchPrefix: CharacterCodingException");
            }
        }
        return match;
    }

	public static PosIdx lookupWord(String term, Context context) throws CharacterCodingException {
		PosIdx wordresult = null;
		if (wordIndex != null && term != null && term.length() != 0) {
			if (term.equals("@random@") ) {
				wordresult = wordIndex.random();
			} else if (term.equals("@wotd@")) {
                if (specialDates != null) {
                    String wotd = getWordOfDay(specialDates);
                    if (wotd != null)
                        wordresult = wordIndex.lookupWildcard(wotd);
                    if (wordresult != null)
                        return wordresult;
                }
                ArrayList<String> excludedWords = new ArrayList<>();
                // blacklist is split on ',' as it stands, with no trimming of spaces.
                if (blacklist != null) Collections.addAll(excludedWords, blacklist.split(","));
                wordresult = wordIndex.randomWord(excludedWords, context.getAssets());
			} else {
                wordresult = wordIndex.lookupWildcard(term);
                if (wordresult == null) {
                    // search for alternate substitutions
                    if (langCode.equals("fr")) {
                        // replace changes every occurrence, so "soeur" is retried as "sœur".
                        if (term.contains("oe"))
                            wordresult = wordIndex.lookupWildcard(term.replace("oe","œ"));
                    } else if (langCode.equals("de")) {
                        if (term.contains("ss"))
                            wordresult = wordIndex.lookupWildcard(term.replace("ss","ß"));
                    }
                }
            }
		}
		return wordresult;
	}

	/**
	 * Same value as getWordCount. WordListAdapter uses it as its row count.
	 */
	public static int getPrefixCount() {
		return (wordIndex == null) ? 0 : wordIndex.wordCount;
	}

    public static int getKeyCount() {
        return (wordIndex == null) ? 0 : wordIndex.countEntries(wordIndex.keys, true);
    }
    
    /**
     * Length in bytes of the reader's index data.
     */
    public static int getIndexSize() {
		return (wordIndex == null) ? 0 : wordIndex.indexData.length;
	}

    /**
     * Requires a loaded dictionary. Decodes the headword stored at the given index position.
     */
    public static StringBuilder getEntryText(int position) {
        return PosIdx.readAtIndex(position, wordIndex.indexData, false, DictionaryReader.codec);
    }

    /**
     * Requires a loaded dictionary, since it reads wordIndex.indexData directly.
     */
    public static PosIdx getEntry(int position) {
	    return new PosIdx(position, wordIndex.indexData, false);
    }
    
	/**
	 * Adds up to resultLimit matches for text to the cursor, retrying with the same language
	 * substitutions as lookupWord when the first search added nothing.
	 */
	public static void matchWords(MatrixCursor matrixCursor, String text, int resultLimit) {
        if (wordIndex != null && text != null && text.length() != 0) {
            try {
                // After "xq" found nothing, "xqa" is not searched, and the cursor is left as it
                // was given.
                if (lastPrefix == null || !text.startsWith(lastPrefix)) {
                    wordIndex.searchCursor(matrixCursor, text, resultLimit);
                    if(matrixCursor.getCount() == 0) {
                        //search for alternative substitutions
                        if (langCode.equals("fr")) {
                            if (text.contains("oe"))
                                wordIndex.searchCursor(matrixCursor, text.replace("oe","œ"), resultLimit);
                        } else if (langCode.equals("de")) {
                            if (text.contains("ss"))
                                wordIndex.searchCursor(matrixCursor, text.replace("ss","ß"), resultLimit);
                        }
                    }
                    // Only a search that found nothing updates lastPrefix, and nothing in this
                    // class clears it. The count checks treat rows already in the cursor as
                    // matches.
                    if(matrixCursor.getCount() == 0)
                        lastPrefix = text;
                }
            } catch (CharacterCodingException ignored) {}
        }
	}

    /**
     * Fills the cursor through fillCursor. Encoding failures are only logged and leave the cursor
     * as it is.
     */
    public static void matchRedirect(MatrixCursor matrixCursor, String term, int resultLimit) {
        if (wordIndex != null && term != null && term.length() != 0) {
            try {
                wordIndex.fillCursor(matrixCursor, term, resultLimit);
            } catch (CharacterCodingException e) {
                Log.d("dictionary.Dictionary", "match_redirect: CharacterCodingException");
            }
        }
    }

	/**
	 * Builds the HTML for one entry into content. It reads the entry text through the cache, with
	 * neighbours when cached is true, decodes the headword, and passes both to
	 * DictionaryFormatter.render with the templates, language code and disabled items.
	 */
	public static void appendDefinition(StringBuilder content, Context context, PosIdx posIdx, boolean cached, boolean linkEnabled, String tapExpand, SharedPreferences prefs, boolean deHide, String speakURL, String[] narrowTo, String extraDescription) throws IOException {
        String[] disable = null;
        if (prefs != null) {
            String disobj = prefs.getString("disabled_items", "");
            // disabled_items is a '|'-separated preference: "a|b" gives ["a","b"], and an empty
            // value disables nothing.
            if (disobj.length() > 0) disable = disobj.split("\\|");
        }
		StringBuilder entryContent = cached? cache.getContentWithNeighbors(posIdx, context) : cache.getContentCached(posIdx, context);
        StringBuilder headword = posIdx.decode(wordIndex.indexData, false, DictionaryReader.codec);
        DictionaryFormatter.render(content, headword, entryContent, langCode, optionalWords, null, templates, linkEnabled, tapExpand, disable, null, deHide, narrowTo, extraDescription);
		// speakURL is a format string that takes the language code, then the headword with spaces
		// turned into underscores. For example, "%s/%s" with "pt" and "bom dia" gives
		// "pt/bom_dia".
		if (speakURL != null)
            content.append("<br><br><small><silence>").append(String.format(speakURL,langCode,headword.toString().replaceAll(" ", "_"))).append("</silence></small>");
	}

    public static StringBuilder getContent(PosIdx posIdx) {
        return posIdx.decode(wordIndex.indexData, false, DictionaryReader.codec);
    }

	/**
	 * Caches five entries keyed by index in idCache, with -1 marking a free slot. The sbCache
	 * buffers are reused, so a returned StringBuilder may be overwritten by a later call.
	 */
	static class ContentCache {
        public int hitCount;
        public int missCount;

        final StringBuilder[] sbCache = new StringBuilder[5];
		final int[] idCache = new int[5];

		public ContentCache() {
			for (int i=0; i<5; i++) {
				idCache[i] = -1;
				sbCache[i] = new StringBuilder(128);
			}
		}

        /**
         * A hit returns its slot directly. A miss fills the first free slot, or else evicts the
         * slot with the highest index; with cached indexes {3,9,4,7,5}, a miss on 6 replaces 9.
         */
        public StringBuilder getContentCached(PosIdx posIdx, Context context) throws IOException {
			for (int ii=0; ii<5; ii++) {
				if (idCache[ii] == posIdx.index) {
					hitCount++;
					return sbCache[ii];
                }
			}
			missCount++;
			int slot = -1;
			for (int ii=0; ii<5; ii++) {
				if (idCache[ii] < 0) {
				    slot = ii; break;
                }
			}
			if (slot == -1) {
			    // no free slot: reuse the slot holding the highest index
			    int highest = 0;
                for (int ii=1; ii<5; ii++) {
                    if (idCache[ii] > idCache[highest])
                        highest = ii;
                }
                slot = highest;
			}
			sbCache[slot].setLength(0);
            int readResult = wordIndex.readEntry(posIdx, sbCache[slot], context.getAssets());
            // The index is recorded even when readEntry fails, so a later request for it counts as
            // a hit without a new read.
            idCache[slot] = posIdx.index;
            if (readResult != 0) {
                Log.i("dictionary.Dictionary", "getContent error code: " + readResult);
                ErrorReporter.report(context, "wellefen.pack.lang.pt_BR-3.6",
                        "getContent error code:" + readResult, true, getClass().getName());
            }
			return sbCache[slot];
		}
		
	    /**
	     * Returns the target's buffer and tries to keep target-1, target and target+1 cached
	     * together, reading any missing neighbour into a free slot.
	     */
	    public StringBuilder getContentWithNeighbors(PosIdx posIdx, Context context) throws IOException {
			StringBuilder content = null;
            int target = posIdx.index;
            for (int ii=0; ii<5; ii++) {
				if (idCache[ii] == target) {
					hitCount++;
					return sbCache[ii];
				}
			}
			missCount++;
			// slotsNeeded starts at 3; each neighbour already cached needs one fewer.
			int slotsNeeded = 3, free = 0;
			boolean pre_match = false, post_match = false;
			// For example, target 10 with 9 cached and two free slots gives slotsNeeded 2 and free
			// 2, so nothing is evicted.
			for (int ii=0; ii<5; ii++) {
				if (idCache[ii] == target-1) {
					slotsNeeded--;
					pre_match = true;
				} else if (idCache[ii] == target+1) {
				    slotsNeeded--;
				    post_match = true;
				} else if (idCache[ii] < 0) {
					free++;
				}
			}
			// evict entries far from the target until enough slots are free
			int i=0;
			while (slotsNeeded > free) {
				// Only entries more than two positions from the target are evicted; entries within
				// two stay.
				if (idCache[i] >= 0 && Math.abs(idCache[i] - target) > 2) {
					idCache[i] = -1;
					free++;
				}
                i++;
			}
			if (!pre_match) {
				// The first entry has no previous neighbour.
				if (target > 0) {
					for (int ii=0; ii<5; ii++) {
						if (idCache[ii] < 0) {
							sbCache[ii].setLength(0);
                            int readResult = wordIndex.readEntry(new PosIdx(target-1, wordIndex.indexData, false),
                                    sbCache[ii], context.getAssets());
                            if (readResult == 0)
								idCache[ii] = target -1;
                            else {
                                Log.i("dictionary.Dictionary", "getContent error code: " + readResult);
                				ErrorReporter.report(context, "wellefen.pack.lang.pt_BR-3.6",
                                        "getContent error code:" + readResult, true, getClass().getName());
                            }
                            break;
						}
					}
				}	
			}
			for (int ii=0; ii<5; ii++) {
				if (idCache[ii] >= 0) continue;
				sbCache[ii].setLength(0);
                // On a failed read the slot stays free, but its buffer is still returned, so the
                // next neighbour skips it.
                int readResult = wordIndex.readEntry(posIdx, sbCache[ii], context.getAssets());
                if (readResult == 0)
					idCache[ii] = target;
                else {
                    Log.i("dictionary.Dictionary", "getContent error code: " + readResult);
                    ErrorReporter.report(context, "wellefen.pack.lang.pt_BR-3.6",
                            "getContent error code:" + readResult, true, getClass().getName());
                }
                content = sbCache[ii];
                break;
			}   
			if (!post_match) {
				// The last entry has no next neighbour.
				if (target < wordIndex.wordCount-1) {
					for (int ii=0; ii<5; ii++) {
						if (idCache[ii] < 0 && sbCache[ii] != content) {
							sbCache[ii].setLength(0);
                            int readResult = wordIndex.readEntry(new PosIdx(target+1, wordIndex.indexData, false),
                                    sbCache[ii], context.getAssets());
                            if (readResult == 0)
								idCache[ii] = target+1;
                            else {
                                Log.i("dictionary.Dictionary", "getContent error code: " + readResult);
                    			ErrorReporter.report(context, "wellefen.pack.lang.pt_BR-3.6",
                                        "getContent error code:" + readResult, true, getClass().getName());
                            }
                            break;
						}
					}
				}
			}
			return content;
		}
    }

	/**
	 * Encodes the text and asks matchSimilar for one match with no cursor. It returns null for no
	 * reader, empty text or unencodable text.
	 */
	public static StringBuilder getSimilarWord(String text) {
		StringBuilder sb;
		if (wordIndex == null) {
			sb = null;
		} else if (text == null || text.length() == 0) {
			sb = null;
		} else {
			try {
				byte[] pattern = DictionaryReader.codec.encode(text);
                sb = PosIdx.matchSimilar(pattern, wordIndex.indexData, false, null, 1, DictionaryReader.codec);
			} catch (CharacterCodingException e) {
				Log.d("dictionary.Dictionary","similarWord: CharacterCodingException");
				sb = null;
			} 
		}
		return sb;
	}

	/**
	 * Like getSimilarWord, but it takes a limit and a cursor, and returns an empty builder rather
	 * than null when no dictionary is loaded.
	 */
	public static StringBuilder getSimilarWords(String text, int limit, MatrixCursor matrixCursor) {
		StringBuilder sb;
		if (wordIndex == null) {
			sb = new StringBuilder();
		} else if (text == null || text.length() == 0) {
			sb = null;
		} else {
			try {
				byte[] pattern = DictionaryReader.codec.encode(text);
                sb = PosIdx.matchSimilar(pattern, wordIndex.indexData, false, matrixCursor, limit, DictionaryReader.codec);
			} catch (CharacterCodingException e) {
				Log.d("dictionary.Dictionary","similarWords: CharacterCodingException");
				sb = null;
			} 
		}
		return sb;
	}
    
	public static boolean isReady() {
		return wordIndex != null && wordIndex.isOpen();
	}

    /**
     * specials is a '|'-separated list of "day-month:word" items without zero padding. Returns the
     * word listed for today, or null when today has no item.
     */
    static String getWordOfDay(String specials) {
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so one is added to match the month numbers in the list.
        thisMonth++;
        String targetDate = now.get(Calendar.DAY_OF_MONTH) + "-" + thisMonth;
        // a whole item only: "5-3" is not found in "15-3:" or "5-12:"
        int k = ("|" + specials).indexOf("|" + targetDate + ":");
        if (k != -1) {
            // Because of the added leading '|', k is exactly where the item starts in specials, so
            // the next ':' belongs to this item. The word then runs to the next '|' or to the end.
            k = specials.indexOf(':', k);
            if (k != -1) {
                int kend = specials.indexOf('|', k);
                if (kend == -1) kend = specials.length();
                return specials.substring(k+1, kend);
            }
        }
        return null;
    }

    /** The words the dictionary's "regional:" header lists, separated by ','; none without it. */
    public static String[] getRegionalList() {
        if (wordIndex != null && wordIndex.headers != null)
            for (String header : wordIndex.headers)
                if (header.startsWith("regional:"))
                    return header.substring(9).trim().split(",");
        return new String[0];
    }

    public static String[] getLanguageList(Context context) {
        return context.getResources().getStringArray(R.array.list_languages);
    }

    public static String[] getOtherLanguageList(Context context) {
        return context.getResources().getStringArray(R.array.list_other_languages);
    }

    /**
     * Returns null when no dictionary is loaded.
     */
    public static char[] getTableChars() {
        return wordIndex == null ? null : wordIndex.extractChars(wordIndex.indexData, false);
    }

    /**
     * Reads up to count entries from first, moving first forward in place, and returns the first
     * read error as a message. With enough entries and no error, count ends at 0 and null is
     * returned. If the index ends first, count stays positive and "ok" is returned, as it also is
     * without a reader.
     */
    public static String fillContent(Context context, PosIdx first, int count) throws IOException {
        if (wordIndex != null) {
            StringBuilder sb = new StringBuilder(128);
            do {
                sb.setLength(0);
                int err = wordIndex.readEntry(first, sb, context.getAssets());
                if (err != 0)
                    return "getContent error: " + err;
            } while (first.moveNext(wordIndex.indexData, false) && --count > 0);
        }
        return count > 0? "ok" : null;
    }

}
