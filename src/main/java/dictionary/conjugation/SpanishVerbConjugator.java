/*
 * Builds Spanish conjugation tables as lists of ConjugationRow from a verb and a pipe-separated
 * spec string. conjugate splits the spec into a leading modifier, plain stem words and key=value
 * overrides. It then picks one of the comma-separated template tables and writes stem-changed or
 * spelling-changed forms into a TreeMap keyed by personFormKeys. buildTenses emits the rows in a
 * fixed order that listTenses mirrors by name: infinitive, gerund, participle, five indicative
 * tenses, four compound indicative tenses, two subjunctive tenses, two compound subjunctive tenses
 * and, unless the verb is impersonal, the imperative. isRegular is a static test on the same verb
 * names and spec prefixes, and the single instance comes from getInstance.
 */
package dictionary.conjugation;

import dictionary.ConjugationRow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Spanish verb conjugation.
 */
public class SpanishVerbConjugator extends Conjugator {

	/**
	 * Pronouns for non-reflexive verbs: every person is kept, and nothing is prefixed because
	 * formatCompoundForms writes a pronoun only when it is non-empty.
	 */
	private static final String[] noPronouns =
		{ "", "", "", "", "", "" };
	/**
	 * Used when impersonal is "singular": a null slot drops that person from the output, so only
	 * the third person singular (index 2) remains, with no pronoun.
	 */
	private static final String[] noPronounsSingular =
		{ null, null, "", null, null, null };
	/**
	 * Used when impersonal has any value other than "singular": the third person singular and
	 * plural (indexes 2 and 5) are kept and the other four persons are dropped.
	 */
	private static final String[] noPronounsPlural =
		{ null, null, "", null, null, "" };
	/**
	 * Reflexive pronouns in the person order 1s, 2s, 3s, 1p, 2p, 3p, which matches the six
	 * comma-separated forms of every tense template; formatCompoundForms writes one before the
	 * auxiliary, e.g. "me he hablado".
	 */
	private static final String[] reflexivePronouns =
		{ "me", "te", "se", "nos", "os", "se" };
	/**
	 * Reflexive counterpart of noPronounsSingular: only the third person singular survives,
	 * written with "se".
	 */
	private static final String[] reflexivePronounsSingular =
		{ null, null, "se", null, null, null };
	/**
	 * Reflexive counterpart of noPronounsPlural: third person singular and plural survive, each
	 * with "se".
	 */
	private static final String[] reflexivePronounsPlural =
		{ null, null, "se", null, null, "se" };
	/**
	 * Row names for the compound indicative tenses. buildTenses pairs entry i with
	 * compoundIndicativeForms[i], so the two arrays must keep the same length (four).
	 */
	private static final String[] perfectTenseNames =
		{ "Pretérito perfecto", "Pretérito pluscuamperfecto",
			"Futuro perfecto",
			"Conditional perfecto" };

	/**
	 * Row names for the compound subjunctive tenses, paired by index with compoundSubjunctiveForms
	 * (two entries each).
	 */
	private static final String[] perfectSubjunctiveNames =
		{ "Pretérito perfecto subjuntivo",
			"Pretérito pluscuamperfecto subjuntivo" };

	/**
	 * Keys of the override map, one row per slot of the template tables (0 infinitive through 10
	 * imperative) and one key per person. The imperative row has five keys starting at 2s, so
	 * personFormKeys[10][2] is im.1p, not a third person. conjugate stores overrides under these
	 * keys, and buildTenses reads the gerund key and passes each row with the map to formatForms.
	 */
	private static final String[][] personFormKeys =
		{
			{ "inf", "infp" },
			{ "ger", "gerp" },
			{ "par" },
			{ "i.p.1s", "i.p.2s", "i.p.3s", "i.p.1p",
				"i.p.2p", "i.p.3p" },
			{ "i.pi.1s", "i.pi.2s", "i.pi.3s", "i.pi.1p",
				"i.pi.2p", "i.pi.3p" },
			{ "i.pp.1s", "i.pp.2s", "i.pp.3s", "i.pp.1p",
				"i.pp.2p", "i.pp.3p" },
			{ "i.f.1s", "i.f.2s", "i.f.3s", "i.f.1p",
				"i.f.2p", "i.f.3p" },
			{ "i.c.1s", "i.c.2s", "i.c.3s", "i.c.1p",
				"i.c.2p", "i.c.3p" },
			{ "s.p.1s", "s.p.2s", "s.p.3s", "s.p.1p",
				"s.p.2p", "s.p.3p" },
			{ "s.pi.1s", "s.pi.2s", "s.pi.3s", "s.pi.1p",
				"s.pi.2p", "s.pi.3p" },
			{ "im.2s", "im.3s", "im.1p", "im.2p", "im.3p" } };

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static SpanishVerbConjugator instance = null;

	/**
	 * Names of the eleven template slots in index order: 3 to 7 are indicative, 8 and 9
	 * subjunctive and 10 imperative. listTenses and buildTenses insert the perfect tense names
	 * between these groups.
	 */
	private final String[] simpleTenseNames =
		{ "Infinitivo", "Gerundio", "Participio",
			"Presente indicativo",
			"Pretérito imperfecto",
			"Pretérito indefinido",
			"Futuro", "Conditional",
			"Presente subjuntivo",
			"Pretérito imperfecto subjuntivo",
			"Imperativo" };

	/**
	 * Template table for regular -ar verbs: eleven entries by slot, persons separated by commas
	 * and alternatives by slashes. %1$s is the stem, and %2$s, which appears only in the vos
	 * alternatives, is a second stem that stem-changing branches set to the unchanged stem. Slot 2
	 * is empty because buildTenses prints the participle it is given. Example: stem "habl" for
	 * both gives "hablo" and "hablas/hablás".
	 */
	private final String[] regularARForms =
		{
			"%1$sar",
			"%1$sando",
			"",
			"%1$so,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
			"%1$saba,%1$sabas,%1$saba,%1$sábamos,%1$sabais,%1$saban",
			"%1$sé,%1$saste,%1$só,%1$samos,%1$sasteis,%1$saron",
			"%1$sar\u00E9,%1$sar\u00E1s,%1$sar\u00E1,%1$saremos,%1$sar\u00E9is,%1$sar\u00E1n",
			"%1$sar\u00EDa,%1$sar\u00EDas,%1$sar\u00EDa,%1$sar\u00EDamos,%1$sar\u00EDais,%1$sar\u00EDan",
			"%1$se,%1$ses/%2$sés,%1$se,%1$semos,%1$séis,%1$sen",
			"%1$sara/%1$sase,%1$saras/%1$sases,%1$sara/%1$sase,%1$sáramos/%1$sásemos,%1$sarais/%1$saseis,%1$saran/%1$sasen",
			"%1$sa/%2$sá,%1$se,%1$semos,%1$sad,%1$sen" };

	/**
	 * Same layout for -er verbs. The stem excludes the ending because the future and conditional
	 * repeat "er" after it, e.g. "com" gives "comeré" and "comiendo".
	 */
	private final String[] regularERForms =
		{
			"%1$ser",
			"%1$siendo",
			"",
			"%1$so,%1$ses/%2$sés,%1$se,%1$semos,%1$séis,%1$sen",
			"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
			"%1$sí,%1$siste,%1$sió,%1$simos,%1$sisteis,%1$sieron",
			"%1$ser\u00E9,%1$ser\u00E1s,%1$ser\u00E1,%1$seremos,%1$ser\u00E9is,%1$ser\u00E1n",
			"%1$ser\u00EDa,%1$ser\u00EDas,%1$ser\u00EDa,%1$ser\u00EDamos,%1$ser\u00EDais,%1$ser\u00EDan",
			"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
			"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
			"%1$se/%2$sé,%1$sa,%1$samos,%1$sed,%1$san" };

	/**
	 * Same layout for -ir verbs, e.g. stem "viv" gives "vivo", "vives/vivís" and "viviendo".
	 */
	private final String[] regularIRForms =
		{
			"%1$sir",
			"%1$siendo",
			"",
			"%1$so,%1$ses/%2$sís,%1$se,%1$simos,%1$sís,%1$sen",
			"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
			"%1$sí,%1$siste,%1$sió,%1$simos,%1$sisteis,%1$sieron",
			"%1$sir\u00E9,%1$sir\u00E1s,%1$sir\u00E1,%1$siremos,%1$sir\u00E9is,%1$sir\u00E1n",
			"%1$sir\u00EDa,%1$sir\u00EDas,%1$sir\u00EDa,%1$sir\u00EDamos,%1$sir\u00EDais,%1$sir\u00EDan",
			"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
			"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
			"%1$se/%2$sí,%1$sa,%1$samos,%1$sid,%1$san" };

	/**
	 * Table for -ar stems passed without their final c, which turns into qu before e, e.g. stem
	 * "bus" gives "busco", "busqué" and "busque". It is chosen by the ar and stem-changing -ar
	 * branches when a nexo entry is present.
	 */
	private final String[] regularCARForms =
		{
			"%1$scar",
			"%1$scando",
			"",
			"%1$sco,%1$scas/%2$scás,%1$sca,%1$scamos,%1$scáis,%1$scan",
			"%1$scaba,%1$scabas,%1$scaba,%1$scábamos,%1$scabais,%1$scaban",
			"%1$squé,%1$scaste,%1$scó,%1$scamos,%1$scasteis,%1$scaron",
			"%1$scar\u00E9,%1$scar\u00E1s,%1$scar\u00E1,%1$scaremos,%1$scar\u00E9is,"
				+ "%1$scar\u00E1n",
			"%1$scar\u00EDa,%1$scar\u00EDas,%1$scar\u00EDa,%1$scar\u00EDamos,%1$scar\u00EDais,%1$scar\u00EDan",
			"%1$sque,%1$sques/%2$squés,%1$sque,%1$squemos,%1$squéis,%1$squen",
			"%1$scara/%1$scase,%1$scaras/%1$scases,%1$scara/%1$scase,%1$scáramos/%1$scásemos,%1$scarais/%1$scaseis,%1$scaran/%1$scasen",
			"%1$sca/%2$scá,%1$sque,%1$squemos,%1$scad,%1$squen" };

	// Verbs ending in -cer.
	private final String[] zcERForms =
		{
			"%1$scer",
			"%1$sciendo",
			"",
			"%1$szo,%1$sces/%2$scés,%1$sce,%1$scemos,%1$scéis,%1$scen",
			"%1$scía,%1$scías,%1$scía,%1$scíamos,%1$scíais,%1$scían",
			"%1$scí,%1$sciste,%1$sció,%1$scimos,%1$scisteis,%1$scieron",
			"%1$scer\u00E9,%1$scer\u00E1s,%1$scer\u00E1,%1$sceremos,%1$scer\u00E9is,"
				+ "%1$scer\u00E1n",
			"%1$scer\u00EDa,%1$scer\u00EDas,%1$scer\u00EDa,%1$scer\u00EDamos,%1$scer\u00EDais,%1$scer\u00EDan",
			"%1$sza,%1$szas/%2$szás,%1$sza,%1$szamos,%1$száis,%1$szan",
			"%1$sciera/%1$sciese,%1$scieras/%1$scieses,%1$sciera/%1$sciese,%1$sciéramos/%1$sciésemos,%1$scierais/%1$scieseis,%1$scieran/%1$sciesen",
			"%1$sce/%2$scé,%1$sza,%1$szamos,%1$sced,%1$szan" };

	/**
	 * Table for -ir stems passed without their final g, which turns into j before o and a. For
	 * example, stem "diri" gives "dirijo" and "dirija" but "dirigimos". It is chosen by the
	 * -ie-i-ue-u-.ir branch when a nexo entry is present.
	 */
	private final String[] girForms =
		{
			"%1$sgir",
			"%1$sgiendo",
			"",
			"%1$sjo,%1$sges/%2$sgís,%1$sge,%1$sgimos,%1$sgís,%1$sgen",
			"%1$sgía,%1$sgías,%1$sgía,%1$sgíamos,%1$sgíais,%1$sgían",
			"%1$sgí,%1$sgiste,%1$sgió,%1$sgimos,%1$sgisteis,%1$sgieron",
			"%1$sgir\u00E9,%1$sgir\u00E1s,%1$sgir\u00E1,%1$sgiremos,%1$sgir\u00E9is,%1$sgir\u00E1n",
			"%1$sgir\u00EDa,%1$sgir\u00EDas,%1$sgir\u00EDa,%1$sgir\u00EDamos,%1$sgir\u00EDais,%1$sgir\u00EDan",
			"%1$sja,%1$sjas/%2$sjás,%1$sja,%1$sjamos,%1$sjáis,%1$sjan",
			"%1$sgiera/%1$sgiese,%1$sgieras/%1$sgieses,%1$sgiera/%1$sgiese,%1$sgiéramos/%1$sgiésemos,%1$sgierais/%1$sgieseis,%1$sgieran/%1$sgiesen",
			"%1$sge/%2$sgí,%1$sja,%1$sjamos,%1$sgid,%1$sjan" };

	/**
	 * Here %1$s is a prefix placed before the decir forms (empty for decir itself), and the slash
	 * alternatives are the vos forms, e.g. prefix "pre" gives "predigo" and "predices/predecís".
	 */
	private final String[] decirForms =
		{
			"%1$sdecir",
			"%1$sdiciendo",
			"",
			"%1$sdigo,%1$sdices/%1$sdecís,%1$sdice,%1$sdecimos,%1$sdecís,%1$sdicen",
			"%1$sdecía,%1$sdecías,%1$sdecía,%1$sdecíamos,%1$sdecíais,%1$sdecían",
			"%1$sdije,%1$sdijiste,%1$sdijo,%1$sdijimos,%1$sdijisteis,%1$sdijeron",
			"%1$sdir\u00E9,%1$sdir\u00E1s,%1$sdir\u00E1,%1$sdiremos,%1$sdir\u00E9is,%1$sdir\u00E1n",
			"%1$sdir\u00EDa,%1$sdir\u00EDas,%1$sdir\u00EDa,%1$sdir\u00EDamos,%1$sdir\u00EDais,%1$sdir\u00EDan",
			"%1$sdiga,%1$sdigas/%1$sdigás,%1$sdiga,%1$sdigamos,%1$sdigáis,%1$sdigan",
			"%1$sdijera/%1$sdijese,%1$sdijeras/%1$sdijeses,%1$sdijera/%1$sdijese,%1$sdijéramos/%1$sdijésemos,%1$sdijerais/%1$sdijeseis,%1$sdijeran/%1$sdijesen",
			"%1$sdi/%1$sdecí,%1$sdiga,%1$sdigamos,%1$sdecid,%1$sdigan" };

	// estar
	private final String[] estarForms =
		{
			"estar",
			"estando",
			"",
			"estoy,estás/estás,está,estamos,estáis,están",
			"estaba,estabas,estaba,estábamos,estabais,estaban",
			"estuve,estuviste,estuvo,estuvimos,estuvisteis,estuvieron",
			"estar\u00E9,estar\u00E1s,estar\u00E1,estaremos,estar\u00E9is,estar\u00E1n",
			"estar\u00EDa,estar\u00EDas,estar\u00EDa,estar\u00EDamos,estar\u00EDais,estar\u00EDan",
			"esté,estés,esté,estemos,estéis,estén",
			"estuviera/estuviese,estuvieras/estuvieses,estuviera/estuviese,estuviéramos/estuviésemos,estuvierais/estuvieseis,estuvieran/estuviesen",
			"está,esté,estemos,estad,estén" };

	// haber
	private final String[] haberForms =
		{
			"haber",
			"habiendo",
			"",
			"he,has,ha (o hay),hemos,habéis,han",
			"había,habías,había,habíamos,habíais,habían",
			"hube,hubiste,hubo,hubimos,hubisteis,hubieron",
			"habr\u00E9,habr\u00E1s,habr\u00E1,habremos,habr\u00E9is,habr\u00E1n",
			"habr\u00EDa,habr\u00EDas,habr\u00EDa,habr\u00EDamos,habr\u00EDais,habr\u00EDan",
			"haya,hayas/hayás,haya,hayamos,hayáis,hayan",
			"hubiera/hubiese,hubieras/hubieses,hubiera/hubiese,hubiéramos/hubiésemos,hubierais/hubieseis,hubieran/hubiesen",
			"he,haya,hayamos,habed,hayan" };

	// hacer
	private final String[] hacerForms =
		{
			"%1$sacer", "%1$saciendo", "",
			"%1$sago,%1$saces/%1$sacés,%1$sace,%1$sacemos,%1$sacéis,%1$sacen",
			"%1$sacía,%1$sacías,%1$sacía,%1$sacíamos,%1$sacíais,%1$sacían",
			"%1$sice,%1$siciste,%1$sizo,%1$sicimos,%1$sicisteis,%1$sicieron",
			"%1$sar\u00E9,%1$sar\u00E1s,%1$sar\u00E1,%1$saremos,%1$sar\u00E9is,"
				+ "%1$sar\u00E1n",
			"%1$sar\u00EDa,%1$sar\u00EDas,%1$sar\u00EDa,%1$sar\u00EDamos,%1$sar\u00EDais,%1$sar\u00EDan",
			"%1$saga,%1$sagas/%1$sagás,%1$saga,%1$sagamos,%1$sagáis,%1$sagan",
			"%1$siciera/%1$siciese,%1$sicieras/%1$sicieses,%1$siciera/%1$siciese,%1$siciéramos/%1$siciésemos,%1$sicierais/%1$sicieseis,%1$sicieran/%1$siciesen",
			"%1$saz/%1$sacé,%1$saga,%1$sagamos,%1$saced,%1$sagan" };

	// ir
	private final String[] irForms =
		{
			"ir",
			"yendo",
			"",
			"voy,vas,va,vamos,vais,van",
			"iba,ibas,iba,íbamos,ibais,iban",
			"fui,fuiste,fue,fuimos,fuisteis,fueron",
			"ir\u00E9,ir\u00E1s,ir\u00E1,iremos,ir\u00E9is,ir\u00E1n",
			"ir\u00EDa,ir\u00EDas,ir\u00EDa,ir\u00EDamos,ir\u00EDais,ir\u00EDan",
			"vaya,vayas/vayás,vaya,vayamos,vayáis,vayan",
			"fuera/fuese,fueras/fueses,fuera/fuese,fuéramos/fuésemos,fuerais/fueseis,fueran/fuesen",
			"ve/andá,vaya,vayamos,id,vayan" };

	// poder
	private final String[] poderForms =
		{
			"poder",
			"pudiendo",
			"",
			"puedo,puedes/podés,puede,podemos,podéis,pueden",
			"podía,podías,podía,podíamos,podíais,podían",
			"pude,pudiste,pudo,pudimos,pudisteis,pudieron",
			"podr\u00E9,podr\u00E1s,podr\u00E1,podremos,podr\u00E9is,podr\u00E1n",
			"podr\u00EDa,podr\u00EDas,podr\u00EDa,podr\u00EDamos,podr\u00EDais,podr\u00EDan",
			"pueda,puedas/podás,pueda,podamos,podáis,puedan",
			"pudiera/pudiese,pudieras/pudieses,pudiera/pudiese,pudiéramos/pudiésemos,pudierais/pudieseis,pudieran/pudiesen",
			"puede/podé,pueda,podamos,poded,puedan" };

	// poner
	private final String[] ponerForms =
		{
			"%1$sponer",
			"%1$sponiendo",
			"",
			"%1$spongo,%1$spones/%1$sponés,%1$spone,%1$sponemos,%1$sponéis,%1$sponen",
			"%1$sponía,%1$sponías,%1$sponía,%1$sponíamos,%1$sponíais,%1$sponían",
			"%1$spuse,%1$spusiste,%1$spuso,%1$spusimos,%1$spusisteis,%1$spusieron",
			"%1$spondr\u00E9,%1$spondr\u00E1s,%1$spondr\u00E1,%1$spondremos,%1$spondr\u00E9is,%1$spondr\u00E1n",
			"%1$spondr\u00EDa,%1$spondr\u00EDas,%1$spondr\u00EDa,%1$spondr\u00EDamos,%1$spondr\u00EDais,%1$spondr\u00EDan",
			"%1$sponga,%1$spongas/%1$spongás,%1$sponga,%1$spongamos,%1$spongáis,%1$spongan",
			"%1$spusiera/%1$spusiese,%1$spusieras/%1$spusieses,%1$spusiera/%1$spusiese,%1$spusiéramos/%1$spusiésemos,%1$spusierais/%1$spusieseis,%1$spusieran/%1$spusiesen",
			"%1$spon/%1$sponé,%1$sponga,%1$spongamos,%1$sponed,%1$spongan" };

	// querer
	private final String[] quererForms =
		{
			"querer",
			"queriendo",
			"",
			"quiero,quieres/querés,quiere,queremos,queréis,quieren",
			"quería,querías,quería,queríamos,queríais,querían",
			"quise,quisiste,quiso,quisimos,quisisteis,quisieron",
			"querr\u00E9,querr\u00E1s,querr\u00E1,querremos,querr\u00E9is,querr\u00E1n",
			"querr\u00EDa,querr\u00EDas,querr\u00EDa,querr\u00EDamos,querr\u00EDais,querr\u00EDan",
			"quiera,quieras/querás,quiera,queramos,queráis,quieran",
			"quisiera/quisiese,quisieras/quisieses,quisiera/quisiese,quisiéramos/quisiésemos,quisierais/quisieseis,quisieran/quisiesen",
			"quiere/queré,quiera,queramos,quered,quieran" };

	// saber
	private final String[] saberForms =
		{
			"saber",
			"sabiendo",
			"",
			"sé,sabes/sabés,sabe,sabemos,sabéis,saben",
			"sabía,sabías,sabía,sabíamos,sabíais,sabían",
			"supe,supiste,supo,supimos,supisteis,supieron",
			"sabr\u00E9,sabr\u00E1s,sabr\u00E1,sabremos,sabr\u00E9is,sabr\u00E1n",
			"sabr\u00EDa,sabr\u00EDas,sabr\u00EDa,sabr\u00EDamos,sabr\u00EDais,sabr\u00EDan",
			"sepa,sepas/sepás,sepa,sepamos,sepáis,sepan",
			"supiera/supiese,supieras/supieses,supiera/supiese,supiéramos/supiésemos,supierais/supieseis,supieran/supiesen",
			"sabe/sabé,sepa,sepamos,sabed,sepan" };

	// salir
	private final String[] salirForms =
		{
			"%1$ssalir",
			"%1$ssaliendo",
			"",
			"%1$ssalgo,%1$ssales/%1$ssalís,%1$ssale,%1$ssalimos,%1$ssalís,%1$ssalen",
			"%1$ssalía,%1$ssalías,%1$ssalía,%1$ssalíamos,%1$ssalíais,%1$ssalían",
			"%1$ssalí,%1$ssaliste,%1$ssalió,%1$ssalimos,%1$ssalisteis,%1$ssalieron",
			"%1$ssaldr\u00E9,%1$ssaldr\u00E1s,%1$ssaldr\u00E1,%1$ssaldremos,%1$ssaldr\u00E9is,%1$ssaldr\u00E1n",
			"%1$ssaldr\u00EDa,%1$ssaldr\u00EDas,%1$ssaldr\u00EDa,%1$ssaldr\u00EDamos,%1$ssaldr\u00EDais,%1$ssaldr\u00EDan",
			"%1$ssalga,%1$ssalgas/%1$ssalgás,%1$ssalga,%1$ssalgamos,%1$ssalgáis,%1$ssalgan",
			"%1$ssaliera/%1$ssaliese,%1$ssalieras/%1$ssalieses,%1$ssaliera/%1$ssaliese,%1$ssaliéramos/%1$ssaliésemos,%1$ssalierais/%1$ssalieseis,%1$ssalieran/%1$ssaliesen",
			"%1$ssal/%1$ssalí,%1$ssalga,%1$ssalgamos,%1$ssalid,%1$ssalgan" };

	// seguir
	private final String[] seguirForms =
		{
			"%1$sseguir",
			"%1$ssiguiendo",
			"",
			"%1$ssigo,%1$ssigues/%1$sseguís,%1$ssigue,"
				+ "%1$sseguimos,%1$sseguís,%1$ssiguen",
			"%1$sseguía,%1$sseguías,%1$sseguía,%1$sseguíamos,%1$sseguíais,"
				+ "%1$sseguían",
			"%1$sseguí,%1$sseguiste,%1$ssiguió,%1$sseguimos,%1$sseguisteis,"
				+ "%1$ssiguieron",
			"%1$sseguir\u00E9,%1$sseguir\u00E1s,%1$sseguir\u00E1,%1$sseguiremos,"
				+ "%1$sseguir\u00E9is,%1$sseguir\u00E1n",
			"%1$sseguir\u00EDa,%1$sseguir\u00EDas,%1$sseguir\u00EDa,%1$sseguir\u00EDamos,"
				+ "%1$sseguir\u00EDais,%1$sseguir\u00EDan",
			"%1$ssiga,%1$ssigas/%1$ssigás,%1$ssiga,%1$ssigamos,%1$ssigáis,%1$ssigan",
			"%1$ssiguiera/%1$ssiguiese,%1$ssiguieras/%1$ssiguieses,%1$ssiguiera/%1$ssiguiese,"
				+ "%1$ssiguiéramos/%1$ssiguiésemos,%1$ssiguierais/%1$ssiguieseis,"
			+ "%1$ssiguieran/%1$ssiguiesen",
			"%1$ssigue/%1$sseguí,%1$ssiga,%1$ssigamos,%1$sseguid,%1$ssigan" };

	// ser
	private final String[] serForms =
		{
			"ser",
			"siendo",
			"",
			"soy,eres/sos,es,somos,sois,son",
			"era,eras,era,éramos,erais,eran",
			"fui,fuiste,fue,fuimos,fuisteis,fueron",
			"ser\u00E9,ser\u00E1s,ser\u00E1,seremos,ser\u00E9is,ser\u00E1n",
			"ser\u00EDa,ser\u00EDas,ser\u00EDa,ser\u00EDamos,ser\u00EDais,ser\u00EDan",
			"sea,seas/seás,sea,seamos,seáis,sean",
			"fuera/fuese,fueras/fueses,fuera/fuese,fuéramos/fuésemos,fuerais/fueseis,fueran/fuesen",
			"sé,sea,seamos,sed,sean" };

	// tener
	private final String[] tenerForms =
		{
			"%1$stener",
			"%1$steniendo",
			"",
			"%1$stengo,%1$stienes/%1$stenés,%1$stiene,%1$stenemos,%1$stenéis,%1$stienen",
			"%1$sten\u00EDa,%1$sten\u00EDas,%1$sten\u00EDa,%1$sten\u00EDamos,%1$sten\u00EDais,%1$sten\u00EDan",
			"%1$stuve,%1$stuviste,%1$stuvo,%1$stuvimos,%1$stuvisteis,%1$stuvieron",
			"%1$stendr\u00E9,%1$stendr\u00E1s,%1$stendr\u00E1,%1$stendremos,%1$stendr\u00E9is,%1$stendr\u00E1n",
			"%1$stendr\u00EDa,%1$stendr\u00EDas,%1$stendr\u00EDa,%1$stendr\u00EDamos,%1$stendr\u00EDais,%1$stendr\u00EDan",
			"%1$stenga,%1$stengas/%1$stengás,%1$stenga,%1$stengamos,%1$stengáis,%1$stengan",
			"%1$stuviera/%1$stuviese,%1$stuvieras/%1$stuvieses,%1$stuviera/%1$stuviese,%1$stuviéramos/%1$stuviésemos,%1$stuvierais/%1$stuvieseis,%1$stuvieran/%1$stuviesen",
			"%1$sten/%1$stené,%1$stenga,%1$stengamos,%1$stened,%1$stengan" };

	// traer
	private final String[] traerForms =
		{
			"%1$straer",
			"%1$strayendo",
			"",
			"%1$straigo,%1$straes/%1$straés,%1$strae,%1$straemos,%1$straéis,%1$straen",
			"%1$straía,%1$straías,%1$straía,%1$straíamos,%1$straíais,%1$straían",
			"%1$straje,%1$strajiste,%1$strajo,%1$strajimos,%1$strajisteis,%1$strajeron",
			"%1$straer\u00E9,%1$straer\u00E1s,%1$straer\u00E1,%1$straeremos,%1$straer\u00E9is,%1$straer\u00E1n",
			"%1$straer\u00EDa,%1$straer\u00EDas,%1$straer\u00EDa,%1$straer\u00EDamos,%1$straer\u00EDais,%1$straer\u00EDan",
			"%1$straiga,%1$straigas/%1$straigás,%1$straiga,%1$straigamos,%1$straigáis,%1$straigan",
			"%1$strajera/%1$strajese,%1$strajeras/%1$strajeses,%1$strajera/%1$strajese,%1$strajéramos/%1$strajésemos,%1$strajerais/%1$strajeseis,%1$strajeran/%1$strajesen",
			"%1$strae/%1$straé,%1$straiga,%1$straigamos,%1$straed,%1$straigan" };

	// valer
	private final String[] valerForms =
		{
			"%1$svaler",
			"%1$svaliendo",
			"",
			"%1$svalgo,%1$svales/%1$svalés,%1$svale,%1$svalemos,%1$svaléis,%1$svalen",
			"%1$sval\u00EDa,%1$sval\u00EDas,%1$sval\u00EDa,%1$sval\u00EDamos,%1$sval\u00EDais,%1$sval\u00EDan",
			"%1$sval\u00ED,%1$svaliste,%1$svali\u00F3,%1$svalimos,%1$svalisteis,%1$svalieron",
			"%1$svaldr\u00E9,%1$svaldr\u00E1s,%1$svaldr\u00E1,%1$svaldremos,%1$svaldr\u00E9is,"
				+ "%1$svaldr\u00E1n",
			"%1$svaldr\u00EDa,%1$svaldr\u00EDas,%1$svaldr\u00EDa,%1$svaldr\u00EDamos,"
				+ "%1$svaldr\u00EDais,%1$svaldr\u00EDan",
			"%1$svalga,%1$svalgas/%1$svalgás,%1$svalga,%1$svalgamos,%1$svalgáis,%1$svalgan",
			"%1$svaliera/%1$svaliese,%1$svalieras/%1$svalieses,%1$svaliera/%1$svaliese,%1$svaliéramos/%1$svaliésemos,%1$svalierais/%1$svalieseis,%1$svalieran/%1$svaliesen",
			"%1$svale/%1$svalé,%1$svalga,%1$svalgamos,%1$svaled,%1$svalgan" };

	// venir
	private final String[] venirForms =
		{
			"%1$svenir",
			"%1$sviniendo",
			"",
			"%1$svengo,%1$svienes/%1$svenís,%1$sviene,%1$svenimos,%1$svenís,%1$svienen",
			"%1$svenía,%1$svenías,%1$svenía,%1$sveníamos,%1$sveníais,%1$svenían",
			"%1$svine,%1$sviniste,%1$svino,%1$svinimos,%1$svinisteis,%1$svinieron",
			"%1$svendr\u00E9,%1$svendr\u00E1s,%1$svendr\u00E1,%1$svendremos,%1$svendr\u00E9is,"
				+ "%1$svendr\u00E1n",
			"%1$svendr\u00EDa,%1$svendr\u00EDas,%1$svendr\u00EDa,%1$svendr\u00EDamos,"
				+ "%1$svendr\u00EDais,%1$svendr\u00EDan",
			"%1$svenga,%1$svengas/%1$svengás,%1$svenga,%1$svengamos,%1$svengáis,%1$svengan",
			"%1$sviniera/%1$sviniese,%1$svinieras/%1$svinieses,%1$sviniera/%1$sviniese,%1$sviniéramos/%1$sviniésemos,%1$svinierais/%1$svinieseis,%1$svinieran/%1$sviniesen",
			"%1$sven/%1$svení,%1$svenga,%1$svengamos,%1$svenid,%1$svengan" };

	// -ver
	private final String[] verForms =
		{
			"%1$ser",
			"%1$siendo",
			"",
			"%1$seo,%1$ses,%1$se,%1$semos,%1$seis,%1$sen",
			"%1$seía,%1$seías,%1$seía,%1$seíamos,%1$seíais,%1$seían",
			"%1$si,%1$siste,%1$sio,%1$simos,%1$sisteis,%1$sieron",
			"%1$ser\u00E9,%1$ser\u00E1s,%1$ser\u00E1,%1$seremos,%1$ser\u00E9is,%1$ser\u00E1n",
			"%1$ser\u00EDa,%1$ser\u00EDas,%1$ser\u00EDa,%1$ser\u00EDamos,%1$ser\u00EDais,%1$ser\u00EDan",
			"%1$sea,%1$seas/%1$seás,%1$sea,%1$seamos,%1$seáis,%1$sean",
			"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
			"%1$se,%1$sea,%1$seamos,%1$sed,%1$sean" };

	// yacer
	private final String[] yacerForms =
		{
			"yacer",
			"yaciendo",
			"",
			"yazco/yazgo/yago,yaces/yacés,yace,yacemos,yacéis,yacen",
			"yacía,yacías,yacía,yacíamos,yacíais,yacían",
			"yací,yaciste,yació,yacimos,yacisteis,yacieron",
			"yacer\u00E9,yacer\u00E1s,yacer\u00E1,yaceremos,yacer\u00E9is,yacer\u00E1n",
			"yacer\u00EDa,yacer\u00EDas,yacer\u00EDa,yacer\u00EDamos,yacer\u00EDais,yacer\u00EDan",
			"yazca/yazga/yaga,yazcas/yazgas/yagas/yazcás/yazgás/yagás,yazca/yazga/yaga,yazcamos/yazgamos/yagamos,yazcáis/yazgáis/yagáis,yazcan/yazgan/yagan",
			"yaciera/yaciese,yacieras/yacieses,yaciera/yaciese,yaciéramos/yaciésemos,yacierais/yacieseis,yacieran/yaciesen",
			"yace/yaz/yacé,yazca/yazga/yaga,yazcamos/yazgamos/yagamos,yaced,yazcan/yazgan/yagan" };

	// Compound indicative tenses.
	private final String[] compoundIndicativeForms =
		{
			"he $pp,has $pp,ha $pp,hemos $pp,habéis $pp,han $pp",
			"había $pp,habías $pp,había $pp,habíamos $pp,habíais $pp,habían $pp",
			"habré $pp,habrás $pp,habrá $pp,habremos $pp,habréis $pp,habrán $pp",
			"habría $pp,habrías $pp,habría $pp,habríamos $pp,habríais $pp,habrían $pp" };

	// Compound subjunctive tenses.
	private final String[] compoundSubjunctiveForms =
		{
			"haya $pp,hayas $pp/hayás $pp,haya $pp,hayamos $pp,hayáis $pp,hayan $pp",
			"hubiera $pp/hubiese $pp,hubieras $pp/hubieses $pp,hubiera $pp/hubiese $pp,hubiéramos $pp/hubiésemos $pp,hubierais $pp/hubieseis $pp,hubieran $pp/hubiesen $pp" };

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private SpanishVerbConjugator()
	{
	}

	/**
	 * Returns the sole instance of this class.
	 * @return the sole instance
	 */
	public static synchronized SpanishVerbConjugator getInstance()
	{
		// The instance is built on the first call, and synchronization keeps concurrent first
		// calls from building two.
		if (instance == null) {
			instance = new SpanishVerbConjugator();
		}

		// Every later call returns the same object, so the instance holds no per-verb state.
		return instance;
	}

	/**
	 * Returns row names in the order buildTenses emits rows: slots 0–7 (infinitive through
	 * conditional), the four compound indicative names, subjunctive slots 8 and 9, the two
	 * compound subjunctive names and, unless spec contains "impersonal=", the imperative. That
	 * gives 16 names, or 15 for an impersonal spec. spec must not be null, because contains is
	 * called on it.
	 */
	@Override
	public String[] listTenses(String spec)
	{
		List<String> list = new ArrayList<>();
		// Non-compound tenses before compound tenses.
		list.addAll(Arrays.asList(simpleTenseNames).subList(0, 8));
		Collections.addAll(list, perfectTenseNames);
		// subList(8, 10) takes slots 8 and 9, the present and imperfect subjunctive.
		list.addAll(Arrays.asList(simpleTenseNames).subList(8, 10));
		Collections.addAll(list, perfectSubjunctiveNames);
		// Matches buildTenses, which leaves out the imperative row whenever an impersonal value
		// was parsed from the spec.
		if (!spec.contains("impersonal=")) {
			list.add(simpleTenseNames[10]);
		}

		return list.size() > 0 ?
			list.toArray(new String[list.size()]) : null;
	}

	/**
	 * Tests the verb and spec against the cases conjugate has a branch for. The nine fixed
	 * irregular verbs answer true even with a null spec; otherwise a null spec answers false.
	 * Tests run in order and the first match decides. A spec starting with "ar|" or a stem-change
	 * prefix is therefore true even if it contains "nexo", "er|" or "car|" with "nexo" is false,
	 * and any spec containing "imppron" is false unless it starts with an irregular verb name.
	 */
	public static boolean isRegular(String verb, String spec)
	{
		boolean isRegular;

		if (verb.equals("andar")
			|| verb.equals("estar")
			|| verb.equals("haber")
			|| verb.equals("ir")
			|| verb.equals("poder")
			|| verb.equals("querer")
			|| verb.equals("saber")
			|| verb.equals("ser")
			|| verb.equals("yacer"))
		{
			isRegular = true;
		}
		else if (spec == null)
		{
			isRegular = false;
		}
		else if (spec.startsWith("decir")
			|| spec.startsWith("hacer")
			|| spec.startsWith("poner")
			|| spec.startsWith("salir")
			|| spec.startsWith("seguir")
			|| spec.startsWith("tener")
			|| spec.startsWith("traer")
			|| spec.startsWith("valer")
			|| spec.startsWith("venir")
			|| spec.startsWith("ver"))
		{
			isRegular = true;
		}
		else if (spec.contains("imppron"))
		{
			isRegular = false;
		}
		else if (spec.startsWith("-ie-ue-.er")
			|| spec.startsWith("-ie-i-ue-u-.ir")
			|| spec.startsWith("-ie-ue-.ar") || spec.startsWith("ar|"))
		{
			isRegular = true;
		}
		else if (spec.contains("nexo"))
		{
			isRegular = false;
		}
		else if (spec.startsWith("2.ar|") || spec.startsWith("car|")
			|| spec.startsWith("zar|") || spec.startsWith("gar|")
			|| spec.startsWith("cer|") || spec.startsWith("cir|")
			|| spec.startsWith("arse|")
			|| spec.startsWith("zc.cer|")
			|| spec.startsWith("er|")
			|| spec.startsWith("ir|"))
		{
			isRegular = true;
		}
		else
		{
			isRegular = false;
		}

		return isRegular;
	}

	/**
	 * Returns null when spec is null. Otherwise the spec is split on "|" twice: once to collect
	 * every key=value entry into the override map, and once, in the general branch, into modifier,
	 * plain words and the part, part2 and nexo entries. Nine verbs are matched by their infinitive
	 * before the spec is read; the rest are dispatched by irregular spec prefixes, then by exact
	 * modifier. An unknown modifier throws IllegalArgumentException, and stem-change modifiers
	 * throw IndexOutOfBoundsException when too few plain words are given.
	 */
	@Override
	public List<ConjugationRow> conjugate(String verb, String spec,
		boolean imppron)
	{
		List<ConjugationRow> list;

		if (spec == null)
		{
			list = null;
		}
		else
		{
			// First pass: each key=value entry goes into the map that buildTenses and formatForms
			// later receive. The leading modifier and plain words have no "=" and are skipped.
			String[] entries = spec.split("\\|");
			// Stays null unless the spec has an impersonal= entry. buildTenses uses it to pick the
			// pronoun array and to leave out the imperative.
			String impersonal = null;
			// Shared with the branches below, which add their own entries, and with buildTenses,
			// which adds more, so later puts replace spec values under the same key.
			TreeMap<String, String> map = new TreeMap<>();
			for (int i = 0; i < entries.length; i++)
			{
				int p = entries[i].indexOf("=");
				if (p != -1)	// must be -1 for flags
				{
					String key = entries[i].substring(0, p).trim();
					String value = entries[i].substring(p + 1).trim();
					// Each <...> tag is deleted by the shortest match and then square brackets are
					// dropped, e.g. "a<b>x</b>[y]" becomes "axy".
					if (value.contains("<"))
					{
						value = value.replaceAll("<.+?>", "");
						value = value.replace("[", "");
						value = value.replace("]", "");
					}

					// notas entries never reach the map, while impersonal is both stored and
					// remembered in its own variable.
					if (!key.equals("notas"))
					{
						map.put(key, value);
					}

					if (key.equals("impersonal"))
					{
						impersonal = value;
					}
				}
			}

			// A plain substring test, so "pronominal" anywhere in the spec, in a key or a value,
			// makes the conjugation reflexive.
			boolean pronominal = spec.contains("pronominal");
			// andar uses the regular -ar table with stem "and" but overrides the preterite (slot
			// 5) and imperfect subjunctive (slot 9) with six anduv- forms each. These puts replace
			// any spec override under the same keys.
			if (verb.equals("andar"))
			{
				String simpleArray =
					"anduve,anduviste,anduvo,anduvimos,anduvisteis,anduvieron";
				String[] simpleForms = splitList(simpleArray, ',');
				for (int i = 0; i < 6; i++)
				{
					map.put(personFormKeys[5][i], simpleForms[i]);
				}

				String subjunctiveArray =
					"anduviera/anduviese,anduvieras/anduvieses,anduviera/anduviese,anduviéramos/anduviésemos,anduvierais/anduvieseis,anduvieran/anduviesen";
				String[] subjunctiveForms = splitList(subjunctiveArray, ',');
				for (int i = 0; i < 6; i++)
				{
					map.put(personFormKeys[9][i], subjunctiveForms[i]);
				}

				list = buildTenses(regularARForms, verb, "and",
					"andado", map,
					pronominal, impersonal, imppron);
			}
			else if (verb.equals("estar"))
			{
				// The fixed irregular tables hold whole words, so the base is empty and the map is
				// null; key=value entries in the spec have no effect on these verbs.
				list = buildTenses(estarForms, verb, "", "estado",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("haber"))
			{
				list = buildTenses(haberForms, verb, "", "habido",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("ir"))
			{
				list = buildTenses(irForms, verb, "", "ido",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("poder"))
			{
				list = buildTenses(poderForms, verb, "", "podido",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("querer"))
			{
				list = buildTenses(quererForms, verb, "", "querido",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("saber"))
			{
				list = buildTenses(saberForms, verb, "", "sabido",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("ser"))
			{
				list = buildTenses(serForms, verb, "", "sido",
					null, pronominal, impersonal, imppron);
			}
			else if (verb.equals("yacer"))
			{
				list = buildTenses(yacerForms, verb, "", "yacido",
					null, pronominal, impersonal, imppron);
			}
			else
			{
				// General branch: the first entry is the modifier, entries without "=" become stem
				// words in order, and part=, part2= and nexo= are picked out. Whichever of part or
				// part2 comes later wins. Scanning stops at notas=, so entries after it add no
				// words or participle here, although the first pass still put their key=value
				// pairs in the map.
				String[] entries2 = spec.split("\\|");
				String modifier = entries2[0];
				String part = null;
				ArrayList<String> words = new ArrayList<>();
				String nexo = null;
				for (int i = 1; i < entries2.length; i++)
				{
					if (!entries2[i].contains("="))
					{
						words.add(entries2[i]);
					}

					if (entries2[i].startsWith("part="))
					{
						part = entries2[i].substring(5);
					}
					if (entries2[i].startsWith("part2="))
					{
						part = entries2[i].substring(6);
					}
					if (entries2[i].startsWith("nexo="))
					{
						nexo = entries2[i].substring(5);
					}

					if (entries2[i].startsWith("notas="))
					{
						break;
					}
				}

				// The first plain word is the stem. With no words the stem is empty, which still
				// suits tables that spell the whole verb after %1$s, such as decir.
				String base;
				if (words.size() > 0)
				{
					base = words.get(0);
				}
				else
				{
					base = "";
				}

				// Irregular tables are matched by startsWith on the whole spec before the modifier
				// switch and in this order. For example, "hacer|desh" gives stem "desh", "deshago"
				// and the default participle "deshecho".
				if (spec.startsWith("hacer"))
				{
					if (part == null)
					{
						part = base + "echo";
					}

					list = buildTenses(hacerForms, verb, base, part,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("decir"))
				{
					String participle = part == null ? base + "dicho" : part;

					// True for any spec with a pipe, i.e. whenever words or entries follow
					// "decir". The tú imperative (im.2s) then becomes stem + "dice" instead of the
					// "%1$sdi/%1$sdecí" template, e.g. "predice" for stem "pre", replacing any
					// im.2s from the map.
					boolean irregularImperativeSubformDefined = spec.contains("|");
					if (irregularImperativeSubformDefined)
					{
						map.put(personFormKeys[10][0],
							base + "dice");
					}

					list = buildTenses(decirForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("poner"))
				{
					String participle = part == null ? base + "puesto" : part;
					list = buildTenses(ponerForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("salir"))
				{
					String participle = part == null ? base + "salido" : part;
					list = buildTenses(salirForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("seguir"))
				{
					String participle = part == null ? base + "seguido" : part;
					list = buildTenses(seguirForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("tener"))
				{
					String participle = part == null ? base + "tenido" : part;
					list = buildTenses(tenerForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("traer"))
				{
					// The default participle is stem + "traído", e.g. "atraído" for stem "a".
					String participle =
						part == null ? base + "tra\u00EDdo" : part;
					list = buildTenses(traerForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("valer"))
				{
					String participle = part == null ? base + "valido" : part;
					list = buildTenses(valerForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("venir"))
				{
					String participle = part == null ? base + "venido" : part;
					list = buildTenses(venirForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else if (spec.startsWith("ver"))
				{
					// verForms carries only "er" after %1$s, so the stem includes the v, e.g.
					// "prev" gives "prever", "preveo" and the default participle "previsto".
					String participle = part == null ? base + "isto" : part;
					list = buildTenses(verForms, verb, base, participle,
						map, pronominal, impersonal, imppron);
				}
				else
				{
					String[] forms;
					String thirdPersonArray;
					String[] thirdPersonForms;
					String imperativeArray;
					String[] imperativeForms;
					String imperativePronominalForms;

					// For plain -ar verbs, a nexo entry of any value switches to the table whose
					// stem omits the final c, with the default participle stem + "cado".
					if (modifier.equals("ar"))
					{
						if (nexo != null)
						{
							forms = regularCARForms;
							if (part == null)
							{
								part = base + "cado";
							}
						}
						else
						{
							forms = regularARForms;
							if (part == null)
							{
								part = base + "ado";
							}
						}

						list = buildTenses(forms, verb, base, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("arse"))
					{
						if (part == null)
						{
							part = base + "ado";
						}

						list = buildTenses(regularARForms, verb, base, part,
							null, true, impersonal, imppron);
					}
					else if (modifier.equals("er"))
					{
						if (part == null)
						{
							part = base + "ido";
						}

						list = buildTenses(regularERForms, verb, base, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("ir"))
					{
						if (part == null)
						{
							part = base + "ido";
						}

						list = buildTenses(regularIRForms, verb, base, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("-ie-ue-.er"))
					{
						String ist;
						String rae;
						if (nexo != null)
						{
							forms = zcERForms;
							if (part == null)
							{
								part = base + "cido";
							}
						}
						else
						{
							forms = regularERForms;
							if (part == null)
							{
								part = base + "ido";
							}
						}

						ist = words.get(1);
						rae = base;

						thirdPersonArray = forms[3];
						thirdPersonForms = splitList(thirdPersonArray, ',');
						map.put(personFormKeys[3][0],
							String.format(thirdPersonForms[0], ist, rae));
						map.put(personFormKeys[3][1],
							String.format(thirdPersonForms[1], ist, rae));
						map.put(personFormKeys[3][2],
							String.format(thirdPersonForms[2], ist, rae));
						map.put(personFormKeys[3][5],
							String.format(thirdPersonForms[5], ist, rae));

						imperativeArray = forms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], ist, rae));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], ist, rae));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], ist, rae));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], ist, rae));

						// An optional third word replaces the changed stem for the imperative
						// overrides only.
						if (words.size() > 2)
						{
							ist = words.get(2);
						}

						// Imperative slots 0, 1 and 4 are 2s, 3s and 3p, because the imperative
						// row starts at 2s; 1p and 2p stay regular.
						imperativePronominalForms = forms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][0],
							String.format(imperativeForms[0], ist, rae));
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], ist, rae));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], ist, rae));

						// buildTenses receives the unchanged stem, so every slot not overridden
						// above comes out regular.
						list = buildTenses(forms, verb, rae, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("car"))
					{
						// car: the stem word is given without its final c. The preterite 1s, all
						// six present subjunctive forms and imperative 3s, 1p and 3p are formatted
						// with stem + "qu", and everything else uses stem + "c". For example, word
						// "bus" gives "busqué", "busques/busqués" and "busquemos", but "buscar",
						// "buscaste" and "buscado".
						String qu = base + "qu";
						String c = base + "c";
						if (part == null)
						{
							part = c + "ado";
						}

						thirdPersonArray = regularARForms[5];
						thirdPersonForms = splitList(thirdPersonArray, ',');
						map.put(personFormKeys[5][0],
							String.format(thirdPersonForms[0], qu, qu));

						imperativeArray = regularARForms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], qu, qu));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], qu, qu));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], qu, qu));
						map.put(personFormKeys[8][3],
							String.format(imperativeForms[3], qu, qu));
						map.put(personFormKeys[8][4],
							String.format(imperativeForms[4], qu, qu));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], qu, qu));

						// Imperative slots 1, 2 and 4 are 3s, 1p and 3p, the persons whose form
						// ends in e.
						imperativePronominalForms = regularARForms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], qu, qu));
						map.put(personFormKeys[10][2],
							String.format(imperativeForms[2], qu, qu));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], qu, qu));

						list = buildTenses(regularARForms, verb, c, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("zar"))
					{
						// zar follows the car pattern, with stem + "c" for forms before e and stem
						// + "z" elsewhere; for example, word "ca" gives "cacé" and "cace" but
						// "cazar" and "cazado".
						String con = base + "c";
						String z = base + "z";
						if (part == null)
						{
							part = z + "ado";
						}

						thirdPersonArray = regularARForms[5];
						thirdPersonForms = splitList(thirdPersonArray, ',');
						map.put(personFormKeys[5][0],
							String.format(thirdPersonForms[0], con, con));

						imperativeArray = regularARForms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], con, con));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], con, con));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], con, con));
						map.put(personFormKeys[8][3],
							String.format(imperativeForms[3], con, con));
						map.put(personFormKeys[8][4],
							String.format(imperativeForms[4], con, con));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], con, con));

						imperativePronominalForms = regularARForms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], con, con));
						map.put(personFormKeys[10][2],
							String.format(imperativeForms[2], con, con));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], con, con));

						list = buildTenses(regularARForms, verb, z, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("gar"))
					{
						// gar follows the same pattern with gu before e, e.g. word "pa" gives
						// "pagué" and "pague" but "pagar" and "pagaste".
						String gu = base + "gu";
						String g = base + "g";
						if (part == null)
						{
							part = g + "ado";
						}

						thirdPersonArray = regularARForms[5];
						thirdPersonForms = splitList(thirdPersonArray, ',');
						map.put(personFormKeys[5][0],
							String.format(thirdPersonForms[0], gu, gu));

						imperativeArray = regularARForms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], gu, gu));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], gu, gu));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], gu, gu));
						map.put(personFormKeys[8][3],
							String.format(imperativeForms[3], gu, gu));
						map.put(personFormKeys[8][4],
							String.format(imperativeForms[4], gu, gu));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], gu, gu));

						imperativePronominalForms = regularARForms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], gu, gu));
						map.put(personFormKeys[10][2],
							String.format(imperativeForms[2], gu, gu));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], gu, gu));

						list = buildTenses(regularARForms, verb, g, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("cer") || modifier.equals("zc.cer"))
					{
						// Only present indicative 1s, the present subjunctive and imperative 3s,
						// 1p and 3p get the zc or z stem. With zc.cer and word "cono" this gives
						// "conozco" and "conozca", while buildTenses uses "conoc" for "conocer"
						// and "conocido". Plain cer with word "ven" gives "venzo" and "vencer".
						String zc = base + (modifier.equals("zc.cer") ? "zc" : "z");
						String c = base + "c";
						if (part == null)
						{
							part = c + "ido";
						}

						thirdPersonArray = regularERForms[3];
						thirdPersonForms = splitList(thirdPersonArray, ',');
						map.put(personFormKeys[3][0],
							String.format(thirdPersonForms[0], zc, zc));

						imperativeArray = regularERForms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], zc, zc));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], zc, zc));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], zc, zc));
						map.put(personFormKeys[8][3],
							String.format(imperativeForms[3], zc, zc));
						map.put(personFormKeys[8][4],
							String.format(imperativeForms[4], zc, zc));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], zc, zc));

						imperativePronominalForms = regularERForms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], zc, zc));
						map.put(personFormKeys[10][2],
							String.format(imperativeForms[2], zc, zc));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], zc, zc));

						list = buildTenses(regularERForms, verb, c, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("cir"))
					{
						// cir changes the same persons as cer, e.g. word "espar" gives "esparzo"
						// and "esparza", and stem "esparc" gives "esparcir" and "esparcido".
						String z = base + "z";
						String c = base + "c";
						if (part == null)
						{
							part = c + "ido";
						}

						String thirdSingularArray = regularIRForms[3];
						String[] thirdSingularForms =
							splitList(thirdSingularArray, ',');
						map.put(personFormKeys[3][0],
							String.format(thirdSingularForms[0], z, z));

						imperativeArray = regularIRForms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], z, z));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], z, z));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], z, z));
						map.put(personFormKeys[8][3],
							String.format(imperativeForms[3], z, z));
						map.put(personFormKeys[8][4],
							String.format(imperativeForms[4], z, z));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], z, z));

						imperativePronominalForms = regularIRForms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], z, z));
						map.put(personFormKeys[10][2],
							String.format(imperativeForms[2], z, z));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], z, z));

						list = buildTenses(regularIRForms, verb, c, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("-ie-ue-.ar")
						|| modifier.equals("2.ar"))
					{
						String ist;
						String rae;
						if (nexo != null)
						{
							forms = regularCARForms;
							if (part == null)
							{
								part = base + "cado";
							}
						}
						else
						{
							forms = regularARForms;
							if (part == null)
							{
								part = base + "ado";
							}
						}

						ist = words.get(1);
						rae = base;

						thirdPersonArray = forms[3];
						thirdPersonForms = splitList(thirdPersonArray, ',');
						map.put(personFormKeys[3][0],
							String.format(thirdPersonForms[0], ist, rae));
						map.put(personFormKeys[3][1],
							String.format(thirdPersonForms[1], ist, rae));
						map.put(personFormKeys[3][2],
							String.format(thirdPersonForms[2], ist, rae));
						map.put(personFormKeys[3][5],
							String.format(thirdPersonForms[5], ist, rae));

						imperativeArray = forms[8];
						imperativeForms = splitList(imperativeArray, ',');
						map.put(personFormKeys[8][0],
							String.format(imperativeForms[0], ist, rae));
						map.put(personFormKeys[8][1],
							String.format(imperativeForms[1], ist, rae));
						map.put(personFormKeys[8][2],
							String.format(imperativeForms[2], ist, rae));
						map.put(personFormKeys[8][5],
							String.format(imperativeForms[5], ist, rae));

						imperativePronominalForms = forms[10];
						imperativeForms = splitList(imperativePronominalForms,
							',');
						map.put(personFormKeys[10][0],
							String.format(imperativeForms[0], ist, rae));
						map.put(personFormKeys[10][1],
							String.format(imperativeForms[1], ist, rae));
						map.put(personFormKeys[10][4],
							String.format(imperativeForms[4], ist, rae));

						list = buildTenses(forms, verb, rae, part,
							map, pronominal, impersonal, imppron);
					}
					else if (modifier.equals("-ie-i-ue-u-.ir"))
					{
						if (nexo != null)
						{
							forms = girForms;
							if (part == null)
							{
								part = base + "gido";
							}
						}
						else
						{
							forms = regularIRForms;
							if (part == null)
							{
								part = base + "ido";
							}
						}

						// The gerund is stored under key ger, which buildTenses reads back in
						// place of the template gerund.
						String gerundArray = forms[1];
						String[] gerundForms = splitList(gerundArray, ',');
						map.put(personFormKeys[1][0], String.format(
							gerundForms[0], words.get(2), base));

						String thirdSingularArray = forms[3];
						String[] thirdSingularForms =
							splitList(thirdSingularArray, ',');
						map.put(personFormKeys[3][0], String.format(
							thirdSingularForms[0], words.get(1), base));
						map.put(personFormKeys[3][1], String.format(
							thirdSingularForms[1], words.get(1), base));
						map.put(personFormKeys[3][2], String.format(
							thirdSingularForms[2], words.get(1), base));
						map.put(personFormKeys[3][5], String.format(
							thirdSingularForms[5], words.get(1), base));

						String thirdPluralArray = forms[5];
						String[] thirdPluralForms =
							splitList(thirdPluralArray, ',');
						// Only preterite 3s and 3p change, e.g. "durmió" and "durmieron"; the
						// other preterite persons keep the unchanged stem.
						map.put(personFormKeys[5][2], String.format(
								thirdPluralForms[2], words.get(2), base));
						map.put(personFormKeys[5][5], String.format(
								thirdPluralForms[5], words.get(2), base));

						String imperativePresentArray = forms[8];
						String[] imperativePresentForms =
							splitList(imperativePresentArray, ',');
						// The vos alternative of subjunctive 2s takes the third word as %2$s, e.g.
						// "duermas/durmás".
						map.put(personFormKeys[8][0], String.format(
							imperativePresentForms[0], words.get(1),
							words.get(2)));
						map.put(personFormKeys[8][1], String.format(
							imperativePresentForms[1], words.get(1),
							words.get(2)));
						map.put(personFormKeys[8][2], String.format(
							imperativePresentForms[2], words.get(1),
							words.get(2)));
						map.put(personFormKeys[8][5], String.format(
							imperativePresentForms[5], words.get(1),
							words.get(2)));
						// Present subjunctive 1p and 2p take the third word, e.g. "durmamos" and
						// "durmáis".
						map.put(personFormKeys[8][3], String.format(
							imperativePresentForms[3], words.get(2), base));
						map.put(personFormKeys[8][4], String.format(
							imperativePresentForms[4], words.get(2), base));

						String subjunctiveForm = forms[9];
						String[] subjunctiveForms =
							splitList(subjunctiveForm, ',');
						// All six imperfect subjunctive persons take the third word, e.g.
						// "durmiera/durmiese".
						for (int i = 0; i < 6; i++)
						{
							map.put(personFormKeys[9][i], String.format(
								subjunctiveForms[i], words.get(2), base));
						}

						String imperativePronominalArray = forms[10];
						imperativeForms =
							splitList(imperativePronominalArray, ',');
						// Imperative 2s pairs the changed stem with the unchanged vos form, e.g.
						// "duerme/dormí", while 1p uses the third word, e.g. "durmamos".
						map.put(personFormKeys[10][0], String.format(
							imperativeForms[0], words.get(1), base));
						map.put(personFormKeys[10][1], String.format(
							imperativeForms[1], words.get(1), base));
						map.put(personFormKeys[10][4], String.format(
							imperativeForms[4], words.get(1), base));
						map.put(personFormKeys[10][2], String.format(
							imperativeForms[2], words.get(2), base));

						list = buildTenses(forms, verb, base, part,
							map, pronominal, impersonal, imppron);
					}
					else
					{
						// Any other modifier is rejected, and the message quotes the whole spec.
						throw new IllegalArgumentException(
							"invalid modifier: " + spec);
					}
				}
			}
		}

		return list;
	}

	// Builds the rows of all tenses from a table of forms.
	protected List<ConjugationRow> buildTenses(String[] forms, String verb,
		String base, String part, TreeMap<String, String> map, boolean reflexive,
		String impersonal, boolean imppron)
	{
		// Rows are appended in the order listTenses names them, each holding its lines separated
		// by newlines. The map may be null (fixed irregular verbs and arse) and is modified here:
		// imperative subforms are copied into it and, for reflexive verbs, shortened.
		List<ConjugationRow> list = new ArrayList<>();

		String[] pronouns;
		// impersonal selects an array whose null slots drop persons: "singular" keeps only 3s, and
		// any other non-null value keeps 3s and 3p.
		if (reflexive)
		{
			if (impersonal == null)
			{
				pronouns = reflexivePronouns;
			}
			else
			{
				if (impersonal.equals("singular"))
				{
					pronouns = reflexivePronounsSingular;
				}
				else
				{
					pronouns = reflexivePronounsPlural;
				}
			}
		}
		else
		{
			if (impersonal == null)
			{
				pronouns = noPronouns;
			}
			else
			{
				if (impersonal.equals("singular"))
				{
					pronouns = noPronounsSingular;
				}
				else
				{
					pronouns = noPronounsPlural;
				}
			}
		}

		// The infinitive row also carries the perfect infinitive, e.g. "hablar\nhaber hablado\n",
		// or "hablarse\nhaberse hablado\n" when reflexive.
		String s = forms[0].replace("%1$s", base);
		String inf = reflexive ? s + "se\nhaberse " + part :
			s + "\nhaber " + part;
		list.add(new ConjugationRow(simpleTenseNames[0], inf + "\n"));

		s = forms[1].replace("%1$s", base);
		String vals;
		// A gerund given in the map replaces the generated one.
		if (map != null && (vals = map.get(personFormKeys[1][0])) != null) {
			s = vals;
		}
		// Reflexive gerunds get "se" appended, and the perfect line uses "habiéndose" instead of
		// "habiendo".
		s = reflexive ? s + "se" : s;
		String ger = reflexive ? s + "\nhabiéndose " + part :
			s + "\nhabiendo " + part;
		list.add(new ConjugationRow(simpleTenseNames[1], ger + "\n"));

		// The participle row is the participle passed in, which is why slot 2 of every table is
		// empty.
		list.add(new ConjugationRow(simpleTenseNames[2], part + "\n"));

		// Slots 3 to 7 (present through conditional) come before the compound tenses, so the row
		// order matches listTenses.
		for (int i = 3; i < 8; i++) {
			list.add(new ConjugationRow(simpleTenseNames[i],
				formatForms(forms[i], verb, base, map, personFormKeys[i],
					pronouns, true, 0, imppron, false)));
		}

		// Each compound tense is a haber template with $pp replaced by the participle and the
		// pronouns applied.
		for (int i = 0; i < compoundIndicativeForms.length; i++) {
			list.add(new ConjugationRow(perfectTenseNames[i],
				formatCompoundForms(compoundIndicativeForms[i], base, part, pronouns,
					imppron)));
		}

		// The two simple subjunctive tenses come next, followed by their compound forms.
		for (int i = 8; i < 10; i++) {
			list.add(new ConjugationRow(simpleTenseNames[i],
				formatForms(forms[i], verb, base, map, personFormKeys[i],
					pronouns, true, 0, imppron, false)));
		}

		for (int i = 0; i < compoundSubjunctiveForms.length; i++) {
			list.add(new ConjugationRow(perfectSubjunctiveNames[i],
				formatCompoundForms(compoundSubjunctiveForms[i], base, part, pronouns,
					imppron)));
		}

		// Impersonal verbs get no imperative row, matching listTenses.
		if (impersonal == null) {
			// Set missing defined imperative subforms.
			if (map != null)
			{
				String subform;
				// Imperative 3s, 1p and 3p default to the present subjunctive 3s, 1p and 3p
				// overrides, unless an imperative override already exists. A spelling change
				// stored for the subjunctive, such as "busquemos", therefore also reaches the
				// imperative. This copy must run before the reflexive shortening below, which
				// reads im.1p.
				if ((subform = map.get(personFormKeys[8][2])) != null
					&& map.get(personFormKeys[10][1]) == null)
				{
					map.put(personFormKeys[10][1], subform);
				}
				if ((subform = map.get(personFormKeys[8][3])) != null
					&& map.get(personFormKeys[10][2]) == null)
				{
					map.put(personFormKeys[10][2], subform);
				}
				if ((subform = map.get(personFormKeys[8][5])) != null
					&& map.get(personFormKeys[10][4]) == null)
				{
					map.put(personFormKeys[10][4], subform);
				}
			}

			if (reflexive)
			{
				// Reflexive imperatives drop one final letter. 1p loses its -s, taken from the map
				// if present or else from the template formatted with base for both stems, e.g.
				// "hablemos" becomes "hablemo". 2p loses its -d, e.g. "hablad" becomes "habla".
				// The tests are on the template text, and 2p is always rebuilt from the template,
				// replacing any im.2p in the map.
				String imperativeArray = forms[10];
				String[] imperativeForms = splitList(imperativeArray, ',');
				if (imperativeForms[2].endsWith("s")) {
					if (map == null)
						map = new TreeMap<>();
					// Drop the final -s of the first person plural.
					String plural = map.get(personFormKeys[10][2]);
					if (plural == null)
					{
						plural = String.format(imperativeForms[2], base, base);
					}
					map.put(personFormKeys[10][2], plural.substring(0,
						plural.length() - 1));
				}
				if (imperativeForms[3].endsWith("d")) {
					if (map == null)
						map = new TreeMap<>();
					// Drop the final -d of the second person plural.
					String plural = String.format(imperativeForms[3], base, base);
					map.put(personFormKeys[10][3], plural.substring(0,
						plural.length() - 1));
				}
			}

			// Uses the five imperative keys and passes false and 1 where the other simple tenses
			// pass true and 0.
			list.add(new ConjugationRow(simpleTenseNames[10],
				formatForms(forms[10], verb, base, map, personFormKeys[10],
					pronouns, false, 1, imppron, false)));
		}

		return list;
	}

	/**
	 * Returns a string of all conjugated forms of a compound tense.
	 * @param tense the comma-separated forms, with $pp for the participle
	 * @param base the stem of the verb
	 * @param participle the past participle
	 * @param pronouns an array of pronouns
	 * @param imppron whether to list alternatives with '|' and no pronouns
	 * @return a string of all conjugated forms
	 */
	private static String formatCompoundForms(String tense, String base, String participle,
		String[] pronouns, boolean imppron)
	{
		// Walks the comma-separated persons with the prev and next indexes. count is the person
		// index into pronouns, so the template must not have more persons than the pronoun array
		// (six).
		int prev = 0;
		int next = 0;
		int count = 0;
		// The shared buffer is cleared first, so the returned string holds only this call's lines.
		buffer.setLength(0);

		next = tense.indexOf(",");

		// Each pass takes the text up to the next comma. The last piece, found when next is -1,
		// sets prev to -1 and ends the loop, so a template without commas yields one person.
		do {
			String value;
			if (next != -1) {
				value = tense.substring(prev, next);
				prev = next + 1;
				next = tense.indexOf(",", prev);
			} else {
				value = tense.substring(prev);
				prev = -1;
			}

			// A null pronoun drops the person entirely, which is how impersonal verbs list only
			// 3s, or 3s and 3p. count still advances, so later persons keep their own pronouns.
			if (pronouns[count] != null)
			{
				if (!imppron && pronouns[count].length() > 0)
				{
					buffer.append(pronouns[count]).append(" ");
				}

				// With imppron, no pronoun is written and alternatives are joined by "|", e.g.
				// "hayas $pp/hayás $pp" with "hablado" gives "hayas hablado|hayás hablado".
				// Otherwise the pronoun is prefixed once and alternatives are separated by " / ",
				// e.g. "te hayas hablado / hayás hablado".
				if (imppron)
				{
					buffer.append(value.replace("$pp", participle)
						.replace("/", "|"));
				}
				else
				{
					buffer.append(value.replace("$pp", participle)
						.replace("/", " / "));
				}

				// Each kept person ends with a newline, so the result has one line per person.
				buffer.append('\n');
			}

			count++;
		} while (prev != -1);

		return buffer.toString();
	}
}
