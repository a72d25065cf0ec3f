/*
 * Builds a fixed lookup table from dot-separated, three-part numeric key strings to short tag
 * strings. The constructor fills it, so every new instance starts with the same entries. Because
 * it is a HashMap subclass, callers look values up with get using the exact key text, and a key
 * that is absent yields null. Nothing makes it read-only, so a put or remove on one instance
 * changes only that instance. Many keys share one value, so turning the table into a tag-to-key
 * map would lose entries.
 */
package com.draratro.tvsideview.functions.sns.twitter;

import java.util.HashMap;

/**
 * 内容：　channnel と　hashTag　の MAP<br>
 */
final class ChannelHashTagMap extends HashMap<String, String> {

	/**
	 * Explicit version tag for Java serialization, which this class inherits from HashMap.
	 * Changing the number makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7517438974293002564L;

	/**
	 * The constructor is package-private, so only code in this package can create the table. Each
	 * call re-inserts every entry, so one instance reused across lookups avoids rebuilding the
	 * whole table each time.
	 */
	ChannelHashTagMap() {
		// Keys match only by exact string equality, every dot and digit included. A get with a key
		// in another form, such as with spaces or fewer parts, returns null rather than a nearby
		// entry.
		put("32230.32230.33840", "tva");
		put("32020.32020.47136", "hometv");
		// Values repeat freely: "nhk" is also stored under many other keys, and each put with a
		// new key simply adds one more entry.
		put("32432.32432.20480", "nhk");
		put("32118.32118.41008", "tvo");
		put("32452.32452.19488", "tuy");
		// Keys come in two visible shapes. Most repeat the first part as the second, as in
		// 32230.32230.33840. Entries like this one start with 4 and have differing parts. The map
		// treats both alike, as plain strings.
		put("4.18226.243", "Jsports");
		put("32161.32161.37896", "etv");
		put("4.16626.103", "nhkbsp");
		// A second key maps to "etv", so a reverse lookup from that tag could not pick a single
		// key.
		put("32417.32417.21512", "etv");
		put("31875.31875.56344", "rkb");
		put("32070.32070.44080", "wtv");
		put("32240.32240.32768", "nhk");
		put("32210.32210.34832", "ktktv");
		put("31938.31938.52240", "rnbtv");
		put("31940.31940.52256", "itv");
		put("32707.32707.3096" , "hicbc");
		put("32261.32261.31784", "uxtv");
		put("4.18096.238", "fox");
		put("32192.32192.35840" , "nhk");
		put("32560.32560.12288" , "nhk");
		put("31941.31941.52264" , "ebc");
		put("32144.32144.38912" , "nhk");
		put("32468.32468.18464", "aab");
		put("31840.31840.58368" , "nhk");
		put("31764.31764.63520" , "qab");
		put("32178.32178.36880", "fbctv");
		put("32419.32419.21528", "chutele");
		put("31877.31877.56360" , "tvq");
		put("4.18225.242", "Jsports");
		put("32352.32352.25600" , "nhk");
		put("32208.32208.34816" , "nhk");
		put("32451.32451.19480", "yts");
		put("32709.32709.3112", "chukyotv");
		put("4.18098.231", "housoudaigaku");
		put("32739.32739.1048", "tbs");
		put("32675.32675.5144", "ksb");
		put("4.16400.151" , "bsasahi");
		put("32676.32676.5152" , "rsk");
		put("32327.32327.27704", "chibatv");
		put("32545.32545.13320", "etv");
		put("32196.32196.35872", "sdt");
		put("31843.31843.58392" , "ktn");
		put("32224.32224.33792" , "nhk");
		put("31859.31859.57368" , "tku");
		put("31892.31892.55328" , "ksstv");
		put("32420.32420.21536" , "kfb");
		put("31876.31876.56352" , "fbs");
		put("32400.32400.22528" , "nhk");
		put("31889.31889.55304", "etv");
		put("32102.32102.42032" , "kbs");
		// These two keys differ only in their last part and share the value "starch". Each entry
		// is independent, so removing one key leaves the other still resolvable.
		put("4.17520.201", "starch");
		put("4.17520.202", "starch");
		put("32195.32195.35864", "suttv");
		put("32275.32275.30744", "abn");
		put("30848.30848.56832" , "nhk");
		put("4.16593.181", "bsfuji");
		put("32528.32528.14336" , "nhk");
		put("32674.32674.5136", "rnc");
		// Values are stored as written, including non-ASCII Japanese text. get returns them
		// unchanged, with no encoding applied.
		put("4.18289.255", "日本映画専門ch");
		put("31795.31795.61464", "tos");
		put("32128.32128.39936" , "nhk");
		put("32021.32021.47144", "tss");
		put("32164.32164.37920", "tulip_tv");
		put("4.18224.234", "gch");
		put("4.18256.252", "imagica");
		put("32048.32048.45056" , "nhk");
		put("32256.32256.31744" , "nhk");
		put("31777.31777.62472", "etv");
		put("31939.31939.52248", "eattv");
		put("31888.31888.55296" , "nhk");
		put("32272.32272.30720" , "nhk");
		put("32496.32496.16384" , "nhk");
		put("32593.32593.10248", "etv");
		put("31969.31969.50184", "etv");
		put("32162.32162.37904", "knb");
		put("32434.32434.20496", "ibc");
		put("31808.31808.60416" , "nhk");
		put("32513.32513.15368", "etv");
		put("32433.32433.20488", "etv");
		put("32436.32436.20512", "menkoitv");
		put("32738.32738.1040" , "ntv");
		put("32134.32134.39984", "gbs");
		put("32592.32592.10240" , "nhk");
		put("32336.32336.26624" , "nhk");
		put("31776.31776.62464" , "nhk");
		put("32706.32706.3088", "tokaitv");
		put("32150.32150.38960" , "mietv");
		put("32484.32484.17440", "mmt");
		put("32001.32001.48136", "etv");
		put("31906.31906.54288" , "jrttv");
		put("31844.31844.58400", "ncc");
		put("32464.32464.18432" , "nhk");
		put("32311.32311.28728", "tochigitv");
		put("31762.31762.63504" , "rbc");
		put("32658.32658.6160", "tsk");
		put("31878.31878.56368" , "tnc");
		put("31968.31968.50176" , "nhk");
		put("32112.32112.40960" , "nhk");
		put("32483.32483.17432", "oxtv");
		put("31811.31811.60440", "umk");
		put("32529.32529.14344", "etv");
		put("32160.32160.37888" , "nhk");
		put("32258.32258.31760" , "bsn");
		put("32064.32064.44032" , "nhk");
		// Letter case is kept exactly as written, as in "Dlife" and "Jsports". String keys compare
		// with equals, so case would matter for keys too, though every key here is digits and
		// dots.
		put("4.18290.258" , "Dlife");
		put("31825.31825.59400", "etv");
		put("32561.32561.12296", "etv");
		put("31920.31920.53248" , "nhk");
		put("32211.32211.34840", "hab");
		put("4.16592.141", "bsntv");
		put("4.16432.191", "wowow");
		put("31857.31857.57352", "etv");
		put("32480.32480.17408" , "nhk");
		put("4.16529.200", "starch");
		put("32421.32421.21544", "tuf");
		put("31873.31873.56328", "etv");
		put("4.18258.245", "Jsports");
		put("31904.31904.54272" , "nhk");
		put("32576.32576.11264" , "nhk");
		put("32193.32193.35848", "etv");
		put("31761.31761.63496", "etv");
		put("32018.32018.47120", "rcc");
		put("32544.32544.13312" , "nhk");
		put("31921.31921.53256", "etv");
		put("32295.32295.29752", "teletama");
		put("32659.32659.6168",  "bss");
		put("32705.32705.3080", "etv");
		put("4.16530.222" , "twellv");
		put("4.16401.161" , "bstbs");
		put("4.16625.101" , "nhkbs1");
		put("32736.32736.1024" , "nhk");
		put("32260.32260.31776" , "teny");
		put("32449.32449.19464", "etv");
		put("31872.31872.56320" , "nhk");
		put("32660.32660.6176", "nkt");
		put("32359.32359.25656" , "gtv");
		put("31760.31760.63488" , "nhk");
		put("31842.31842.58384", "nbc");
		put("31845.31845.58408", "nib");
		put("32209.32209.34824", "etv");
		put("31952.31952.51200" , "nhk");
		put("31954.31954.51216", "kry");
		put("4.16528.211", "bs11");
		put("31827.31827.59416", "kts");
		put("31874.31874.56336", "kbc");
		put("31824.31824.59392" , "nhk");
		put("32179.32179.36888", "ftbtv");
		put("31793.31793.61448", "etv");
		put("32177.32177.36872", "etv");
		put("31794.31794.61456", "obs");
		put("31936.31936.52224" , "nhk");
		put("32086.32086.43056" , "suntvjp");
		put("32054.32054.45104" , "tvn");
		put("32243.32243.32792" , "uty");
		put("32038.32038.46128", "bbctv");
		// This key and one a few entries below differ only in the final number, 23609 versus
		// 23608, and both map to "tokyomx". put replaces the value for a key already present, so a
		// key listed twice would silently keep only its last value.
		put("32391.32391.23609" , "tokyomx");
		put("32721.32721.2056", "etv");
		put("31828.31828.59424", "kkb");
		put("32742.32742.1072" , "tvtokyo");
		put("32391.32391.23608" , "tokyomx");
		put("4.17489.193" , "wowow");
		put("31856.31856.57344" , "nhk");
		put("32304.32304.28672" , "nhk");
		put("4.18097.241", "BSスカパー");
		put("31858.31858.57360", "rkk");
		put("32242.32242.32784", "ybs");
		put("31890.31890.55312", "rkctv");
		put("32404.32404.22560", "abatv");
		put("32213.32213.34856", "itctv");
		put("32725.32725.2088", "ytv");
		put("32740.32740.1056" , "fujitv");
		put("32678.32678.5168", "ohk");
		put("31891.31891.55320", "tvkochi");
		put("32416.32416.21504" , "nhk");
		put("31810.31810.60432", "mrttv");
		put("32017.32017.47112", "etv");
		put("31792.31792.61440" , "nhk");
		put("32435.32435.20504", "tvi");
		put("32080.32080.43008" , "nhk");
		put("32577.32577.11272", "etv");
		put("32465.32465.18440", "etv");
		put("31796.31796.61472", "oab");
		put("31778.31778.62480", "ststv");
		put("32677.32677.5160", "tsc");
		put("32708.32708.3104", "nagoyatv");
		put("32375.32375.24632", "tvk");
		put("31767.31767.63544" , "otv");
		put("4.18257.244", "Jsports");
		put("4.18033.236", "animax");
		put("32016.32016.47104" , "nhk");
		put("32437.32437.20520", "iat");
		put("4.16433.171", "bsjapan");
		put("32723.32723.2072",  "abc");
		put("32741.32741.1064",  "tvasahi");
		put("32485.32485.17448", "khb");
		put("31953.31953.51208", "etv");
		put("32401.32401.22536", "etv");
		put("31955.31955.51224", "tys");
		put("32448.32448.19456" , "nhk");
		put("32737.32737.1032", "etv");
		put("32259.32259.31768" , "nst");
		put("32241.32241.32776", "etv");
		put("32481.32481.17416", "etv");
		put("31937.31937.52232", "etv");
		put("32450.32450.19472", "ybc");
		put("32197.32197.35880", "satv5ch");
		put("32512.32512.15360" , "nhk");
		put("32724.32724.2080",  "ktv");
		put("32273.32273.30728", "etv");
		put("32096.32096.41984" , "nhk");
		put("32257.32257.31752", "etv");
		put("32402.32402.22544", "rab");
		put("32276.32276.30752", "sbctv");
		put("4.17488.192", "wowow");
		put("31829.31829.59432", "kyt");
		put("4.18288.251", "釣りビジョン");
		put("30849.30849.56840" , "etv");
		put("32467.32467.18456", "akt");
		put("32194.32194.35856", "sbstv");
		put("32418.32418.21520", "ftv");
		put("31985.31985.49160", "etv");
		put("32274.32274.30736", "tsb");
		put("32403.32403.22552", "atv");
		put("32000.32000.48128" , "nhk");
		put("31826.31826.59408", "mbc");
		put("4.18034.256", "disneychannel");
		put("32466.32466.18448", "abs");
		put("32453.32453.19496", "saytv");
		put("31841.31841.58376", "etv");
		put("32277.32277.30760", "nbstv");
		put("31956.31956.51232", "yab");
		put("31984.31984.49152" , "nhk");
		put("31809.31809.60424", "etv");
		put("32032.32032.46080" , "nhk");
		put("31860.31860.57376", "kkt");
		put("32163.32163.37912", "bbttv");
		put("31905.31905.54280", "etv");
		put("32212.32212.34848", "mrotv");
		put("32497.32497.16392", "etv");
		put("32722.32722.2064" , "mbs");
		put("32176.32176.36864" , "nhk");
		put("31861.31861.57384", "kab");
		put("32482.32482.17424", "tbc");
		put("32019.32019.47128", "htv");
		put("32690.32690.4112", "hbc");
		put("32691.32691.4120" , "stv");
		put("32692.32692.4128" , "htb");
		put("32693.32693.4136", "uhb");
		// Last entry. The same last-put-wins rule applies to any line added here.
		put("32694.32694.4144", "tvh");
	}
}
