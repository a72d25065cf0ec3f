/*
 * Maps genre codes, written as lowercase hex strings, to their Japanese labels and back, using one
 * fixed table of code, label and parent-code rows. Each lookup method fills its own HashMap from
 * that table on its first call and reuses it on later calls, so the table is read once per
 * direction.
 */
package app.genre;

import java.util.HashMap;
import java.util.Map;

public class GenreCodes {
	
	/**
	 * Each row is {code, label, parent code}. The sixteen top-level rows use one hex digit and a
	 * null parent; each secondary row uses two digits whose first digit names its parent, e.g.
	 * "0x12" belongs to "0x1". Lookups match codes as exact strings, so "0x1A" does not find
	 * "0x1a".
	 */
	public static String[][] categories = new String[][] {
			{"0x0", "ニュース／報道", null},
			{"0x1", "スポーツ", null},
			{"0x2", "情報／ワイドショー", null},
			{"0x3", "ドラマ", null},
			{"0x4", "音楽", null},
			{"0x5", "バラエティ", null},
			{"0x6", "映画", null},
			{"0x7", "アニメ／特撮", null},
			{"0x8", "ドキュメンタリー", null},
			{"0x9", "劇場／公演", null},
			{"0xa", "趣味／教育", null},
			{"0xb", "福祉", null},
			{"0xc", "その他", null},
			{"0xd", "不明", null},
			{"0xe", "拡張", null},
			{"0xf", "その他", null},
			
			// Secondary Categories
			{"0x00", "定時・総合", "0x0"},
			{"0x01", "天気", "0x0"},
			{"0x02", "特集・ドキュメント", "0x0"},
			{"0x03", "政治・国会", "0x0"},
			{"0x04", "経済・市況", "0x0"},
			{"0x05", "海外・国際", "0x0"},
			{"0x06", "解説", "0x0"},
			{"0x07", "討論・会談", "0x0"},
			{"0x08", "報道特番", "0x0"},
			{"0x09", "ローカル・地域", "0x0"},
			{"0x0a", "交通", "0x0"},
			{"0x0f", "ニュース／報道／その他", "0x0"},
			
			{"0x10", "スポーツニュース", "0x1"},
			{"0x11", "野球", "0x1"},
			{"0x12", "サッカー", "0x1"},
			{"0x13", "ゴルフ", "0x1"},
			{"0x14", "その他の球技", "0x1"},
			{"0x15", "相撲・格闘技", "0x1"},
			{"0x16", "オリンピック・国際大会", "0x1"},
			{"0x17", "マラソン・陸上・水泳", "0x1"},
			{"0x18", "モータースポーツ", "0x1"},
			{"0x19", "マリン・ウィンタースポーツ", "0x1"},
			{"0x1a", "競馬・公営競技", "0x1"},
			{"0x1f", "スポーツ／その他", "0x1"},
			
			{"0x20", "芸能・ワイドショー", "0x2"},
			{"0x21", "ファッション", "0x2"},
			{"0x22", "暮らし・住まい", "0x2"},
			{"0x23", "健康・医療", "0x2"},
			{"0x24", "ショッピング・通販", "0x2"},
			{"0x25", "グルメ・料理", "0x2"},
			{"0x26", "イベント", "0x2"},
			{"0x27", "番組紹介・お知らせ", "0x2"},
			{"0x2f", "情報／ワイドショー／その他", "0x2"},
			
			{"0x30", "国内ドラマ", "0x3"},
			{"0x31", "海外ドラマ", "0x3"},
			{"0x32", "時代劇", "0x3"},
			{"0x3f", "ドラマ／その他", "0x3"},
			
			{"0x40", "国内ロック・ポップス", "0x4"},
			{"0x41", "海外ロック・ポップス", "0x4"},
			{"0x42", "クラシック・オペラ", "0x4"},
			{"0x43", "ジャズ・フュージョン", "0x4"},
			{"0x44", "歌謡曲・演歌", "0x4"},
			{"0x45", "ライブ・コンサート", "0x4"},
			{"0x46", "ランキング・リクエスト", "0x4"},
			{"0x47", "カラオケ・のど自慢", "0x4"},
			{"0x48", "民謡・邦楽", "0x4"},
			{"0x49", "童謡・キッズ", "0x4"},
			{"0x4a", "民族音楽・ワールドミュージック", "0x4"},
			{"0x4f", "音楽／その他", "0x4"},
			
			{"0x50", "クイズ", "0x5"},
			{"0x51", "ゲーム", "0x5"},
			{"0x52", "トークバラエティ", "0x5"},
			{"0x53", "お笑い・コメディ", "0x5"},
			{"0x54", "音楽バラエティ", "0x5"},
			{"0x55", "旅バラエティ", "0x5"},
			{"0x56", "料理バラエティ", "0x5"},
			{"0x5f", "バラエティー／その他", "0x5"},
			
			{"0x60", "洋画", "0x6"},
			{"0x61", "邦画", "0x6"},
			{"0x62", "アニメ", "0x6"},
			{"0x6f", "映画／その他", "0x6"},
			
			{"0x70", "国内アニメ", "0x7"},
			{"0x71", "海外アニメ", "0x7"},
			{"0x72", "特撮", "0x7"},
			{"0x7f", "アニメ／特撮／その他", "0x7"},
			
			{"0x80", "ドキュメンタリー／教養", "0x8"},
			{"0x81", "社会・時事", "0x8"},
			{"0x82", "歴史・紀行", "0x8"},
			{"0x83", "自然・動物・環境", "0x8"},
			{"0x84", "宇宙・科学・医学", "0x8"},
			{"0x85", "カルチャー・伝統文化", "0x8"},
			{"0x86", "文学・文芸", "0x8"},
			{"0x87", "スポーツ", "0x8"},
			{"0x88", "ドキュメンタリー全般", "0x8"},
			{"0x89", "インタビュー・討論", "0x8"},
			{"0x8f", "ドキュメンタリー／教養／その他", "0x8"},
			
			{"0x90", "現代劇・新劇", "0x9"},
			{"0x91", "ミュージカル", "0x9"},
			{"0x92", "ダンス・バレエ", "0x9"},
			{"0x93", "落語・演芸", "0x9"},
			{"0x94", "歌舞伎・古典", "0x9"},
			{"0x9f", "劇場／公演／その他", "0x9"},
			
			{"0xa0", "旅・釣り・アウトドア", "0xa"},
			{"0xa1", "園芸・ペット・手芸", "0xa"},
			{"0xa2", "音楽・美術・工芸", "0xa"},
			{"0xa3", "囲碁・将棋", "0xa"},
			{"0xa4", "麻雀・パチンコ", "0xa"},
			{"0xa5", "車・オートバイ", "0xa"},
			{"0xa6", "コンピュータ・ＴＶゲーム", "0xa"},
			{"0xa7", "会話・語学", "0xa"},
			{"0xa8", "幼児・小学生", "0xa"},
			{"0xa9", "中学生・高校生", "0xa"},
			{"0xaa", "大学生・受験", "0xa"},
			{"0xab", "生涯教育・資格", "0xa"},
			{"0xac", "教育問題", "0xa"},
			{"0xaf", "趣味／教育／その他", "0xa"},
			
			{"0xb0", "高齢者", "0xb"},
			{"0xb1", "障害者", "0xb"},
			{"0xb2", "社会福祉", "0xb"},
			{"0xb3", "ボランティア", "0xb"},
			{"0xb4", "手話", "0xb"},
			{"0xb5", "文字（字幕）", "0xb"},
			{"0xb6", "音声解説", "0xb"},
			{"0xbf", "福祉／その他", "0xb"},
			
			{"0xca", "その他／外国語放送", "0xc"},
			{"0xcb", "その他／PPV", "0xc"},
			{"0xcc", "その他／アダルト", "0xc"},
			{"0xcf", "その他／その他", "0xc"},
			
			{"0xd1", "不明", "0xd"},
			{"0xda", "ダウンロード", "0xd"},
			{"0xdb", "プレイリスト", "0xd"},
			{"0xdf", "ジャンルなし", "0xd"}
		};
	
	/**
	 * Both caches stay null until the matching lookup first runs; edits to categories made after
	 * that are not seen by the lookups.
	 */
	public static Map<String, String> labelsByCode;
	public static Map<String, String> codesByLabel;
	
	/**
	 * Returns the code of the earliest row carrying the given label, or null when no row has that
	 * label.
	 */
	public static String codeForLabel(String label) {
		if (codesByLabel == null) {
			codesByLabel = new HashMap<String, String>();
			for (String[] row : categories) {
				String code = row[0];
				String rowLabel = row[1];
				// Some labels repeat, e.g. "その他" on 0xc and 0xf, "スポーツ" on 0x1 and 0x87, and "不明"
				// on 0xd and 0xd1; skipping keys already present keeps the earliest row, so these
				// map to "0xc", "0x1" and "0xd" rather than to the later codes.
				if (!codesByLabel.containsKey(rowLabel)) {
					codesByLabel.put(rowLabel, code);
				}
			}
		}
		
		return codesByLabel.get(label);
	}
	
	/**
	 * Returns the label for an exact code string, or null for a code not in the table.
	 */
	public static String labelForCode(String code) {
		if (labelsByCode == null) {
			labelsByCode = new HashMap<String, String>();
			for (String[] row : categories) {
				String code1 = row[0];
				String label = row[1];
				// Every code in the table is distinct, so a plain put loses no rows here, unlike
				// the label map, which has to guard against repeats.
				labelsByCode.put(code1, label);
			}
		}
		
		return labelsByCode.get(code);
	}
}
