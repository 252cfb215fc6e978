/*
 * Builds Portuguese verb conjugation tables as lists of ConjugationRow, each pairing a tense name
 * with its forms separated by newlines. conjugate reads a "|"-separated flags string in one of two
 * shapes: a head starting with "conj.pt" that carries the ending, or "stem|ending". A conj.pt head
 * followed by two or more further tokens is instead copied as a fully spelled-out row by
 * buildFromRow. Otherwise the ending selects one verbTables record, and buildTenses and buildForms
 * attach its endings to the stem, applying "tipo=" tokens that blank defective forms or keep only
 * the third person singular. supports runs a similar check without building anything, and
 * buildForms and buildFromRow share one static StringBuilder that each row clears and copies out
 * with toString before the next row starts.
 */
package dictionary.conjugation;

import dictionary.ConjugationRow;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Conjugação de verbos portugueses.
 *
 */
public class PortugueseConjugator extends Conjugator {

    /**
     * Prefix mask with all six persons enabled and empty, so buildForms writes every form with no
     * text before it; buildTenses uses it unless the verb is impersonal.
     */
    private static final String blankPrefixes[] = { "", "", "", "",
        "", "" };
    /**
     * Alternative mask that enables only positions 2 and 5, which line up with the 3s and 3p keys
     * in tensePatterns; buildForms writes "-" for every null position.
     */
    private static final String prefixesA[] = { null, null, "", null,
        null, "" };
    /**
     * Mask for impersonal verbs where only position 2 is enabled: with stem "chov" and the "er"
     * record, the present indicative comes out as "-", "-", "chove", "-", "-", "-"; read with
     * offset 1 for the imperative, position 2 maps to im.3s.
     */
    private static final String prefixesB[] = { null, null, "", null,
        null, null};

    // Chaves das formas de cada tempo, usadas pelos tipos defectivos
    private static final String tensePatterns[][] =  {
        { "inf", "infp" }, //                      0
        { "ger", "gerp" }, //                      1
        { "par" }, //                          2
        { "i.p.1s", "i.p.2s", "i.p.3s", "i.p.1p", "i.p.2p", "i.p.3p" }, // 3
        { "i.pi.1s", "i.pi.2s", "i.pi.3s", "i.pi.1p", "i.pi.2p", "i.pi.3p" }, // 4
        { "i.pp.1s", "i.pp.2s", "i.pp.3s", "i.pp.1p", "i.pp.2p", "i.pp.3p" }, // 5
        { "i.pmqp.1s", "i.pmqp.2s", "i.pmqp.3s", "i.pmqp.1p", "i.pmqp.2p", "i.pmqp.3p" }, // 6
        { "i.f.1s", "i.f.2s", "i.f.3s", "i.f.1p", "i.f.2p", "i.f.3p" }, // 7
        { "i.c.1s", "i.c.2s", "i.c.3s", "i.c.1p", "i.c.2p", "i.c.3p" }, // 8
        { "s.p.1s", "s.p.2s", "s.p.3s", "s.p.1p", "s.p.2p", "s.p.3p" }, // 9
        { "s.pi.1s", "s.pi.2s", "s.pi.3s", "s.pi.1p", "s.pi.2p", "s.pi.3p" }, // 10
        { "im.2s", "im.3s", "im.1p", "im.2p", "im.3p" }, //11
        { "infp.1s", "infp.2s", "infp.3s", "infp.1p", "infp.2p", "infp.3p" } }; //12

    /**
     * Each record is "|"-separated: first the ending used as lookup key, then thirteen fields in
     * tenseNames order, namely infinitive, gerund, participle, eight comma-separated six-person
     * tenses, a five-form imperative from 2s to 3p, and the personal infinitive. Parts joined by
     * "/" are alternative endings of one person. Lookups match on the key plus "|", so "er|"
     * selects only the "er" record and never "erir" or "ear".
     */
    private static final String verbTables[] =
    {
        "ar|ar|ando|ado|o,as,a,amos,ais,am|ava,avas,ava,ávamos,áveis,avam|ei,aste,ou,amos/ámos,astes,aram|ara,aras,ara,áramos,áreis,aram|arei,arás,ará,aremos,areis,arão|aria,arias,aria,aríamos,aríeis,ariam|e,es,e,emos,eis,em|asse,asses,asse,ássemos,ásseis,assem|a,e,emos,ai,em|ar,ares,ar,armos,ardes,arem",
        "er|er|endo|ido|o,es,e,emos,eis,em|ia,ias,ia,íamos,íeis,iam|i,este,eu,emos,estes,eram|era,eras,era,êramos,êreis,eram|erei,erás,erá,eremos,ereis,erão|eria,erias,eria,eríamos,eríeis,eriam|a,as,a,amos,ais,am|esse,esses,esse,êssemos,êsseis,essem|e,a,amos,ei,am|er,eres,er,ermos,erdes,erem",
        "ir|ir|indo|ido|o,es,e,imos,is,em|ia,ias,ia,íamos,íeis,iam|i,iste,iu,imos,istes,iram|ira,iras,ira,íramos,íreis,iram|irei,irás,irá,iremos,ireis,irão|iria,irias,iria,iríamos,iríeis,iriam|a,as,a,amos,ais,am|isse,isses,isse,íssemos,ísseis,issem|e,a,amos,i,am|ir,ires,ir,irmos,irdes,irem",
        "or|or|ondo|osto|onho,ões,õe,omos,ondes,õem|unha,unhas,unha,únhamos,únheis,unham|us,useste,ôs,usemos,usestes,useram|usera,useras,usera,uséramos,uséreis,useram|orei,orás,orá,oremos,oreis,orão|oria,orias,oria,oríamos,oríeis,oriam|onha,onhas,onha,onhamos,onhais,onham|usesse,usesses,usesse,uséssemos,usésseis,usessem|õe,onha,onhamos,onde,onham|or,ores,or,ormos,ordes,orem",
        "ôr|ôr|ondo|osto|onho,ões,õe,omos,ondes,õem|unha,unhas,unha,únhamos,únheis,unham|us,useste,ôs,usemos,usestes,useram|usera,useras,usera,uséramos,uséreis,useram|orei,orás,orá,oremos,oreis,orão|oria,orias,oria,oríamos,oríeis,oriam|onha,onhas,onha,onhamos,onhais,onham|usesse,usesses,usesse,uséssemos,usésseis,usessem|õe,onha,onhamos,onde,onham|ôr,ores,ôr,ormos,ordes,orem",
        "air|air|aindo|aído|aio,ais,ai,aímos,aís,aem|aía,aías,aía,aíamos,aíeis,aíam|aí,aíste,aiu,aímos,aístes,aíram|aíra,aíras,aíra,aíramos,aíreis,aíram|airei,airás,airá,airemos,aireis,airão|airia,airias,airia,airíamos,airíeis,airiam|aia,aias,aia,aiamos,aiais,aiam|aísse,aísses,aísse,aíssemos,aísseis,aíssem|ai,aia,aiamos,aí,aiam|air,aíres,air,airmos,airdes,aírem",
        "azer|azer|azendo|azido|azo,azes,az,azemos,azeis,azem|azia,azias,azia,azíamos,azíeis,aziam|ouve,ouveste,ouve,ouvemos,ouvestes,ouveram|ouvera,ouveras,ouvera,ouvéramos,ouvéreis,ouveram|azerei,azerás,azerá,azeremos,azereis,azerão|azeria,azerias,azeria,azeríamos,azeríeis,azeriam|aza,azas,aza,azamos,azais,azam|ouvesse,ouvesses,ouvesse,ouvéssemos,ouvésseis,ouvessem|aze,aza,azamos,azei,azam|azer,azeres,azer,azermos,azerdes,azerem",
        "car|car|cando|cado|co,cas,ca,camos,cais,cam|cava,cavas,cava,cávamos,cáveis,cavam|quei,caste,cou,camos/cámos,castes,caram|cara,caras,cara,cáramos,cáreis,caram|carei,carás,cará,caremos,careis,carão|caria,carias,caria,caríamos,caríeis,cariam|que,ques,que,quemos,queis,quem|casse,casses,casse,cássemos,cásseis,cassem|ca,que,quemos,cai,quem|car,cares,car,carmos,cardes,carem",
        "cer|cer|cendo|cido|ço,ces,ce,cemos,ceis,cem|cia,cias,cia,cíamos,cíeis,ciam|ci,ceste,ceu,cemos,cestes,ceram|cera,ceras,cera,cêramos,cêreis,ceram|cerei,cerás,cerá,ceremos,cereis,cerão|ceria,cerias,ceria,ceríamos,ceríeis,ceriam|ça,ças,ça,çamos,çais,çam|cesse,cesses,cesse,cêssemos,cêsseis,cessem|ce,ça,çamos,cei,çam|cer,ceres,cer,cermos,cerdes,cerem",
        "cobrir|cobrir|cobrindo|coberto|cubro,cobres,cobre,cobrimos,cobris,cobrem|cobria,cobrias,cobria,cobríamos,cobríeis,cobriam|cobri,cobriste,cobriu,cobrimos,cobristes,cobriram|cobrira,cobriras,cobrira,cobríramos,cobríreis,cobriram|cobrirei,cobrirás,cobrirá,cobriremos,cobrireis,cobrirão|cobriria,cobririas,cobriria,cobriríamos,cobriríeis,cobririam|cubra,cubras,cubra,cubramos,cubrais,cubram|cobrisse,cobrisses,cobrisse,cobríssemos,cobrísseis,cobrissem|cobre,cubra,cubramos,cobri,cubram|cobrir,cobrires,cobrir,cobrirmos,cobrirdes,cobrirem",
        "crer|crer|crendo|crido|creio,crês,crê,cremos,credes,creem|cria,crias,cria,críamos,críeis,criam|cri,creste,creu,cremos,crestes,creram|crera,creras,crera,crêramos,crêreis,creram|crerei,crerás,crerá,creremos,crereis,crerão|creria,crerias,creria,creríamos,creríeis,creriam|creia,creias,creia,creiamos,creiais,creiam|cresse,cresses,cresse,crêssemos,crêsseis,cressem|crê,creia,creiamos,crede,creiam|crer,creres,crer,crermos,crerdes,crerem",
        "crever|crever|crevendo|crito|crevo,creves,creve,crevemos,creveis,crevem|crevia,crevias,crevia,crevíamos,crevíeis,creviam|crevi,creveste,creveu,crevemos,crevestes,creveram|crevera,creveras,crevera,crevêramos,crevêreis,creveram|creverei,creverás,creverá,creveremos,crevereis,creverão|creveria,creverias,creveria,creveríamos,creveríeis,creveriam|creva,crevas,creva,crevamos,crevais,crevam|crevesse,crevesses,crevesse,crevêssemos,crevêsseis,crevessem|creve,creva,crevamos,crevei,crevam|crever,creveres,crever,crevermos,creverdes,creverem",
        "dar|dar|dando|dado|dou,dás,dá,damos,dais,dão|dava,davas,dava,dávamos,dáveis,davam|dei,deste,deu,demos,destes,deram|dera,deras,dera,déramos,déreis,deram|darei,darás,dará,daremos,dareis,darão|daria,darias,daria,daríamos,daríeis,dariam|dê,dês,dê,demos,deis,deem|desse,desses,desse,déssemos,désseis,dessem|dá,dê,demos,dai,deem|dar,dares,dar,darmos,dardes,darem",
        "dizer|dizer|dizendo|dito|digo,dizes,diz,dizemos,dizeis,dizem|dizia,dizias,dizia,dizíamos,dizíeis,diziam|disse,disseste,disse,dissemos,dissestes,disseram|dissera,disseras,dissera,disséramos,disséreis,disseram|direi,dirás,dirá,diremos,direis,dirão|diria,dirias,diria,diríamos,diríeis,diriam|diga,digas,diga,digamos,digais,digam|dissesse,dissesses,dissesse,disséssemos,dissésseis,dissessem|dize,diga,digamos,dizei,digam|dizer,dizeres,dizer,dizermos,dizerdes,dizerem",
        "ear|ear|eando|eado|eio,eias,eia,eamos,eais,eiam|eava,eavas,eava,eávamos,eáveis,eavam|eei,easte,eou,eamos/eámos,eastes,earam|eara,earas,eara,eáramos,eáreis,earam|earei,earás,eará,earemos,eareis,earão|earia,earias,earia,earíamos,earíeis,eariam|eie,eies,eie,eemos,eeis,eiem|easse,easses,easse,eássemos,eásseis,eassem|eia,eie,eemos,eai,eiem|ear,eares,ear,earmos,eardes,earem",
        "edir|edir|edindo|edido|eço,edes,ede,edimos,edis,edem|edia,edias,edia,edíamos,edíeis,ediam|edi,ediste,ediu,edimos,edistes,ediram|edira,ediras,edira,edíramos,edíreis,ediram|edirei,edirás,edirá,ediremos,edireis,edirão|ediria,edirias,ediria,ediríamos,ediríeis,ediriam|eça,eças,eça,eçamos,eçais,eçam|edisse,edisses,edisse,edíssemos,edísseis,edissem|ede,eça,eçamos,edi,eçam|edir,edires,edir,edirmos,edirdes,edirem",
        "entir|entir|entindo|entido|into,entes,ente,entimos,entis,entem|entia,entias,entia,entíamos,entíeis,entiam|enti,entiste,entiu,entimos,entistes,entiram|entira,entiras,entira,entíramos,entíreis,entiram|entirei,entirás,entirá,entiremos,entireis,entirão|entiria,entirias,entiria,entiríamos,entiríeis,entiriam|inta,intas,inta,intamos,intais,intam|entisse,entisses,entisse,entíssemos,entísseis,entissem|ente,inta,intamos,enti,intam|entir,entires,entir,entirmos,entirdes,entirem",
        "erir|erir|erindo|erido|iro,eres,ere,erimos,eris,erem|eria,erias,eria,eríamos,eríeis,eriam|eri,eriste,eriu,erimos,eristes,eriram|erira,eriras,erira,eríramos,eríreis,eriram|erirei,erirás,erirá,eriremos,erireis,erirão|eriria,eririas,eriria,eriríamos,eriríeis,eririam|ira,iras,ira,iramos,irais,iram|erisse,erisses,erisse,eríssemos,erísseis,erissem|ere,ira,iramos,eri,iram|erir,erires,erir,erirmos,erirdes,erirem",
        "estir|estir|estindo|estido|isto,estes,este,estimos,estis,estem|estia,estias,estia,estíamos,estíeis,estiam|esti,estiste,estiu,estimos,estistes,estiram|estira,estiras,estira,estíramos,estíreis,estiram|estirei,estirás,estirá,estiremos,estireis,estirão|estiria,estirias,estiria,estiríamos,estiríeis,estiriam|ista,istas,ista,istamos,istais,istam|estisse,estisses,estisse,estíssemos,estísseis,estissem|este,ista,istamos,esti,istam|estir,estires,estir,estirmos,estirdes,estirem",
        "fazer|fazer|fazendo|feito|faço,fazes,faz,fazemos,fazeis,fazem|fazia,fazias,fazia,fazíamos,fazíeis,faziam|fiz,fizeste,fez,fizemos,fizestes,fizeram|fizera,fizeras,fizera,fizéramos,fizéreis,fizeram|farei,farás,fará,faremos,fareis,farão|faria,farias,faria,faríamos,faríeis,fariam|faça,faças,faça,façamos,façais,façam|fizesse,fizesses,fizesse,fizéssemos,fizésseis,fizessem|faze,faça,façamos,fazei,façam|fazer,fazeres,fazer,fazermos,fazerdes,fazerem",
        "flectir|flectir|flectindo|flectido|flicto,flectes,flecte,flectimos,flectis,flectem|flectia,flectias,flectia,flectíamos,flectíeis,flectiam|flecti,flectiste,flectiu,flectimos,flectistes,flectiram|flectira,flectiras,flectira,flectíramos,flectíreis,flectiram|flectirei,flectirás,flectirá,flectiremos,flectireis,flectirão|flectiria,flectirias,flectiria,flectiríamos,flectiríeis,flectiriam|flicta,flictas,flicta,flictamos,flictais,flictam|flectisse,flectisses,flectisse,flectíssemos,flectísseis,flectissem|flecte,flicta,flictamos,flecti,flictam|flectir,flectires,flectir,flectirmos,flectirdes,flectirem",
        "fletir|fletir|fletindo|fletido|flito,fletes,flete,fletimos,fletis,fletem|fletia,fletias,fletia,fletíamos,fletíeis,fletiam|fleti,fletiste,fletiu,fletimos,fletistes,fletiram|fletira,fletiras,fletira,fletíramos,fletíreis,fletiram|fletirei,fletirás,fletirá,fletiremos,fletireis,fletirão|fletiria,fletirias,fletiria,fletiríamos,fletiríeis,fletiriam|flita,flitas,flita,flitamos,flitais,flitam|fletisse,fletisses,fletisse,fletíssemos,fletísseis,fletissem|flete,flita,flitamos,fleti,flitam|fletir,fletires,fletir,fletirmos,fletirdes,fletirem",
        "gar|gar|gando|gado|go,gas,ga,gamos,gais,gam|gava,gavas,gava,gávamos,gáveis,gavam|guei,gaste,gou,gamos/gámos,gastes,garam|gara,garas,gara,gáramos,gáreis,garam|garei,garás,gará,garemos,gareis,garão|garia,garias,garia,garíamos,garíeis,gariam|gue,gues,gue,guemos,gueis,guem|gasse,gasses,gasse,gássemos,gásseis,gassem|ga,gue,guemos,gai,guem|gar,gares,gar,garmos,gardes,garem",
        "ger|ger|gendo|gido|jo,ges,ge,gemos,geis,gem|gia,gias,gia,gíamos,gíeis,giam|gi,geste,geu,gemos,gestes,geram|gera,geras,gera,gêramos,gêreis,geram|gerei,gerás,gerá,geremos,gereis,gerão|geria,gerias,geria,geríamos,geríeis,geriam|ja,jas,ja,jamos,jais,jam|gesse,gesses,gesse,gêssemos,gêsseis,gessem|ge,ja,jamos,gei,jam|ger,geres,ger,germos,gerdes,gerem",
        "gerir|gerir|gerindo|gerido|giro,geres,gere,gerimos,geris,gerem|geria,gerias,geria,geríamos,geríeis,geriam|geri,geriste,geriu,gerimos,geristes,geriram|gerira,geriras,gerira,geríramos,geríreis,geriram|gerirei,gerirás,gerirá,geriremos,gerireis,gerirão|geriria,geririas,geriria,geriríamos,geriríeis,geririam|gira,giras,gira,giramos,girais,giram|gerisse,gerisses,gerisse,geríssemos,gerísseis,gerissem|gere,gira,giramos,geri,giram|gerir,gerires,gerir,gerirmos,gerirdes,gerirem",
        "gir|gir|gindo|gido|jo,ges,ge,gimos,gis,gem|gia,gias,gia,gíamos,gíeis,giam|gi,giste,giu,gimos,gistes,giram|gira,giras,gira,gíramos,gíreis,giram|girei,girás,girá,giremos,gireis,girão|giria,girias,giria,giríamos,giríeis,giriam|ja,jas,ja,jamos,jais,jam|gisse,gisses,gisse,gíssemos,gísseis,gissem|ge,ja,jamos,gi,jam|gir,gires,gir,girmos,girdes,girem",
        "gredir|gredir|gredindo|gredido|grido,grides,gride,gredimos,gredis,gridem|gredia,gredias,gredia,gredíamos,gredíeis,grediam|gredi,grediste,grediu,gredimos,gredistes,grediram|gredira,grediras,gredira,gredíramos,gredíreis,grediram|gredirei,gredirás,gredirá,grediremos,gredireis,gredirão|grediria,gredirias,grediria,grediríamos,grediríeis,grediriam|grida,gridas,grida,gridamos,gridais,gridam|gredisse,gredisses,gredisse,gredíssemos,gredísseis,gredissem|gride,grida,gridamos,gredi,gridam|gredir,gredires,gredir,gredirmos,gredirdes,gredirem",
        "guir|guir|guindo|guido|go,gues,gue,guimos,guis,guem|guia,guias,guia,guíamos,guíeis,guiam|gui,guiste,guiu,guimos,guistes,guiram|guira,guiras,guira,guíramos,guíreis,guiram|guirei,guirás,guirá,guiremos,guireis,guirão|guiria,guirias,guiria,guiríamos,guiríeis,guiriam|ga,gas,ga,gamos,gais,gam|guisse,guisses,guisse,guíssemos,guísseis,guissem|gue,ga,gamos,gui,gam|guir,guires,guir,guirmos,guirdes,guirem",
        "iar|iar|iando|iado|eio,eias,eia,iamos,iais,eiam|iava,iavas,iava,iávamos,iáveis,iavam|iei,iaste,iou,iamos/iámos,iastes,iaram|iara,iaras,iara,iáramos,iáreis,iaram|iarei,iarás,iará,iaremos,iareis,iarão|iaria,iarias,iaria,iaríamos,iaríeis,iariam|eie,eies,eie,iemos,ieis,eiem|iasse,iasses,iasse,iássemos,iásseis,iassem|eia,eie,iemos,iai,eiem|iar,iares,iar,iarmos,iardes,iarem",
        "ibir|ibir|ibindo|ibido|íbo,íbes,íbe,ibimos,ibis,íbem|ibia,ibias,ibia,ibíamos,ibíeis,ibiam|ibi,ibiste,ibiu,ibimos,ibistes,ibiram|ibira,ibiras,ibira,ibíramos,ibíreis,ibiram|ibirei,ibirás,ibirá,ibiremos,ibireis,ibirão|ibiria,ibirias,ibiria,ibiríamos,ibiríeis,ibiriam|íba,íbas,íba,ibamos,ibais,íbam|ibisse,ibisses,ibisse,ibíssemos,ibísseis,ibissem|íbe,íba,ibamos,ibi,íbam|ibir,ibires,ibir,ibirmos,ibirdes,ibirem",
        "ler|ler|lendo|lido|leio,lês,lê,lemos,ledes,leem|lia,lias,lia,líamos,líeis,liam|li,leste,leu,lemos,lestes,leram|lera,leras,lera,lêramos,lêreis,leram|lerei,lerás,lerá,leremos,lereis,lerão|leria,lerias,leria,leríamos,leríeis,leriam|leia,leias,leia,leiamos,leiais,leiam|lesse,lesses,lesse,lêssemos,lêsseis,lessem|lê,leia,leiamos,lede,leiam|ler,leres,ler,lermos,lerdes,lerem",
        "oar|oar|oando|oado|oo,oas,oa,oamos,oais,oam|oava,oavas,oava,oávamos,oáveis,oavam|oei,oaste,oou,oamos/oámos,oastes,oaram|oara,oaras,oara,oáramos,oáreis,oaram|oarei,oarás,oará,oaremos,oareis,oarão|oaria,oarias,oaria,oaríamos,oaríeis,oariam|oe,oes,oe,oemos,oeis,oem|oasse,oasses,oasse,oássemos,oásseis,oassem|oa,oe,oemos,oai,oem|oar,oares,oar,oarmos,oardes,oarem",
        "oer|oer|oendo|oído|oo,óis,ói,oemos,oeis,oem|oía,oías,oía,oíamos,oíeis,oíam|oí,oeste,oeu,oemos,oestes,oeram|oera,oeras,oera,oêramos,oêreis,oeram|oerei,oerás,oerá,oeremos,oereis,oerão|oeria,oerias,oeria,oeríamos,oeríeis,oeriam|oa,oas,oa,oamos,oais,oam|oesse,oesses,oesse,oêssemos,oêsseis,oessem|ói,oa,oamos,oei,oam|oer,oeres,oer,oermos,oerdes,oerem",
        "ouvir|ouvir|ouvindo|ouvido|ouço,ouves,ouve,ouvimos,ouvis,ouvem|ouvia,ouvias,ouvia,ouvíamos,ouvíeis,ouviam|ouvi,ouviste,ouviu,ouvimos,ouvistes,ouviram|ouvira,ouviras,ouvira,ouvíramos,ouvíreis,ouviram|ouvirei,ouvirás,ouvirá,ouviremos,ouvireis,ouvirão|ouviria,ouvirias,ouviria,ouviríamos,ouviríeis,ouviriam|ouça,ouças,ouça,ouçamos,ouçais,ouçam|ouvisse,ouvisses,ouvisse,ouvíssemos,ouvísseis,ouvissem|ouve,ouça,ouçamos,ouvi,ouçam|ouvir,ouvires,ouvir,ouvirmos,ouvirdes,ouvirem",
        "seguir|seguir|seguindo|seguido|sigo,segues,segue,seguimos,seguis,seguem|seguia,seguias,seguia,seguíamos,seguíeis,seguiam|segui,seguiste,seguiu,seguimos,seguistes,seguiram|seguira,seguiras,seguira,seguíramos,seguíreis,seguiram|seguirei,seguirás,seguirá,seguiremos,seguireis,seguirão|seguiria,seguirias,seguiria,seguiríamos,seguiríeis,seguiriam|siga,sigas,siga,sigamos,sigais,sigam|seguisse,seguisses,seguisse,seguíssemos,seguísseis,seguissem|segue,siga,sigamos,segui,sigam|seguir,seguires,seguir,seguirmos,seguirdes,seguirem",
        "ser|ser|sendo|sido|sou,és,é,somos,sois,são|era,eras,era,éramos,éreis,eram|fui,foste,foi,fomos,fostes,foram|fora,foras,fora,fôramos,fôreis,foram|serei,serás,será,seremos,sereis,serão|seria,serias,seria,seríamos,seríeis,seriam|seja,sejas,seja,sejamos,sejais,sejam|fosse,fosses,fosse,fôssemos,fôsseis,fossem|sê,seja,sejamos,sede,sejam|ser,seres,ser,sermos,serdes,serem",
        "ter|ter|tendo|tido|tenho,téns,tém,temos,tendes,têm|tinha,tinhas,tinha,tínhamos,tínheis,tinham|tive,tiveste,teve,tivemos,tivestes,tiveram|tivera,tiveras,tivera,tivéramos,tivéreis,tiveram|terei,terás,terá,teremos,tereis,terão|teria,terias,teria,teríamos,teríeis,teriam|tenha,tenhas,tenha,tenhamos,tenhais,tenham|tivesse,tivesses,tivesse,tivéssemos,tivésseis,tivessem|tém,tenha,tenhamos,tende,tenham|ter,teres,ter,termos,terdes,terem",
        "truir|truir|truindo|truído|truo,tróis,trói,truímos,truís,troem|truía,truías,truía,truíamos,truíeis,truíam|truí,truíste,truiu,truímos,truístes,truíram|truíra,truíras,truíra,truíramos,truíreis,truíram|truirei,truirás,truirá,truiremos,truireis,truirão|truiria,truirias,truiria,truiríamos,truiríeis,truiriam|trua,truas,trua,truamos,truais,truam|truísse,truísses,truísse,truíssemos,truísseis,truíssem|trói,trua,truamos,truí,truam|truir,truíres,truir,truirmos,truirdes,truírem",
        "uar|uar|uando|uado|uo,uas,ua,uamos,uais,uam|uava,uavas,uava,uávamos,uáveis,uavam|uei,uaste,uou,uamos/uámos,uastes,uaram|uara,uaras,uara,uáramos,uáreis,uaram|uarei,uarás,uará,uaremos,uareis,uarão|uaria,uarias,uaria,uaríamos,uaríeis,uariam|ue,ues,ue,uemos,ueis,uem|uasse,uasses,uasse,uássemos,uásseis,uassem|ua,ue,uemos,uai,uem|uar,uares,uar,uarmos,uardes,uarem",
        "uir|uir|uindo|uído|uo,uis,ui,uímos,uís,uem|uía,uías,uía,uíamos,uíeis,uíam|uí,uíste,uiu,uímos,uístes,uíram|uíra,uíras,uíra,uíramos,uíreis,uíram|uirei,uirás,uirá,uiremos,uireis,uirão|uiria,uirias,uiria,uiríamos,uiríeis,uiriam|ua,uas,ua,uamos,uais,uam|uísse,uísses,uísse,uíssemos,uísseis,uíssem|ui,ua,uamos,uí,uam|uir,uíres,uir,uirmos,uirdes,uírem",
        "uzir|uzir|uzindo|uzido|uzo,uzes,uz,uzimos,uzis,uzem|uzia,uzias,uzia,uzíamos,uzíeis,uziam|uzi,uziste,uziu,uzimos,uzistes,uziram|uzira,uziras,uzira,uzíramos,uzíreis,uziram|uzirei,uzirás,uzirá,uziremos,uzireis,uzirão|uziria,uzirias,uziria,uziríamos,uziríeis,uziriam|uza,uzas,uza,uzamos,uzais,uzam|uzisse,uzisses,uzisse,uzíssemos,uzísseis,uzissem|uz,uza,uzamos,uzi,uzam|uzir,uzires,uzir,uzirmos,uzirdes,uzirem",
        "ver|ver|vendo|visto|vejo,vês,vê,vemos,vedes,veem|via,vias,via,víamos,víeis,viam|vi,viste,viu,vimos,vistes,viram|vira,viras,vira,víramos,víreis,viram|verei,verás,verá,veremos,vereis,verão|veria,verias,veria,veríamos,veríeis,veriam|veja,vejas,veja,vejamos,vejais,vejam|visse,visses,visse,víssemos,vísseis,vissem|vê,veja,vejamos,vede,vejam|ver,veres,ver,vermos,verdes,verem",
        "vir|vir|vindo|vindo|venho,véns,vém,vimos,vindes,vêm|vinha,vinhas,vinha,vínhamos,vínheis,vinham|vim,vieste,veio,vimos,viestes,vieram|viera,vieras,viera,viéramos,viéreis,vieram|virei,virás,virá,viremos,vireis,virão|viria,virias,viria,viríamos,viríeis,viriam|venha,venhas,venha,venhamos,venhais,venham|viesse,viesses,viesse,viéssemos,viésseis,viessem|vém,venha,venhamos,vinde,venham|vir,vires,vir,virmos,virdes,virem",
        "çar|çar|çando|çado|ço,ças,ça,çamos,çais,çam|çava,çavas,çava,çávamos,çáveis,çavam|cei,çaste,çou,çamos/çámos,çastes,çaram|çara,çaras,çara,çáramos,çáreis,çaram|çarei,çarás,çará,çaremos,çareis,çarão|çaria,çarias,çaria,çaríamos,çaríeis,çariam|ce,ces,ce,cemos,ceis,cem|çasse,çasses,çasse,çássemos,çásseis,çassem|ça,ce,cemos,çai,cem|çar,çares,çar,çarmos,çardes,çarem"
    };

    /**
     * Lazily created single instance, assigned only inside getInstance.
     */
    private static PortugueseConjugator   instance   = null;
    /**
     * Scratch buffer reused for every row by buildForms and buildFromRow; each row sets its length
     * to zero before writing, so its contents must be turned into a String before the next row
     * begins. Being static, it is one buffer for all callers.
     */
    static final StringBuilder rowBuffer = new StringBuilder(64);

    /**
     * Indexed like the thirteen fields of a verbTables record after its key and like
     * tensePatterns, so index 9 is the present subjunctive that listTenses hides for defective
     * verbs and index 11 is the five-form imperative.
     */
    private final String tenseNames[] = {
        "Infinitivo impessoal", // 0
        "Gerúndio", // 1
        "Participio", //2
        "Presente indicativo", 
        "Pretérito imperfeito",
        "Pretérito perfeito", 
        "Pretérito mais-que-perfeito",
        "Futuro", 
        "Condicional", 
        "Presente subjuntivo", // 9
        "Pretérito imperfeito subjuntivo", 
        "Imperativo", // 11
        "Infinitivo pessoal" // 12
    };

    /**
     * Private so the only instance comes from getInstance.
     */
    private PortugueseConjugator() {
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static PortugueseConjugator getInstance() {
        if (instance == null)
            instance = new PortugueseConjugator();
        return instance;
    }

    /**
     * Returns every tense name in tenseNames order, leaving out index 9 when flags contains
     * "defectivo"; flags must be non-null because contains is called on it. This matches
     * conjugate, where both defective types blank all six present subjunctive forms and buildForms
     * then drops that row.
     */
    @Override
    public String[] listTenses(String flags) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < tenseNames.length; i++) 
            if (i == 9 && flags.contains("defectivo"))
                continue;
            else l.add(tenseNames[i]);
        return l.size() > 0 ? l.toArray(new String[l.size()]) : null;
    }

    /**
     * Tells whether flags has a shape conjugate can handle, using the same parsing; glosa is not
     * consulted.
     */
    public static boolean supports(String glosa, String flags) {
        // Without flags there is no ending to look up, so the answer is false.
        if (flags != null) {
            // String.split drops trailing empty strings, so "fal|ar|" still yields two tokens.
            String tokens[] = flags.split("\\|");
            String verb;
            // substring(8) skips the seven characters of "conj.pt" plus the one separator after
            // them, so a head made of "conj.pt", one separator and "ar" gives the key "ar|".
            if (flags.startsWith("conj.pt")) {
                // Flags containing "{{" are refused here, and conjugate returns null for them.
                if (flags.contains("{{"))
                    return false;
                else if (tokens.length >= 3) {
                    // Three or more tokens are treated as a spelled-out row, and buildFromRow
                    // reads up to index 73, so at least 74 tokens are required.
                    if (tokens.length <= 73)
                        return false;
                    else return true;
                } else verb = tokens[0].substring(8) + "|";
            } else {
                // In the other shape the stem is the first token and the ending the second, so one
                // token is not enough.
                if (tokens.length < 2)
                    return false;
                else verb = tokens[1] + "|";
            }
            // With exactly three tokens and "or" in the middle, the third token plus "r" becomes
            // the key, so "p|or|ô" looks for the "ôr" record.
            if (tokens.length == 3 && tokens[1].equals("or"))
                verb = tokens[2] + "r|";
            // The trailing "|" on verb makes startsWith an exact match on the record key rather
            // than a prefix match.
            for (String table : verbTables) 
                if (table.startsWith(verb))
                    return true;
        }
        return false;
    }

    /**
     * Returns the rows for the verb described by flags, or null when flags is null or contains
     * "{{", when the stem|ending shape has fewer than two tokens, or when no record has the
     * requested ending. glosa is passed on to buildTenses as its verb argument.
     */
    @Override
    public List<ConjugationRow> conjugate(String glosa, String flags, boolean justTense) {
        if (flags != null) {
            String verb = null;
            boolean impessoal = false;
            String tokens[] = flags.split("\\|");
            String stem;
            // A conj.pt head with three or more tokens goes straight to buildFromRow, without the
            // table lookup or the length test that supports applies.
            if (flags.startsWith("conj.pt")) {
                if (flags.contains("{{")) 
                    return null;
                else if (tokens.length >= 3) 
                    return buildFromRow(tokens);
                else {
                    // A conj.pt head on its own gives an empty stem, so the forms are the bare
                    // endings of the record.
                    stem = tokens.length < 2 ? "" : tokens[1];
                    verb = tokens[0].substring(8) + "|";
                }
            } else {
                if (tokens.length < 2)
                    return null;
                else {
                    stem = tokens[0];
                    verb = tokens[1] + "|";
                    // Same "or" rule as supports: "p|or|ô" gives stem "p" and key "ôr|", so the
                    // present indicative 1s becomes "p" plus "onho", "ponho".
                    if (tokens.length == 3 && tokens[1].equals("or"))
                        verb = tokens[2] + "r|";
                }
            }
            // Overrides are keyed by tensePatterns names; buildForms prints "-" for an empty
            // value. Every token is scanned, including stem and ending, but only tokens containing
            // "=" with the key "tipo" have an effect.
            TreeMap<String,String> overrides = new TreeMap<String,String>();
            for (String p : tokens) {
                int i = p.indexOf("=");
                if (i != -1) {
                    // Both sides are trimmed, so "tipo = impessoal" is recognised as well.
                    String key = p.substring(0, i).trim();
                    String value = p.substring(i+1).trim();
                    if (key.equals("tipo"))
                        switch (value) {
                        // Blanks the whole present subjunctive, i.p.1s, and im.3s, im.1p and
                        // im.3p, so of the imperative only im.2s and im.2p remain.
                        case "defectivo.1":
                            overrides.put("s.p.1s", "");
                            overrides.put("s.p.2s", "");
                            overrides.put("s.p.3s", "");
                            overrides.put("s.p.1p", "");
                            overrides.put("s.p.2p", "");
                            overrides.put("s.p.3p", "");
                            overrides.put("i.p.1s", "");
                            overrides.put("im.3s", "");
                            overrides.put("im.1p", "");
                            overrides.put("im.3p", "");
                            break;
                        // Adds i.p.2s, i.p.3s, i.p.3p and im.2s to the blanks of defectivo.1,
                        // leaving only 1p and 2p of the present indicative and only im.2p of the
                        // imperative.
                        case "defectivo.2":
                            overrides.put("s.p.1s", "");
                            overrides.put("s.p.2s", "");
                            overrides.put("s.p.3s", "");
                            overrides.put("s.p.1p", "");
                            overrides.put("s.p.2p", "");
                            overrides.put("s.p.3p", "");
                            overrides.put("i.p.1s", "");
                            overrides.put("i.p.2s", "");
                            overrides.put("i.p.3s", "");
                            overrides.put("i.p.3p", "");
                            overrides.put("im.2s", "");
                            overrides.put("im.3s", "");
                            overrides.put("im.1p", "");
                            overrides.put("im.3p", "");
                            break;
                        // impessoal fills no overrides; it makes buildTenses choose prefixesB.
                        case "impessoal":
                            impessoal = true;
                            break;
                        }
                } 
            }
            // Linear search in table order; the first record whose key equals the ending is used.
            for (int i = 0; i < verbTables.length; i++) 
                if (verbTables[i].startsWith(verb)) {
                    // j marks the end of the key field, and dropping it leaves the thirteen fields
                    // indexed as tenseNames.
                    int j = verbTables[i].indexOf("|");
                    return buildTenses(verbTables[i].substring(j+1).split("\\|"), glosa, stem,  
                        overrides, impessoal, justTense);
                }
        }
        // Reached when flags is null or no record matches the ending.
        return null;
    }

    /**
     * Turns the thirteen fields of a record into rows: stem plus ending for the three single
     * forms, then buildForms for each person tense, using tensePatterns at the same index as
     * override keys.
     */
    protected List<ConjugationRow> buildTenses(String[] entries, String verb, String stem, 
    TreeMap<String,String> overrides, boolean impessoal, boolean justTense) {
        List<ConjugationRow> l = new ArrayList<ConjugationRow>();
        // Impersonal verbs keep only the third person singular; otherwise every person is written
        // with no text before it.
        String prefixos[] = impessoal? prefixesB : blankPrefixes; 
        // With stem "fal" and the "ar" record these give "falar", "falando" and "falado", each
        // ending in a newline like the multi-form rows.
        String inf = stem + entries[0];
        l.add(new ConjugationRow(tenseNames[0], inf + '\n'));
        String ger = stem + entries[1];
        l.add(new ConjugationRow(tenseNames[1], ger + '\n'));
        String par = stem + entries[2];
        l.add(new ConjugationRow(tenseNames[2], par + '\n'));
        // Indices 3 to 10 are the six-person tenses; a null from buildForms, meaning every form is
        // "-", drops the row, which happens to the present subjunctive under either defective
        // type.
        for (int i = 3; i < 11; i++) {
            String c = buildForms(entries[i], verb, stem, par, overrides, tensePatterns[i], 
                prefixos, null, 0, justTense, true);
            if (c != null)
                l.add(new ConjugationRow(tenseNames[i], c)); 
        }
        // The imperative has no first person, so offset 1 makes its five forms use prefix
        // positions 1 to 5 while overrides use the five im. keys; with prefixesB only im.3s is
        // written. This row and the next are added even when buildForms returns null.
        l.add(new ConjugationRow(tenseNames[11], buildForms(entries[11], verb, stem, par, overrides, 
            tensePatterns[11], prefixos, null, 1, justTense, true)));
        // Personal infinitive: six forms from the last record field, with offset 0 like the other
        // six-person tenses.
        l.add(new ConjugationRow(tenseNames[12], buildForms(entries[12], verb, stem, par, overrides, 
            tensePatterns[12], prefixos, null, 0, justTense, true)));
        return l;
    }

    /**
     * Writes one line per comma-separated form of entry into rowBuffer and returns it as a String.
     * The form counter i indexes patterns directly and prefixes and suffixes shifted by
     * patternOffset, so each must hold a slot for every form. With justTense set, prefix and
     * suffix text is left out and variants are joined by "|".
     */
    protected String buildForms(String entry, String verb, String stem, String par, 
    TreeMap<String,String> overrides, String patterns[], String prefixes[], String suffixes[], 
    int patternOffset, boolean justTense, boolean check) {
        String person;
        // Clearing the shared buffer is safe here because each earlier row was already returned as
        // a String.
        rowBuffer.setLength(0);
        int cursor = 0;
        int i = 0;
        while (true) {
            // A null prefix turns this person into "-" unless an override supplies text; an empty
            // prefix enables the person with nothing written before it.
            String thisPrefix = prefixes[i + patternOffset];
            // The last form runs to the end of entry, and next == -1 ends the loop after it is
            // written.
            int next = entry.indexOf(",", cursor);
            if (next == -1)
                person = entry.substring(cursor);
            else person = entry.substring(cursor, next);
            // Overrides win over the table: a non-empty value replaces the whole form, stem
            // included, and an empty value gives "-".
            String override = overrides.get(patterns[i]);
            if (override != null) 
                if (override.length() > 0) {
                    // Prefix text and one space come before an override only when justTense is
                    // false.
                    if (!justTense && thisPrefix != null && thisPrefix.length() > 0)
                        rowBuffer.append(thisPrefix).append(" ");
                    rowBuffer.append(override);
                } else rowBuffer.append("-");
            else if (thisPrefix != null) {
                // A "/" marks alternative endings of one person, such as "amos/ámos" in the "ar"
                // perfect; they all stay on this one line.
                if (person.contains("/")) {
                    String variants[] = person.split("/");
                    boolean empty = true;
                    // The stem is repeated for each variant: stem "fal" with "amos/ámos" gives
                    // "falamos / falámos", or "falamos|falámos" when justTense is true.
                    for (String p : variants) {
                        if (empty)
                            empty = false;
                        else if (justTense) 
                            rowBuffer.append("|");
                        else rowBuffer.append(" / ");
                        // The prefix is written only before the first variant; setting thisPrefix
                        // to null stops it from repeating before the later ones.
                        if (!justTense && thisPrefix != null && thisPrefix.length() > 0) {
                            rowBuffer.append(thisPrefix).append(" ");
                            thisPrefix = null;
                        }
                        rowBuffer.append(stem);
                        // An ending of "*" stands for the bare stem with nothing appended.
                        if (!p.equals("*")) 
                            rowBuffer.append(p);
                    }
                } else if (person.length() > 0) {
                    // Suffixes apply only to single forms and only when justTense is false.
                    // Variants never get one.
                    if (!justTense && suffixes != null && suffixes[i + patternOffset] != null) 
                        person += suffixes[i + patternOffset];
                    // Prefix and a single space, then stem and ending, for example stem "fal" and
                    // ending "o" give "falo".
                    if (!justTense && thisPrefix != null && thisPrefix.length() > 0) 
                        rowBuffer.append(thisPrefix).append(" ");
                    rowBuffer.append(stem);
                    if (!person.equals("*")) 
                        rowBuffer.append(person);
                } else rowBuffer.append("-");
            } else rowBuffer.append("-");
            // Every form, "-" included, ends with a newline, so a row always has one line per
            // person in pattern order.
            rowBuffer.append('\n');
            if (next == -1) 
                break;
            else {
                // Moves past the comma to the start of the next form and advances the pattern and
                // prefix index with it.
                cursor = next + 1;  
                i++;
            }
        }
        // With check set, a row made only of "-" and newlines counts as empty and yields null,
        // which buildTenses uses to drop it; both characters sort below 'A', while letters,
        // accented ones included, do not.
        if (check) {
            for (i = 0; i < rowBuffer.length(); i++) {
                if (rowBuffer.charAt(i) >= 'A') // Alguma forma além de "-" e quebras de linha
                    return rowBuffer.toString();
            }
            return null;
        } else return rowBuffer.toString();
    }

    /**
     * Copies a fully spelled-out row: args[0] is the conj.pt head, and the tokens after it without
     * "=" are the forms in fixed order. The first loop moves them, trimmed, to the front from
     * index 1, overwriting the caller's array, while k counts the next free slot.
     */
    protected List<ConjugationRow> buildFromRow(String args[]) {
        int k = 1;
        for (int i = 1; i < args.length; i++) {
            if (!args[i].contains("="))
                args[k++] = args[i].trim();
        }
        List<ConjugationRow> l = new ArrayList<ConjugationRow>();
        // Positions 1 to 3 hold the infinitive, gerund and participle.
        l.add(new ConjugationRow(tenseNames[0], args[1] + '\n'));
        l.add(new ConjugationRow(tenseNames[1], args[2] + '\n'));
        l.add(new ConjugationRow(tenseNames[2], args[3] + '\n'));
        int i = 4;
        // Eight six-form tenses fill positions 4 to 51, leaving i at 52.
        for (int m = 3; m < 11; m++) {
            rowBuffer.setLength(0);
            for (int j = i; j < i + 6; j++) 
                rowBuffer.append(args[j]).append('\n');
            l.add(new ConjugationRow(tenseNames[m], rowBuffer.toString()));
            i += 6;
        }
        rowBuffer.setLength(0);
        // The six values at positions 52 to 57 are skipped, so the imperative comes from positions
        // 58 to 62.
        i += 6;
        for (int j = i; j < i + 5; j++) 
            rowBuffer.append(args[j]).append('\n');
        l.add(new ConjugationRow(tenseNames[11], rowBuffer.toString()));
        // i moves past the five imperative values and five more, to 68, so the personal infinitive
        // reads positions 68 to 73; this highest index is why supports asks for more than 73
        // tokens.
        i += 5 + 5;
        rowBuffer.setLength(0);
        for (int j = i; j < i +6; j++) 
            rowBuffer.append(args[j]).append('\n');
        l.add(new ConjugationRow(tenseNames[12], rowBuffer.toString()));
        // Always returns thirteen rows and, unlike buildForms with check set, keeps rows that hold
        // only "-".
        return l;
    }
}
