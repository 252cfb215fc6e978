/*
 * Conjugates Italian verbs from a pipe-separated entry whose plain fields are, in order, the stem,
 * the pattern name and the auxiliary, while "key=value" fields override single forms by the keys
 * in formKeys. The pattern selects one row of conjugationTable. conjugate builds all rows through
 * buildTenses, which fills simple tenses with formatForms and compound tenses with
 * formatCompoundForms, while listTenses works out only the tense names in the same order. Both
 * formatters reuse the static rowBuffer, clear it on entry and return a String copy, so each
 * result must be taken before the next formatter call. A pattern ending in "rsi" marks a reflexive
 * verb and is mapped back to its "re" row.
 */
package dictionary.conjugation;

import dictionary.ConjugationRow;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Obtained only through getInstance, since the constructor is private.
 */
public class ItalianConjugator extends Conjugator {

	/**
	 * Person prefixes in the order 1s, 2s, 3s, 1p, 2p, 3p, matching each six-form column of
	 * conjugationTable.
	 */
	private static final String[] subjectPronouns = { "io", "tu", "lui/lei", "noi", "voi", "essi/esse" };

	private static final String[] reflexivePronouns = { "mi", "ti", "si", "ci", "vi", "si" };

	/**
	 * Clitic arrays for the imperative are read with offset 1, so index 0 (null) is never reached;
	 * the other entries line up with tu through essi.
	 */
	private static final String[] emptyClitics = { null, "", "", "", "", "" };

	/**
	 * For reflexive imperatives the 3s and 3p forms get a leading "si", while trailingClitics
	 * suffixes the others: stem "lav" + "a" + "ti" gives "lavati", and "lav" + "iamo" + "ci" gives
	 * "laviamoci".
	 */
	private static final String[] leadingClitics = { null, "", "si", "", "", "si" };

	private static final String[] trailingClitics = { null, "ti", "", "ci", "vi", "" };

	/**
	 * Indexed like formKeys and like a conjugationTable row with its pattern field removed;
	 * position 3, the past participle, is what enables compound tenses.
	 */
	private static final String[] tenseNames = { "Infinito", "Gerundio", "Participio presente", "Participio passato", "Indicativo presente", "Indicativo imperfetto", "Passato remoto", "Futuro", "Condizionale presente", "Congiuntivo presente",
			"Congiuntivo imperfetto", "Imperativo" };

	private static final String[] pastCompoundTenses = { "Passato prossimo", "Trapassato prossimo", "Trapassato remoto" };

	private static final String[] subjunctiveCompoundTenses = { "Congiuntivo passato", "Congiuntivo trapassato" };

	/**
	 * Override keys per tense, one per comma-separated form. A repeated key such as "cong123s"
	 * lets one override fill the first three persons of the Congiuntivo presente, and the
	 * imperative has five keys because it starts at tu.
	 */
	private static final String[][] formKeys = {
			{ "inf" },
			{ "ger" },
			{ "par" },
			{ "pp" },
			{ "pres1s", "pres2s", "pres3s", "pres1p", "pres2p", "pres3p" },
			{ "imperf1s", "imperf2s", "imperf3s", "imperf1p", "imperf2p", "imperf3p" },
			{ "prem1s", "prem2s", "prem3s", "prem1p", "prem2p", "prem3p" },
			{ "fut1s", "fut2s", "fut3s", "fut1p", "fut2p", "fut3p" },
			{ "cond1s", "cond2s", "cond3s", "cond1p", "cond2p", "cond3p" },
			{ "cong123s", "cong123s", "cong123s", "cong1p", "cong2p", "cong3p" },
			{ "congimp12s", "congimp12s", "congimp3s", "congimp1p", "congimp2p", "congimp3p" },
			{ "imp2s", "imp3s", "imp1p", "imp2p", "imp3p" }
	};

	// columns: pattern, infinito, gerundio, participio presente, participio passato,
	// indicativo presente, indicativo imperfetto, passato remoto,
	// futuro, condizionale presente,
	// congiuntivo presente, congiuntivo imperfetto, imperativo
	private static final String[] conjugationTable = {
		"are|are|ando|ante|ato|o,i,a,iamo,ate,ano|avo,avi,ava,avamo,avate,avano|ai,asti,ò,ammo,aste,arono|erò,erai,erà,eremo,erete,eranno|erei,eresti,erebbe,eremmo,ereste,erebbero|i,i,i,iamo,iate,ino|assi,assi,asse,assimo,aste,assero|a,i,iamo,ate,ino",
		"care|are|ando|ante|ato|o,hi,a,hiamo,ate,ano|avo,avi,ava,avamo,avate,avano|ai,asti,ò,ammo,aste,arono|herò,herai,herà,heremo,herete,heranno|herei,heresti,herebbe,heremmo,hereste,herebbero|hi,hi,hi,hiamo,hiate,hino|assi,assi,asse,assimo,aste,assero|a,hi,hiamo,ate,hino",
		"gare|are|ando|ante|ato|o,hi,a,hiamo,ate,ano|avo,avi,ava,avamo,avate,avano|ai,asti,ò,ammo,aste,arono|herò,herai,herà,heremo,herete,heranno|herei,heresti,herebbe,heremmo,hereste,herebbero|hi,hi,hi,hiamo,hiate,hino|assi,assi,asse,assimo,aste,assero|a,hi,hiamo,ate,hino",
		"ciare|iare|iando|iante|iato|io,i,ia,iamo,iate,iano|iavo,iavi,iava,iavamo,iavate,iavano|iai,iasti,iò,iammo,iaste,iarono|erò,erai,erà,eremo,erete,eranno|erei,eresti,erebbe,eremmo,ereste,erebbero|i,i,i,iamo,iate,ino|iassi,iassi,iasse,iassimo,iaste,iassero|ia,i,iamo,iate,ino",
		"giare|iare|iando|iante|iato|io,i,ia,iamo,iate,iano|iavo,iavi,iava,iavamo,iavate,iavano|iai,iasti,iò,iammo,iaste,iarono|erò,erai,erà,eremo,erete,eranno|erei,eresti,erebbe,eremmo,ereste,erebbero|i,i,i,iamo,iate,ino|iassi,iassi,iasse,iassimo,iaste,iassero|ia,i,iamo,iate,ino",
		"iare|are|ando|ante|ato|o,*,a,amo,ate,ano|avo,avi,ava,avamo,avate,avano|ai,asti,ò,ammo,aste,arono|erò,erai,erà,eremo,erete,eranno|erei,eresti,erebbe,eremmo,ereste,erebbero|*,*,*,amo,ate,no|assi,assi,asse,assimo,aste,assero|a,*,amo,ate,no", 
		"ere|ere|endo|ente|uto|o,i,e,iamo,ete,ono|evo,evi,eva,evamo,evate,evano|etti/ei,esti,ette/é,emmo,este,ettero/erono|erò,erai,erà,eremo,erete,eranno|erei,eresti,erebbe,eremmo,ereste,erebbero|a,a,a,iamo,iate,ano|essi,essi,esse,essimo,este,essero|i,a,iamo,ete,ano",
		"gliere|gliere|gliendo|gliente|lto|lgo,gli,glie,gliamo,gliete,lgono|glievo,glievi,glieva,glievamo,glievate,glievano|lsi,gliesti,lse,gliemmo,glieste,lsero|glierò,glierai,glierà,glieremo,glierete,glieranno|glierei,glieresti,glierebbe,glieremmo,gliereste,glierebbero|lga,lga,lga,gliamo,gliate,lgano|gliessi,gliessi,gliesse,gliessimo,glieste,gliessero|gli,lga,gliamo,gliete,lgano",
		"urre|urre|ucendo|ucente|otto|uco,uci,uce,uciamo,ucete,ucono|ucevo,ucevi,uceva,ucevamo,ucevate,ucevano|ussi,ucesti,usse,ucemmo,uceste,ussero|urrò,urrai,urrà,urremo,urrete,urranno|urrei,urresti,urrebbe,urremmo,urreste,urrebbero|uca,uca,uca,uciamo,uciate,ucano|ucessi,ucessi,ucesse,ucessimo,uceste,ucessero|uci,uca,uciamo,ucete,ucano",
		"orre|orre|onendo|onente|osto|ongo,oni,one,oniamo,onete,ongono|onevo,onevi,oneva,onevamo,onevate,onevano|osi,onesti,ose,onemmo,oneste,osero|orrò,orrai,orrà,orremo,orrete,orranno|orrei,orresti,orrebbe,orremmo,orreste,orrebbero|onga,onga,onga,oniamo,oniate,ongano|onessi,onessi,onesse,onessimo,oneste,onessero|oni,onga,oniamo,oniate,ongano",
		"ire|ire|endo|ente|ito|o,i,e,iamo,ite,ono|ivo,ivi,iva,ivamo,ivate,ivano|ii,isti,ì,immo,iste,irono|irò,irai,irà,iremo,irete,iranno|irei,iresti,irebbe,iremmo,ireste,irebbero|a,a,a,iamo,iate,ano|issi,issi,isse,issimo,iste,issero|i,a,iamo,ite,ano", 
		"ire-b|ire|endo|ente|ito|isco,isci,isce,iamo,ite,iscono|ivo,ivi,iva,ivamo,ivate,ivano|ii,isti,ì,immo,iste,irono|irò,irai,irà,iremo,irete,iranno|irei,iresti,irebbe,iremmo,ireste,irebbero|isca,isca,isca,iamo,iate,iscano|issi,issi,isse,issimo,iste,issero|isci,isca,iamo,ite,iscano",
		"fare|fare|facendo|facente|fatto|faccio,fai,fà,facciamo,fate,fanno|facevo,facevi,faceva,facevamo,facevate,facevano|feci,facesti,fece,facemmo,faceste,fecero|farò,farai,farà,faremo,farete,faranno|farei,faresti,farebbe,faremmo,fareste,farebbero|faccia,faccia,faccia,facciamo,facciate,facciano|facessi,facessi,facesse,facessimo,faceste,facessero|fai,faccia,facciamo,fate,facciano" 
		};
	
	/**
	 * Created lazily by getInstance.
	 */
	private static ItalianConjugator instance = null;

	/**
	 * Shared scratch buffer of formatForms and formatCompoundForms; each call resets its length to
	 * zero before writing.
	 */
	private static final StringBuilder rowBuffer = new StringBuilder(64);
	
	/**
	 * Auxiliary templates in the order of pastCompoundTenses. Each "$pp" is replaced by the past
	 * participle in formatCompoundForms, and each string must hold exactly six comma-separated
	 * persons.
	 */
	private final String[] haveIndicativeForms = {
			"ho $pp,hai $pp,ha $pp,abbiamo $pp,avete $pp,hanno $pp", 
			"avevo $pp,avevi $pp,aveva $pp,avevamo $pp,avevate $pp,avevano $pp", 
			"ebbi $pp,avesti $pp,ebbe $pp,avemmo $pp,aveste $pp,ebbero $pp" };

	/**
	 * In the order of subjunctiveCompoundTenses; used when the auxiliary field is anything other
	 * than "essere".
	 */
	private final String[] haveSubjunctiveForms = {
			"abbia $pp,abbia $pp,abbia $pp,abbiamo $pp,abbiate $pp,abbiano $pp", 
			"avessi $pp,avessi $pp,avesse $pp,avessimo $pp,aveste $pp,avessero $pp" };

	/**
	 * Chosen when the auxiliary is "essere", in which case the plural persons receive the plural
	 * participle.
	 */
	private final String[] beIndicativeForms = {
			"sono $pp,sei $pp,è $pp,siamo $pp,siete $pp,sono $pp", 
			"ero $pp,eri $pp,era $pp,eravamo $pp,eravate $pp,erano $pp", 
			"fui $pp,fosti $pp,fu $pp,fummo $pp,foste $pp,furono $pp" };

	private final String[] beSubjunctiveForms = {
			"sia $pp,sia $pp,sia $pp,siamo $pp,siate $pp,siano $pp", 
			"fossi $pp,fossi $pp,fosse $pp,fossimo $pp,foste $pp,fossero $pp" };

	
	private ItalianConjugator() {
		super();
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public synchronized static ItalianConjugator getInstance() {
		if (instance == null) {
			instance = new ItalianConjugator();
		}
		return instance;
	}

	/**
	 * Returns the tense names conjugate would produce for the entry, or null when data is null,
	 * has fewer than two plain fields, names no known pattern or yields no tense.
	 */
	@Override
	public String[] listTenses(String data) {
        List<String> tenseList;
        String[] tenses;
		if (data == null) {
			tenses = null;
		} else {
			String[] parts = data.split("\\|");
			String pattern = "";

			// find and split out the attributes
			TreeMap<String, String> attributes = new TreeMap<String, String>();
			// Fields containing "=" become override attributes. Among the rest only the second,
			// the pattern, is kept, and nParts counts them so that a third field signals an
			// auxiliary.
			int i = 0, nParts = 0;
			while (i < parts.length) {
				if (parts[i].indexOf("=") != -1) {
					int pos = parts[i].indexOf("=");
					attributes.put(parts[i].substring(0, pos).trim(), parts[i].substring(++pos).trim());
				} else {
					String part = parts[i];

					// check if this is the pattern
					if (nParts == 1) {
						pattern = part;
					}

					++nParts;
				}
				++i;
			}

			if (nParts >= 2) {
				tenses = null;

				// are we looking for reflexive verbs?
				if (pattern.endsWith("rsi")) {
					// Turns "arsi" into "ar" + "e" = "are", so a reflexive entry shares the row of
					// its non-reflexive pattern.
					pattern = pattern.substring(0, pattern.length() - 2) + "e";
				}

				// look for matching pattern in verb table
				pattern += "|";
				i = 0;
				while (i < conjugationTable.length) {
					// Appending "|" to the pattern makes this an exact match on the first field:
					// "ire|" finds only the "ire" row, not "ire-b", and "are|" does not match
					// "care".
					if (conjugationTable[i].startsWith(pattern)) {
						// This split keeps the pattern field, so parts[j + 1] is the column for
						// tenseNames[j] and formKeys[j].
						parts = conjugationTable[i].split("\\|");
						tenseList = new ArrayList<>();

						// track whether the verb has a past participle, which
						// enables the compound tenses
						boolean hasPastParticiple = false;
						for (int j = 0; j < parts.length - 1; ++j) {
							int nForms = parts[j + 1].length();
							int k = 0;
							while (k < nForms) {
								// A column counts only if it contains some letter or "*";
								// characters below 'A' such as commas, slashes and hyphens do not
								// list the tense on their own.
								if (parts[j + 1].charAt(k) >= 'A' || parts[j + 1].charAt(k) == '*') {
									int formNum = 0;
									int formPos = 0;
									// Walks the persons through their override keys. The tense is
									// listed as soon as one person has no override or a non-empty
									// one, and it is left out only when every person is overridden
									// with an empty value.
									while (true) {
										formPos = parts[j + 1].indexOf(",", formPos);
										String attrib = attributes.get(formKeys[j][formNum]);
										if (attrib == null) {
											tenseList.add(tenseNames[j]);
											if (j == 3) {
												hasPastParticiple = true;
											}
											break;
										} else if (attrib.length() > 0) {
											tenseList.add(tenseNames[j]);
											if (j == 3) {
												hasPastParticiple = true;
											}
											break;
										} else {
											if (formPos != -1) {
												++formPos;
											} else {
												break;
											}
											++formNum;
										}
									}
									// Only the first qualifying character matters, because the
									// decision above covers the whole column.
									break;
								}
								++k;
							}
							// Compound names are inserted right after Futuro, Condizionale
							// presente and Congiuntivo imperfetto, where buildTenses places them.
							// A ",," (an empty person) in the checked column, or no auxiliary
							// field, suppresses them.
							if (hasPastParticiple && nParts > 2) {

								// add compound tenses for verbs with past
								// participles
								if (j == 7 && parts[5].indexOf(",,") == -1) {

									// passato prossimo, trapassato prossimo,
									// trapassato remoto
									Collections.addAll(tenseList, pastCompoundTenses);
								} else if (j == 10 && parts[10].indexOf(",,") == -1) {

									// congiuntivo passato, congiuntivo
									// trapassato
									Collections.addAll(tenseList, subjunctiveCompoundTenses);
								} else if (j == 8 && parts[5].indexOf(",,") == -1) {

									// condizionale passato
									tenseList.add("Condizionale passato");
								}
							}
						}
						// An empty list gives null rather than an empty array.
						tenses = tenseList.size() > 0 ? tenseList.toArray(new String[tenseList.size()]) : null;
						break;
					}
					++i;
				}
			} else {
				tenses = null;
			}
		}

		return tenses;
	}

	/**
	 * Reports whether the second pipe-separated field of infinitive, taken by position with no
	 * attribute parsing, names a row of conjugationTable after the reflexive mapping.
	 */
	public static boolean hasConjugationPattern(String word, String infinitive) {
		boolean hasConjPattern;
		if (infinitive == null) {
			hasConjPattern = false;
		} else {
			int i = infinitive.indexOf("|");
			if (i != -1) {
				i++;
				int j = infinitive.indexOf("|", i);
				String pattern;
				if (j != -1) {
					pattern = infinitive.substring(i, j);
				} else {
					// With no second "|", the pattern runs to the end of the string, so "lav|are"
					// gives "are".
					pattern = infinitive.substring(i);
				}

				// are we looking for reflexive verbs?
				if (pattern.endsWith("rsi")) {
					pattern = pattern.substring(0, pattern.length() - 2) + "e";
				}

				// look for matching stem in verb table
				pattern += "|";
				hasConjPattern = false;
				for (String aConjugationTable : conjugationTable) {
					if (aConjugationTable.startsWith(pattern)) {
						hasConjPattern = true;
						break;
					}
				}
			} else {
				hasConjPattern = false;
			}
		}

		return hasConjPattern;
	}

    /**
     * Returns the rows for every tense of the entry, or null when data is null, has fewer than two
     * plain fields or names no row of conjugationTable.
     */
    @Override
	public List<ConjugationRow> conjugate(String word, String data, boolean justTense) {
        List<ConjugationRow> tenseList;
		if (data == null) {
			tenseList = null;
		} else {
			String part;
			String[] parts = data.split("\\|");
			String pattern = "";
			String origForm = "";
			String attrib;
			String haveBe = null;

			// find and split out the attributes
			TreeMap<String, String> attributes = new TreeMap<String, String>();
			int i = 0, nParts = 0;
			while (i < parts.length) {
				if (parts[i].indexOf("=") != -1) {
					int pos = parts[i].indexOf("=");
					attributes.put(parts[i].substring(0, pos).trim(), parts[i].substring(++pos).trim());
				} else {
					part = parts[i];

					// check if this is the original stem
					if (nParts == 0) {
						// origForm is the stem that every table ending is appended to. A missing
						// auxiliary leaves haveBe null, which later suppresses all compound
						// tenses.
						origForm = part;
					} else if (nParts == 1) {
						pattern = part;
					} else if (nParts == 2) {
						haveBe = part;
					}

					++nParts;
				}
				++i;
			}

			if (nParts >= 2) {
				tenseList = null;

				// are we looking for reflexive verbs?
				boolean isReflexive = pattern.endsWith("rsi");
				if (isReflexive) {
					pattern = pattern.substring(0, pattern.length() - 2) + "e";
				}

				// look for matching pattern in verb table and then output the
				// verbs
				pattern += "|";
				i = 0;
				while (i < conjugationTable.length) {
					if (conjugationTable[i].startsWith(pattern)) {
						int pos = conjugationTable[i].indexOf("|");
						// Dropping the pattern field aligns parts with tenseNames, so parts[3] is
						// the past participle ending.
						parts = conjugationTable[i].substring(pos + 1).split("\\|");

						// find the past participle
						if ((attrib = attributes.get(formKeys[3][0])) == null) {
							// Without a "pp" override the participle is the stem plus the ending,
							// so "lav" + "ato" = "lavato". Unlike the Participio passato row built
							// in buildTenses, it carries no reflexive "si", and it is the value
							// that formatCompoundForms inserts.
							attrib = origForm + parts[3];
						}

						// get conjugated tenses
						tenseList = buildTenses(parts, word, origForm, haveBe, attrib, attributes, isReflexive, null, justTense);
						break;
					}
					++i;
				}
			} else {
				tenseList = null;
			}
		}

		return tenseList;
	}

    /**
     * Builds rows in display order: infinitive, the three non-finite forms, the four indicative
     * tenses, the past compounds, present and past conditional, the two subjunctives and their
     * compounds, then the imperative. The conjugationTable parameter is one row already split into
     * columns without its pattern field.
     */
    private List<ConjugationRow> buildTenses(String[] conjugationTable, String word, String origForm, String haveBe, String pastParticiple, TreeMap<String, String> attributes, boolean isReflexive, String notes, boolean justTense) {
		List<ConjugationRow> tenseList = new ArrayList<>();
		String[] prefixes = isReflexive ? reflexivePronouns : subjectPronouns;
	    // For a reflexive verb the infinitive loses its final vowel and gains "si", so "lavare"
	    // becomes "lavarsi".
	    String attrib = attributes.get(formKeys[0][0]);
	    if (attrib == null) {
            attrib = origForm + conjugationTable[0];
            if (isReflexive) {
                attrib = attrib.substring(0, attrib.length() - 1) + reflexivePronouns[2];
            }
        }
	    tenseList.add(new ConjugationRow(tenseNames[0], attrib + '\n'));

		int i = 1;
		// Covers Gerundio, participio presente and participio passato. Reflexive forms get "si"
		// appended, so "lavando" becomes "lavandosi", and a form that ends up empty, such as an
		// empty override, is left out.
		while (i < 4) {
			attrib = attributes.get(formKeys[i][0]);
			if (attrib == null) {
				attrib = origForm + conjugationTable[i];
				if (isReflexive) {
					attrib += reflexivePronouns[2];
				}
			}
			if (attrib.length() > 0) {
				tenseList.add(new ConjugationRow(tenseNames[i], attrib + '\n'));
			}
			++i;
		}
		// Covers Indicativo presente, imperfetto, Passato remoto and Futuro; formatForms returns
		// null for a tense with no real form, which drops its row.
		while (i < 8) {
			if ((attrib = formatForms(conjugationTable[i], word, origForm, pastParticiple, attributes, formKeys[i], prefixes, null, 0, justTense, true)) != null) {
				tenseList.add(new ConjugationRow(tenseNames[i], attrib));
			}
			++i;
		}
		// Any auxiliary other than exactly "essere" falls back to the avere templates.
		boolean isEssere = "essere".equals(haveBe);
		if (haveBe != null && pastParticiple != null && pastParticiple.length() > 0) {
			// An empty person (",,") in the Indicativo presente column suppresses the past
			// compound tenses, and also the Condizionale passato below.
			if (conjugationTable[4].indexOf(",,") == -1) {
				for (int j = 0; j < pastCompoundTenses.length; ++j) {
					attrib = formatCompoundForms(isEssere ? beIndicativeForms[j] : haveIndicativeForms[j], origForm, pastParticiple, isEssere, isReflexive, justTense);
					tenseList.add(new ConjugationRow(pastCompoundTenses[j], attrib));
				}
			}
		}
		if ((attrib = formatForms(conjugationTable[8], word, origForm, pastParticiple, attributes, formKeys[8], prefixes, null, 0, justTense, true)) != null) {
			tenseList.add(new ConjugationRow(tenseNames[8], attrib));
		}
		if (haveBe != null && pastParticiple != null && pastParticiple.length() > 0) {
			if (conjugationTable[4].indexOf(",,") == -1) {
				if (!isEssere) {
					attrib = "avrei $pp,avresti $pp,avrebbe $pp,avremmo $pp,avreste $pp,avrebbero $pp";
				} else {
					attrib = "sarei $pp,saresti $pp,sarebbe $pp,saremmo $pp,sareste $pp,sarebbero $pp";
				}
				tenseList.add(new ConjugationRow("Condizionale passato", formatCompoundForms(attrib, origForm, pastParticiple, isEssere, isReflexive, justTense)));
			}
		}
		// Covers Congiuntivo presente and imperfetto; their compounds follow only if the
		// Congiuntivo presente column has no empty person.
		i = 9;
		while (i < 11) {
			if ((attrib = formatForms(conjugationTable[i], word, origForm, pastParticiple, attributes, formKeys[i], prefixes, null, 0, justTense, true)) != null) {
				tenseList.add(new ConjugationRow(tenseNames[i], attrib));
			}
			++i;
		}
		if (haveBe != null && pastParticiple != null && pastParticiple.length() > 0) {
			if (conjugationTable[9].indexOf(",,") == -1) {
				for (int j = 0; j < subjunctiveCompoundTenses.length; ++j) {
					tenseList.add(new ConjugationRow(subjunctiveCompoundTenses[j], formatCompoundForms(isEssere ? beSubjunctiveForms[j] : haveSubjunctiveForms[j], origForm, pastParticiple, isEssere, isReflexive, justTense)));
				}
			}
		}
		// The Imperativo has five forms starting at tu, so offset 1 shifts the clitic index.
		// Non-reflexive verbs get no pronoun, while reflexive ones take clitics from
		// leadingClitics and trailingClitics.
		if ((attrib = formatForms(conjugationTable[11], word, origForm, pastParticiple, attributes, formKeys[11], isReflexive ? leadingClitics : emptyClitics, isReflexive ? trailingClitics : emptyClitics, 1, justTense, true)) != null) {
			tenseList.add(new ConjugationRow(tenseNames[11], attrib));
		}

		return tenseList;
	}

	/**
	 * Formats one tense column as one line per person, each ending in '\n'. An override in
	 * attributes under keys[formNum] replaces the computed form, and a person with no form becomes
	 * "-". With checkEmptiness set, it returns null if only placeholders were written. The result
	 * is a copy of rowBuffer, which later calls overwrite.
	 */
	protected String formatForms(String conjugationTable, String word, String origForm, String pastParticiple, TreeMap<String, String> attributes, String[] keys, String[] prefixes, String[] postfixes, int offset, boolean justTense, boolean checkEmptiness) {
		rowBuffer.setLength(0);
		int blockPos = 0, formNum = 0, formPos = 0;
		do {
			// offset shifts the prefix and postfix index but not the key index, which is always
			// formNum.
			String prefix = prefixes[formNum + offset];
			formPos = conjugationTable.indexOf(",", blockPos);
			String form;
			if (formPos == -1) {
				form = conjugationTable.substring(blockPos);
			} else {
				form = conjugationTable.substring(blockPos, formPos);
			}
			String attrib = attributes.get(keys[formNum]);
			if (attrib == null) {
				// A null prefix prints "-" for the person, whatever the column holds.
				if (prefix != null) {
					// Alternatives separated by "/" each get the stem, and the prefix precedes
					// only the first. For example, "etti/ei" with stem "cred" gives "io credetti /
					// credei", or "credetti|credei" when justTense is set. Postfixes are not added
					// on this path.
					if (form.contains("/")) {
						String[] variants = form.split("/");
						boolean firstVariant = true;
						for (String variant : variants) {
							if (firstVariant) {
								firstVariant = false;
							} else if (justTense) {
								rowBuffer.append("|");
							} else {
								rowBuffer.append(" / ");
							}
							if (!justTense && prefix != null && prefix.length() > 0) {
								rowBuffer.append(prefix).append(" ");
								prefix = null;
							}
							rowBuffer.append(origForm);
							// "*" stands for the bare stem, as in the "iare" row, where stem
							// "studi" alone gives the 2s form.
							if (!variant.equals("*")) {
								rowBuffer.append(variant);
							}
						}
					} else if (form.length() > 0) {
						// The postfix is attached to the ending before the stem is prepended, so
						// the clitic lands at the end of the word.
						if (!justTense && postfixes != null) {
							if (postfixes[formNum + offset] != null) {
								form += postfixes[formNum + offset];
							}
						}
						if (!justTense && prefix != null && prefix.length() > 0) {
							rowBuffer.append(prefix).append(" ");
						}
						rowBuffer.append(origForm);
						if (!form.equals("*")) {
							rowBuffer.append(form);
						}
					} else {
						rowBuffer.append("-");
					}
				} else {
					rowBuffer.append("-");
				}
			} else if (attrib.length() > 0) {
				// An override is written as given, with the prefix but without the stem.
				if (!justTense && prefix != null && prefix.length() > 0) {
					rowBuffer.append(prefix).append(" ");
				}
				rowBuffer.append(attrib);
			} else {
				rowBuffer.append("-");
			}
			rowBuffer.append('\n');
			if (formPos == -1) {
				// Reached after the form with no following comma. "-", spaces and newlines all
				// sort below 'A', so a buffer holding only those means no person had a form.
				// Prefixes are only written next to a form, so they cannot make an empty tense
				// count.
				if (checkEmptiness) {
					int pos = 0;
					while (pos < rowBuffer.length()) {
						if (rowBuffer.charAt(pos) >= 'A') {
							return rowBuffer.toString();
						}
						++pos;
					}
					return null;
				} else {
					return rowBuffer.toString();
				}
			}

			++formNum;
			blockPos = formPos + 1;
		} while (true);
	}

	/**
	 * Expands an auxiliary template of six comma-separated persons, putting the participle in
	 * place of "$pp" and, unless justTense is set, the pronoun in front. The caller must pass a
	 * non-empty participle, since its last character is cut off for the plural.
	 */
	private static String formatCompoundForms(String conjugationTable, String origForm, String pastParticiple, boolean isEssere, boolean isReflexive, boolean justTense) {
		String[] prefixes = isReflexive ? reflexivePronouns : subjectPronouns;
		String attrib;
		int blockPos = 0;
		rowBuffer.setLength(0);
		int formPos = conjugationTable.indexOf(",");
		// The plural swaps the final letter for "i", so "andato" becomes "andati"; it is used only
		// for essere in the noi, voi and essi persons.
		String pastParticiplePlural = pastParticiple.substring(0, pastParticiple.length() - 1) + "i";
		for (int person = 0; person < 6; ++person) {
			if (formPos != -1) {
				attrib = conjugationTable.substring(blockPos, formPos);
				blockPos = formPos + 1;
				formPos = conjugationTable.indexOf(",", blockPos);
			} else {
				attrib = conjugationTable.substring(blockPos);
				blockPos = -1;
			}
			String prefix = prefixes[person];
			if (!justTense && prefix != null) {
				rowBuffer.append(prefix).append(" ");
			}
			// person >= 3 selects the plural persons, 1p through 3p.
			String form = attrib.replace("$pp", isEssere && person >= 3 ? pastParticiplePlural : pastParticiple);
			rowBuffer.append(form).append('\n');
		}

		return rowBuffer.toString();
	}

}
