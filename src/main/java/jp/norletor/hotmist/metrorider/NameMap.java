/*
 * Holds fixed lookup tables that turn the romanized codes for lines, operators, stations and train
 * types into Japanese display text, drawable resource ids, colors and small integer indices. Each
 * table is a public static HashMap filled by a static initializer block when the class is first
 * used, and nothing in this class changes them afterwards, so callers read them directly with get
 * or containsKey. Keys take a different shape in each table: operator-prefixed "Operator.Line"
 * strings, fully qualified "Operator.Line.Station" strings, bare line or station names, and
 * (integer, type code) pairs. A caller must keep or strip the prefix to suit the table it queries.
 * The tables cover different subsets, so a code found in one may be absent from another, and get
 * then returns null.
 */
package jp.norletor.hotmist.metrorider;

import android.util.Pair;

import java.util.HashMap;

/**
 * Declares only static tables, with no methods or constructor, so its data is reached as
 * NameMap.line, NameMap.mark and so on.
 */
public class NameMap {
	/**
	 * Maps an operator-prefixed line key such as "TokyoMetro.Ginza" to its Japanese line name.
	 * Values are not unique: "Seibu.Shinjuku" and "Toei.Shinjuku" both give 新宿線, so the displayed
	 * name alone cannot tell those lines apart without the owner table.
	 */
	public static final HashMap<String, String> line = new HashMap<String, String>();
	/**
	 * Maps a full line key to an R.drawable id. Only the nine TokyoMetro keys are present, so get
	 * returns null for any other line, and assigning that result straight to an int throws
	 * NullPointerException on unboxing.
	 */
	public static final HashMap<String, Integer> mark = new HashMap<String, Integer>();
	/**
	 * Maps a bare romanized station name, with no operator or line prefix, to its Japanese name;
	 * e.g. "Otemachi" gives 大手町.
	 */
	public static final HashMap<String, String> ssta = new HashMap<String, String>();
	/**
	 * Maps a fully qualified "Operator.Line.Station" key to a Japanese station name. The same
	 * station can appear under more than one line, e.g. Hiyoshi under both Tokyu.Toyoko and
	 * Tokyu.Meguro, each as its own entry.
	 */
	public static final HashMap<String, String> osta = new HashMap<String, String>();
	/**
	 * Maps a train-type code such as "Express" to its Japanese label; the same codes form the
	 * second member of the color keys.
	 */
	public static final HashMap<String, String> type = new HashMap<String, String>();
	/**
	 * Keyed by an (integer, train-type code) pair. android.util.Pair compares both members with
	 * equals, so a freshly built new Pair<Integer, String>(5, "Express") finds the stored entry.
	 */
	public static final HashMap<Pair<Integer, String>, Integer> color = new HashMap<Pair<Integer,String>, Integer>();
	/**
	 * Maps the operator part of a key, the text before the first dot, to the operator's Japanese
	 * name; e.g. "Tokyu" from "Tokyu.Toyoko" gives 東急電鉄.
	 */
	public static final HashMap<String, String> owner = new HashMap<String, String>();
	/**
	 * Maps a Tokyo Metro line name without its "TokyoMetro." prefix to an index; mark and line
	 * hold the same nine lines in prefixed form.
	 */
	public static final HashMap<String, Integer> lineid = new HashMap<String, Integer>();
	/**
	 * Maps a bare station name to a Pair whose first member is the full Japanese name and whose
	 * second is a one-character label.
	 */
	public static final HashMap<String, Pair<String, String>> ista = new HashMap<String, Pair<String,String>>();
	static {
		// The nine TokyoMetro entries come first, in the same order as in mark and lineid,
		// followed by other operators' lines. HashMap keeps no insertion order, so iterating this
		// map will not return entries in this sequence.
		line.put("TokyoMetro.Ginza", "銀座線");
		line.put("TokyoMetro.Marunouchi", "丸ノ内線");
		line.put("TokyoMetro.Hibiya", "日比谷線");
		line.put("TokyoMetro.Tozai", "東西線");
		line.put("TokyoMetro.Chiyoda", "千代田線");
		line.put("TokyoMetro.Yurakucho", "有楽町線");
		line.put("TokyoMetro.Hanzomon", "半蔵門線");
		line.put("TokyoMetro.Namboku", "南北線");
		line.put("TokyoMetro.Fukutoshin", "副都心線");
		// The only key here with no line part, so a lookup by operator name alone succeeds just
		// for JR-East.
		line.put("JR-East", "JR線");
		line.put("JR-East.Chuo", "中央線");
		line.put("JR-East.ChuoKaisoku", "中央線快速");
		line.put("JR-East.ChuoSobu", "中央・総武線各駅停車");
		line.put("JR-East.Joban", "常磐線");
		line.put("JR-East.KeihinTohoku", "京浜東北線");
		line.put("JR-East.Keiyo", "京葉線");
		line.put("JR-East.Musashino", "武蔵野線");
		line.put("JR-East.NaritaExpress", "成田エクスプレス");
		line.put("JR-East.Saikyo", "埼京線");
		line.put("JR-East.ShonanShinjuku", "湘南新宿ライン");
		line.put("JR-East.Sobu", "総武線");
		line.put("JR-East.Takasaki", "高崎線");
		line.put("JR-East.Tokaido", "東海道線");
		line.put("JR-East.Utsunomiya", "宇都宮線");
		line.put("JR-East.Yamanote", "山手線");
		line.put("JR-East.Yokosuka", "横須賀線");
		line.put("Keio.Inokashira", "井の頭線");
		line.put("Keio.Keio", "京王線");
		line.put("Keio.New", "京王新線");
		line.put("Keisei.KeiseiMain", "京成本線");
		line.put("Keisei.KeiseiOshiage", "押上線");
		line.put("MIR.TX", "つくばエクスプレス線");
		line.put("Odakyu.Odawara", "小田原線");
		line.put("SaitamaRailway.SaitamaRailway", "埼玉高速鉄道線");
		line.put("Seibu.Ikebukuro", "池袋線");
		line.put("Seibu.SeibuYurakucho", "西武有楽町線");
		line.put("Seibu.Shinjuku", "新宿線");
		line.put("TWR.Rinkai", "りんかい線");
		line.put("Tobu.Isesaki", "伊勢崎線");
		line.put("Tobu.Tojo", "東上線");
		line.put("Toei.Asakusa", "浅草線");
		line.put("Toei.Mita", "三田線");
		line.put("Toei.NipporiToneri", "日暮里・舎人ライナー");
		line.put("Toei.Oedo", "大江戸線");
		line.put("Toei.Shinjuku", "新宿線");
		line.put("Toei.TodenArakawa", "都電荒川線");
		line.put("Tokyu.DenEnToshi", "田園都市線");
		line.put("Tokyu.Meguro", "目黒線");
		line.put("Tokyu.Toyoko", "東横線");
		line.put("ToyoRapidRailway.ToyoRapidRailway", "東葉高速線");
		line.put("Yurikamome.Yurikamome", "ゆりかもめ");
	}
	static {
		// Keys must be in the full "TokyoMetro.X" form; the bare name "Ginza" used by lineid
		// returns null here.
		mark.put("TokyoMetro.Ginza", R.drawable.mark_g);
		mark.put("TokyoMetro.Marunouchi", R.drawable.mark_m);
		mark.put("TokyoMetro.Hibiya", R.drawable.mark_h);
		mark.put("TokyoMetro.Tozai", R.drawable.mark_t);
		mark.put("TokyoMetro.Chiyoda", R.drawable.mark_c);
		mark.put("TokyoMetro.Yurakucho", R.drawable.mark_y);
		mark.put("TokyoMetro.Hanzomon", R.drawable.mark_z);
		mark.put("TokyoMetro.Namboku", R.drawable.mark_n);
		mark.put("TokyoMetro.Fukutoshin", R.drawable.mark_f);
	}
	static {
		// Only bare names are held here, so an osta key such as "Toei.Mita.Otemachi" will not
		// match, while its last segment "Otemachi" does. This table writes ケ in names such as 市ケ谷,
		// whereas some osta values use the small ヶ. Comparing names as strings across tables must
		// therefore not assume either form.
		ssta.put("AoyamaItchome", "青山一丁目");
		ssta.put("Akasaka", "赤坂");
		ssta.put("AkasakaMitsuke", "赤坂見附");
		ssta.put("AkabaneIwabuchi", "赤羽岩淵");
		ssta.put("Akihabara", "秋葉原");
		ssta.put("Asakusa", "浅草");
		ssta.put("AzabuJuban", "麻布十番");
		ssta.put("Ayase", "綾瀬");
		ssta.put("Awajicho", "淡路町");
		ssta.put("Iidabashi", "飯田橋");
		ssta.put("Ikebukuro", "池袋");
		ssta.put("Ichigaya", "市ケ谷");
		ssta.put("Inaricho", "稲荷町");
		ssta.put("Iriya", "入谷");
		ssta.put("Ueno", "上野");
		ssta.put("UenoHirokoji", "上野広小路");
		ssta.put("Urayasu", "浦安");
		ssta.put("Edogawabashi", "江戸川橋");
		ssta.put("Ebisu", "恵比寿");
		ssta.put("Oji", "王子");
		ssta.put("OjiKamiya", "王子神谷");
		ssta.put("Otemachi", "大手町");
		ssta.put("Ogikubo", "荻窪");
		// The bracketed suffix is part of the value. ista gives the plain 押上 for the same key, so
		// the two tables return different text for "Oshiage"; MeijiJingumae differs between them
		// in the same way.
		ssta.put("Oshiage", "押上<スカイツリー前>");
		ssta.put("Ochiai", "落合");
		ssta.put("Ochanomizu", "御茶ノ水");
		ssta.put("OmoteSando", "表参道");
		ssta.put("Gaiemmae", "外苑前");
		ssta.put("Kagurazaka", "神楽坂");
		ssta.put("Kasai", "葛西");
		ssta.put("Kasumigaseki", "霞ケ関");
		ssta.put("Kanamecho", "要町");
		ssta.put("Kamiyacho", "神谷町");
		ssta.put("Kayabacho", "茅場町");
		ssta.put("Kanda", "神田");
		ssta.put("KitaAyase", "北綾瀬");
		ssta.put("KitaSando", "北参道");
		ssta.put("KitaSenju", "北千住");
		ssta.put("Kiba", "木場");
		ssta.put("Gyotoku", "行徳");
		ssta.put("Kyobashi", "京橋");
		ssta.put("KiyosumiShirakawa", "清澄白河");
		ssta.put("Ginza", "銀座");
		ssta.put("GinzaItchome", "銀座一丁目");
		ssta.put("Kinshicho", "錦糸町");
		ssta.put("Kudanshita", "九段下");
		ssta.put("Kojimachi", "麴町");
		ssta.put("Korakuen", "後楽園");
		ssta.put("Gokokuji", "護国寺");
		ssta.put("KotakeMukaihara", "小竹向原");
		ssta.put("KokkaiGijidomae", "国会議事堂前");
		ssta.put("Kodemmacho", "小伝馬町");
		ssta.put("Komagome", "駒込");
		ssta.put("Sakuradamon", "桜田門");
		ssta.put("Shibuya", "渋谷");
		ssta.put("Shimo", "志茂");
		ssta.put("Shirokanedai", "白金台");
		ssta.put("ShirokaneTakanawa", "白金高輪");
		ssta.put("ShinOtsuka", "新大塚");
		ssta.put("ShinOchanomizu", "新御茶ノ水");
		ssta.put("ShinKiba", "新木場");
		ssta.put("ShinKoenji", "新高円寺");
		ssta.put("Shinjuku", "新宿");
		ssta.put("ShinjukuGyoemmae", "新宿御苑前");
		ssta.put("ShinjukuSanchome", "新宿三丁目");
		ssta.put("Shintomicho", "新富町");
		ssta.put("ShinNakano", "新中野");
		ssta.put("Shimbashi", "新橋");
		ssta.put("Jimbocho", "神保町");
		ssta.put("Suitengumae", "水天宮前");
		ssta.put("Suehirocho", "末広町");
		ssta.put("Sumiyoshi", "住吉");
		ssta.put("Senkawa", "千川");
		ssta.put("Sendagi", "千駄木");
		ssta.put("Zoshigaya", "雑司が谷");
		ssta.put("Takadanobaba", "高田馬場");
		ssta.put("Takebashi", "竹橋");
		ssta.put("Tatsumi", "辰巳");
		ssta.put("TameikeSanno", "溜池山王");
		ssta.put("Tawaramachi", "田原町");
		ssta.put("ChikatetsuAkatsuka", "地下鉄赤塚");
		ssta.put("ChikatetsuNarimasu", "地下鉄成増");
		ssta.put("Tsukiji", "築地");
		ssta.put("Tsukishima", "月島");
		ssta.put("Tokyo", "東京");
		ssta.put("Todaimae", "東大前");
		ssta.put("Toyocho", "東陽町");
		ssta.put("Toyosu", "豊洲");
		ssta.put("Toranomon", "虎ノ門");
		ssta.put("NakaOkachimachi", "仲御徒町");
		ssta.put("Nagatacho", "永田町");
		ssta.put("Nakano", "中野");
		ssta.put("NakanoSakaue", "中野坂上");
		ssta.put("NakanoShimbashi", "中野新橋");
		ssta.put("NakanoFujimicho", "中野富士見町");
		ssta.put("NakaMeguro", "中目黒");
		ssta.put("NishiKasai", "西葛西");
		ssta.put("Nishigahara", "西ケ原");
		ssta.put("NishiShinjuku", "西新宿");
		ssta.put("NishiNippori", "西日暮里");
		ssta.put("NishiFunabashi", "西船橋");
		ssta.put("NishiWaseda", "西早稲田");
		ssta.put("Nijubashimae", "二重橋前");
		ssta.put("Nihombashi", "日本橋");
		ssta.put("Ningyocho", "人形町");
		ssta.put("Nezu", "根津");
		ssta.put("Nogizaka", "乃木坂");
		ssta.put("Hatchobori", "八丁堀");
		ssta.put("BarakiNakayama", "原木中山");
		ssta.put("Hanzomon", "半蔵門");
		ssta.put("HigashiIkebukuro", "東池袋");
		ssta.put("HigashiGinza", "東銀座");
		ssta.put("HigashiKoenji", "東高円寺");
		ssta.put("HigashiShinjuku", "東新宿");
		ssta.put("Hikawadai", "氷川台");
		ssta.put("Hibiya", "日比谷");
		ssta.put("HiroO", "広尾");
		ssta.put("Heiwadai", "平和台");
		ssta.put("Honancho", "方南町");
		ssta.put("HongoSanchome", "本郷三丁目");
		ssta.put("HonKomagome", "本駒込");
		ssta.put("Machiya", "町屋");
		ssta.put("Mitsukoshimae", "三越前");
		ssta.put("MinamiAsagaya", "南阿佐ケ谷");
		ssta.put("MinamiGyotoku", "南行徳");
		ssta.put("MinamiSunamachi", "南砂町");
		ssta.put("MinamiSenju", "南千住");
		ssta.put("Minowa", "三ノ輪");
		ssta.put("Myogadani", "茗荷谷");
		ssta.put("Myoden", "妙典");
		ssta.put("MeijiJingumae", "明治神宮前<原宿>");
		ssta.put("Meguro", "目黒");
		ssta.put("MonzenNakacho", "門前仲町");
		ssta.put("Yurakucho", "有楽町");
		ssta.put("Yushima", "湯島");
		ssta.put("Yotsuya", "四ツ谷");
		ssta.put("YotsuyaSanchome", "四谷三丁目");
		ssta.put("YoyogiUehara", "代々木上原");
		ssta.put("YoyogiKoen", "代々木公園");
		ssta.put("Roppongi", "六本木");
		ssta.put("RoppongiItchome", "六本木一丁目");
		ssta.put("Wakoshi", "和光市");
		ssta.put("Waseda", "早稲田");
	}
	static {
		// Keys are operator, line and station joined by dots. The line segment does not always
		// match a key of the line map: "Odakyu.Tama", "Tobu.Nikko" and
		// "ToyoRapidRailway.ToyoRapid" have no entry there. A line name therefore cannot always be
		// found by cutting off the station segment.
		osta.put("JR-East.Joban.Abiko", "我孫子");
		osta.put("JR-East.Joban.Toride", "取手");
		osta.put("JR-East.Joban.Kashiwa", "柏");
		osta.put("JR-East.Joban.Matsudo", "松戸");
		osta.put("JR-East.Chuo.Mitaka", "三鷹");
		osta.put("JR-East.ChuoChikatetsuTozai.Tsudanuma", "津田沼");
		osta.put("Toei.Mita.Mita", "三田");
		osta.put("Toei.Mita.Shibakoen", "芝公園");
		osta.put("Toei.Mita.Onarimon", "御成門");
		osta.put("Toei.Mita.Uchisaiwaicho", "内幸町");
		osta.put("Toei.Mita.Hibiya", "日比谷");
		osta.put("Toei.Mita.Otemachi", "大手町");
		osta.put("Toei.Mita.Jimbocho", "神保町");
		osta.put("Toei.Mita.Suidobashi", "水道橋");
		osta.put("Toei.Mita.Kasuga", "春日");
		osta.put("Toei.Mita.Hakusan", "白山");
		osta.put("Toei.Mita.Sengoku", "千石");
		osta.put("Toei.Mita.Sugamo", "巣鴨");
		osta.put("Toei.Mita.NishiSugamo", "西巣鴨");
		osta.put("Toei.Mita.ShinItabashi", "新板橋");
		osta.put("Toei.Mita.Itabashikuyakushomae", "板橋区役所前");
		osta.put("Toei.Mita.Itabashihoncho", "板橋本町");
		osta.put("Toei.Mita.Motohasunuma", "本蓮沼");
		osta.put("Toei.Mita.ShimuraSanchome", "志村三丁目");
		osta.put("Toei.Mita.Hasune", "蓮根");
		osta.put("Toei.Mita.Nishidai", "西台");
		osta.put("Toei.Mita.Takashimadaira", "高島平");
		osta.put("Toei.Mita.ShinTakashimadaira", "新高島平");
		osta.put("Toei.Mita.NishiTakashimadaira", "西高島平");
		osta.put("SaitamaRailway.SaitamaRailway.UrawaMisono", "浦和美園");
		osta.put("SaitamaRailway.SaitamaRailway.Hatogaya", "鳩ヶ谷");
		osta.put("ToyoRapidRailway.ToyoRapid.ToyoKatsutadai", "東葉勝田台");
		osta.put("ToyoRapidRailway.ToyoRapid.YachiyoMidorigaoka", "八千代緑ヶ丘");
		osta.put("Odakyu.Tama.Karakida", "唐木田");
		osta.put("Odakyu.Odawara.HonAtsugi", "本厚木");
		osta.put("Odakyu.Odawara.HakoneYumoto", "箱根湯本");
		osta.put("Odakyu.Odawara.Ebina", "海老名");
		osta.put("Tobu.Nikko.MinamiKurihashi", "南栗橋");
		osta.put("Tobu.Isesaki.Kuki", "久喜");
		osta.put("Tobu.Isesaki.Takenotsuka", "竹ノ塚");
		osta.put("Tobu.Isesaki.KitaKasukabe", "北春日部");
		osta.put("Tobu.Isesaki.KitaKoshigaya", "北越谷");
		osta.put("Tobu.Isesaki.TobuDoubutuKouen", "東武動物公園");
		osta.put("Tobu.Tojo.Kawagoeshi", "川越市");
		osta.put("Tobu.Tojo.Asaka", "朝霞");
		osta.put("Tobu.Tojo.Asakadai", "朝霞台");
		osta.put("Tobu.Tojo.Shiki", "志木");
		osta.put("Tobu.Tojo.Yanasegawa", "柳瀬川");
		osta.put("Tobu.Tojo.Mizuhodai", "みずほ台");
		osta.put("Tobu.Tojo.Tsuruse", "鶴瀬");
		osta.put("Tobu.Tojo.Fujimino", "ふじみ野");
		osta.put("Tobu.Tojo.KamiFukuoka", "上福岡");
		osta.put("Tobu.Tojo.Shingashi", "新河岸");
		osta.put("Tobu.Tojo.Kawagoe", "川越");
		osta.put("Tobu.Tojo.Kawagoeshi", "川越市");
		osta.put("Tobu.Tojo.Kasumigaseki", "霞ヶ関");
		osta.put("Tobu.Tojo.Tsurugashima", "鶴ヶ島");
		osta.put("Tobu.Tojo.Wakaba", "若葉");
		osta.put("Tobu.Tojo.Sakado", "坂戸");
		osta.put("Tobu.Tojo.KitaSakado", "北坂戸");
		osta.put("Tobu.Tojo.Takasaka", "高坂");
		osta.put("Tobu.Tojo.HigashiMatsuyama", "東松山");
		osta.put("Tobu.Tojo.ShinrinKoen", "森林公園");
		osta.put("Tokyu.Toyoko.Hiyoshi", "日吉");
		osta.put("Tokyu.Toyoko.MusashiKosugi", "武蔵小杉");
		osta.put("Tokyu.Toyoko.Yokohama", "横浜");
		osta.put("Tokyu.Toyoko.Kikuna", "菊名");
		osta.put("Tokyu.Toyoko.Motosumiyoshi", "元住吉");
		osta.put("Tokyu.Toyoko.Okusawa", "奥沢");
		osta.put("Tokyu.Meguro.Hiyoshi", "日吉");
		osta.put("Tokyu.Meguro.Okusawa", "奥沢");
		osta.put("Tokyu.Meguro.Motosumiyoshi", "元住吉");
		osta.put("Tokyu.Meguro.MusashiKosugi", "武蔵小杉");
		osta.put("Tokyu.DenEnToshi.FutakoTamagawa", "二子玉川");
		osta.put("Tokyu.DenEnToshi.Nagatsuta", "長津田");
		osta.put("Tokyu.DenEnToshi.Saginuma", "鷺沼");
		osta.put("Tokyu.DenEnToshi.ChuoRinkan", "中央林間");
		// Minatomirai has no entry in owner, so looking up this key's operator part there returns
		// null.
		osta.put("Minatomirai.Minatomirai.MotomachiChukagai", "元町・中華街");
		osta.put("Seibu.Ikebukuro.ShinSakuradai", "新桜台");
		osta.put("Seibu.Ikebukuro.Nerima", "練馬");
		osta.put("Seibu.Ikebukuro.Nakamurabashi", "中村橋");
		osta.put("Seibu.Ikebukuro.Fujimidai", "富士見台");
		osta.put("Seibu.Ikebukuro.NerimaTakanodai", "練馬高野台");
		osta.put("Seibu.Ikebukuro.ShakujiiKoen", "石神井公園");
		osta.put("Seibu.Ikebukuro.OizumiGakuen", "大泉学園");
		osta.put("Seibu.Ikebukuro.Hoya", "保谷");
		osta.put("Seibu.Ikebukuro.Hibarigaoka", "ひばりヶ丘");
		osta.put("Seibu.Ikebukuro.HigashiKurume", "東久留米");
		osta.put("Seibu.Ikebukuro.Kiyose", "清瀬");
		osta.put("Seibu.Ikebukuro.Akitsu", "秋津");
		osta.put("Seibu.Ikebukuro.Tokorozawa", "所沢");
		osta.put("Seibu.Ikebukuro.NishiTokorozawa", "西所沢");
		osta.put("Seibu.Ikebukuro.Kotesashi", "小手指");
		osta.put("Seibu.Ikebukuro.Sayamagaoka", "狭山ヶ丘");
		osta.put("Seibu.Ikebukuro.MusashiFujisawa", "武蔵藤沢");
		osta.put("Seibu.Ikebukuro.InariyamaKoen", "稲荷山公園");
		osta.put("Seibu.Ikebukuro.Irumashi", "入間市");
		osta.put("Seibu.Ikebukuro.Bushi", "仏子");
		osta.put("Seibu.Ikebukuro.Motokaji", "元加治");
		osta.put("Seibu.Ikebukuro.Hanno", "飯能");
	}
	
	static {
		// "Unknown" is an ordinary key that resolves like any other code. A code absent from this
		// table still gets null from get, not the 不明 label.
		type.put("Unknown", "不明");
		type.put("Local", "各停");
		type.put("Express", "急行");
		type.put("Rapid", "快速");
		type.put("SemiExpress", "準急");
		type.put("TamaExpress", "多摩急行");
		type.put("HolidayExpress", "土休急行");
		type.put("CommuterSemiExpress", "通勤準急");
		type.put("Extra", "臨時");
		type.put("RomanceCar", "特急ロマンスカー");
		type.put("RapidExpress", "快速急行");
		type.put("CommuterExpress", "通勤急行");
		type.put("LimitedExpress", "特急");
		type.put("CommuterLimitedExpress", "通勤特急");
		type.put("CommuterRapid", "通勤快速");
		type.put("ToyoRapid", "東葉快速");
	}
	static {
		// The integer ranges from 3 to 8, the same values lineid gives Tozai through Fukutoshin,
		// and no key uses 0, 1 or 2. One code can get a different color under different integers:
		// "Rapid" has one value under 3 and another under 5 and 8, and "SemiExpress" under 6
		// differs from its value under 4, 5 and 8. No pair uses "Local", so e.g. (8, "Local")
		// returns null.
		color.put(new Pair<Integer, String>(3, "CommuterRapid"), 0xFF339966);
		color.put(new Pair<Integer, String>(3, "Rapid"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(4, "TamaExpress"), 0xFF003399);
		color.put(new Pair<Integer, String>(4, "SemiExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(4, "RomanceCar"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(4, "LimitedExpress"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(5, "CommuterExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(5, "Express"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(5, "HolidayExpress"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(5, "SemiExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(5, "CommuterSemiExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(5, "Rapid"), 0xFF003399);
		color.put(new Pair<Integer, String>(5, "RapidExpress"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(6, "SemiExpress"), 0xFF003399);
		color.put(new Pair<Integer, String>(6, "Express"), 0xFFFF3300);
		// This is the only entry with 7, so any other code paired with 7 returns null.
		color.put(new Pair<Integer, String>(7, "Express"), 0xFFFF3300);
		// The entries under 8 repeat those under 5 code for code with the same values, and add
		// CommuterLimitedExpress and LimitedExpress.
		color.put(new Pair<Integer, String>(8, "CommuterExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(8, "Express"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(8, "HolidayExpress"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(8, "SemiExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(8, "CommuterSemiExpress"), 0xFF339966);
		color.put(new Pair<Integer, String>(8, "Rapid"), 0xFF003399);
		color.put(new Pair<Integer, String>(8, "RapidExpress"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(8, "CommuterLimitedExpress"), 0xFFFF3300);
		color.put(new Pair<Integer, String>(8, "LimitedExpress"), 0xFFFF3300);
	}
	
	static {
		// Covers nine operators. Prefixes that appear in line, such as Keio, Keisei, MIR, TWR and
		// Yurikamome, have no entry and return null, as does Minatomirai from osta.
		owner.put("TokyoMetro", "東京メトロ");
		owner.put("Seibu", "西武鉄道");
		owner.put("SaitamaRailway", "埼玉高速鉄道");
		owner.put("Tobu", "東武鉄道");
		owner.put("ToyoRapidRailway", "東葉高速鉄道");
		owner.put("Toei", "都営地下鉄");
		owner.put("Tokyu", "東急電鉄");
		owner.put("JR-East", "JR東日本");
		owner.put("Odakyu", "小田急電鉄");
	}
	
	static {
		// Values run from 0 to 8 with no gaps or repeats, so each fits a nine-element array; e.g.
		// "Chiyoda" gives 4. Keys are the line part only, so "TokyoMetro.Chiyoda" must have its
		// prefix removed before lookup.
		lineid.put("Ginza", 0);
		lineid.put("Marunouchi", 1);
		lineid.put("Hibiya", 2);
		lineid.put("Tozai", 3);
		lineid.put("Chiyoda", 4);
		lineid.put("Yurakucho", 5);
		lineid.put("Hanzomon", 6);
		lineid.put("Namboku", 7);
		lineid.put("Fukutoshin", 8);
	}
	
	static {
		// The label is not always the first character of the name: KitaKasukabe gives 春, Kotesashi
		// 指 and ShinjukuSanchome 三. Labels also repeat, with 中 used for ChuoRinkan,
		// MotomachiChukagai, NakaMeguro and Nakano, and 北 for KitaAyase and KitaSenju, so a label
		// cannot be mapped back to one station.
		ista.put("Abiko", new Pair<String, String>("我孫子", "我"));
		ista.put("AkabaneIwabuchi", new Pair<String, String>("赤羽岩淵", "赤"));
		ista.put("AoyamaItchome", new Pair<String, String>("青山一丁目", "青"));
		ista.put("Asakusa", new Pair<String, String>("浅草", "浅"));
		ista.put("Ayase", new Pair<String, String>("綾瀬", "綾"));
		ista.put("AzabuJuban", new Pair<String, String>("麻布十番", "麻"));
		ista.put("ChuoRinkan", new Pair<String, String>("中央林間", "中"));
		ista.put("HakoneYumoto", new Pair<String, String>("箱根湯本", "箱"));
		ista.put("Hanno", new Pair<String, String>("飯能", "飯"));
		ista.put("Hanzomon", new Pair<String, String>("半蔵門", "半"));
		ista.put("Hatogaya", new Pair<String, String>("鳩ヶ谷", "鳩"));
		ista.put("HiroO", new Pair<String, String>("広尾", "広"));
		ista.put("Hiyoshi", new Pair<String, String>("日吉", "日"));
		ista.put("Honancho", new Pair<String, String>("方南町", "方"));
		ista.put("HonAtsugi", new Pair<String, String>("本厚木", "本"));
		ista.put("Hoya", new Pair<String, String>("保谷", "保"));
		ista.put("Ichigaya", new Pair<String, String>("市ケ谷", "市"));
		ista.put("Ikebukuro", new Pair<String, String>("池袋", "池"));
		ista.put("Karakida", new Pair<String, String>("唐木田", "唐"));
		// The name is a single character, so the label equals the whole name.
		ista.put("Kashiwa", new Pair<String, String>("柏", "柏"));
		ista.put("Kasumigaseki", new Pair<String, String>("霞ケ関", "霞"));
		ista.put("Kawagoeshi", new Pair<String, String>("川越市", "川"));
		ista.put("Kikuna", new Pair<String, String>("菊名", "菊"));
		ista.put("KitaAyase", new Pair<String, String>("北綾瀬", "北"));
		ista.put("KitaKasukabe", new Pair<String, String>("北春日部", "春"));
		ista.put("KitaKoshigaya", new Pair<String, String>("北越谷", "越"));
		ista.put("KitaSenju", new Pair<String, String>("北千住", "北"));
		ista.put("Kiyose", new Pair<String, String>("清瀬", "清"));
		ista.put("KiyosumiShirakawa", new Pair<String, String>("清澄白河", "清"));
		ista.put("Komagome", new Pair<String, String>("駒込", "駒"));
		ista.put("Korakuen", new Pair<String, String>("後楽園", "後"));
		ista.put("KotakeMukaihara", new Pair<String, String>("小竹向原", "小"));
		ista.put("Kotesashi", new Pair<String, String>("小手指", "指"));
		ista.put("Kudanshita", new Pair<String, String>("九段下", "九"));
		ista.put("Kuki", new Pair<String, String>("久喜", "久"));
		ista.put("Matsudo", new Pair<String, String>("松戸", "松"));
		// Unlike the ssta value for this key, the name here carries no bracketed suffix.
		ista.put("MeijiJingumae", new Pair<String, String>("明治神宮前", "明"));
		ista.put("MinamiKurihashi", new Pair<String, String>("南栗橋", "栗"));
		ista.put("MinamiSenju", new Pair<String, String>("南千住", "南"));
		ista.put("Mitaka", new Pair<String, String>("三鷹", "三"));
		ista.put("MotomachiChukagai", new Pair<String, String>("元町・中華街", "中"));
		ista.put("Motosumiyoshi", new Pair<String, String>("元住吉", "元"));
		ista.put("MusashiKosugi", new Pair<String, String>("武蔵小杉", "武"));
		ista.put("Myoden", new Pair<String, String>("妙典", "妙"));
		ista.put("Myogadani", new Pair<String, String>("茗荷谷", "茗"));
		ista.put("Nagatacho", new Pair<String, String>("永田町", "永"));
		ista.put("Nagatsuta", new Pair<String, String>("長津田", "長"));
		ista.put("NakaMeguro", new Pair<String, String>("中目黒", "中"));
		ista.put("Nakano", new Pair<String, String>("中野", "中"));
		ista.put("NakanoFujimicho", new Pair<String, String>("中野富士見町", "富"));
		ista.put("NakanoSakaue", new Pair<String, String>("中野坂上", "坂"));
		ista.put("NishiFunabashi", new Pair<String, String>("西船橋", "西"));
		ista.put("NishiTakashimadaira", new Pair<String, String>("西高島平", "西"));
		ista.put("Ogikubo", new Pair<String, String>("荻窪", "荻"));
		ista.put("OjiKamiya", new Pair<String, String>("王子神谷", "王"));
		ista.put("Okusawa", new Pair<String, String>("奥沢", "奥"));
		ista.put("Oshiage", new Pair<String, String>("押上", "押"));
		ista.put("Roppongi", new Pair<String, String>("六本木", "六"));
		ista.put("Saginuma", new Pair<String, String>("鷺沼", "鷺"));
		ista.put("ShakujiiKoen", new Pair<String, String>("石神井公園", "石"));
		ista.put("Shibuya", new Pair<String, String>("渋谷", "渋"));
		ista.put("Shiki", new Pair<String, String>("志木", "志"));
		ista.put("Shinjuku", new Pair<String, String>("新宿", "新"));
		ista.put("ShinjukuSanchome", new Pair<String, String>("新宿三丁目", "三"));
		ista.put("ShinKiba", new Pair<String, String>("新木場", "木"));
		ista.put("ShinrinKoen", new Pair<String, String>("森林公園", "森"));
		ista.put("ShirokaneTakanawa", new Pair<String, String>("白金高輪", "白"));
		ista.put("Suitengumae", new Pair<String, String>("水天宮前", "水"));
		ista.put("Takashimadaira", new Pair<String, String>("高島平", "高"));
		ista.put("Takenotsuka", new Pair<String, String>("竹ノ塚", "竹"));
		ista.put("TobuDoubutuKouen", new Pair<String, String>("東武動物公園", "東"));
		ista.put("Tokorozawa", new Pair<String, String>("所沢", "所"));
		ista.put("Toride", new Pair<String, String>("取手", "取"));
		ista.put("Toyocho", new Pair<String, String>("東陽町", "東"));
		ista.put("ToyoKatsutadai", new Pair<String, String>("東葉勝田台", "勝"));
		ista.put("Toyosu", new Pair<String, String>("豊洲", "豊"));
		ista.put("Tsudanuma", new Pair<String, String>("津田沼", "津"));
		ista.put("Ueno", new Pair<String, String>("上野", "上"));
		ista.put("UrawaMisono", new Pair<String, String>("浦和美園", "浦"));
		ista.put("Wakoshi", new Pair<String, String>("和光市", "和"));
		// The name here writes が where osta writes ヶ for the same bare station key, so the two
		// tables give different strings for it.
		ista.put("YachiyoMidorigaoka", new Pair<String, String>("八千代緑が丘", "八"));
		ista.put("Yokohama", new Pair<String, String>("横浜", "横"));
		ista.put("YoyogiUehara", new Pair<String, String>("代々木上原", "代"));
	}
}
