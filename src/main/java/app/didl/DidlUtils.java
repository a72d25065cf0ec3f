/*
 * Converts between the app's tuning, channel, recording and storage identifiers and DLNA path
 * strings, and splits a DIDL-Lite XML document into one BrowseMetadataInfo per item.
 * addTuningPrefix adds the tuning prefixes and stripTuningPrefix removes them. buildChannelUri
 * writes the network, transport stream and service ids in hex, and parseServiceId reads the
 * service id back as decimal. parseMetadataList parses the XML once, serializes each child of the
 * root with nodeToString and wraps it again in DIDL_TEMPLATE. Every method is static, and the
 * class keeps no state.
 */
package app.didl;

import android.text.TextUtils;

import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DIDL（DLNAコンテンツメタデータ）の解析・生成を行うクラス
 */
public class DidlUtils {

	public static final String TAG = "f";

	public static final int HEADER_LENGTH = 6; // ヘッダー長
	/**
	 * Also the minimum length that parseVideoIdentifier accepts; the number starts at this index.
	 */
	public static final int SUFFIX_OFFSET = 11;

	/**
	 * チューニングプレフィックスからIDを取得
	 * 
	 * @param raw チューン文字列
	 * @param type 放送タイプ（地デジ／衛星等）
	 * @return 放送局IDやサービスIDなど
	 */
	public static String stripTuningPrefix(
			BroadcastingTypeManager.BroadcastingType type, String raw) {
		final String tunTrd = "TUNTRD_";
		final String tunBsd = "TUNBSD_";
		final String tunCsd = "TUNCSD_";

		String prefix;
		// A null type throws NullPointerException at the switch, and any type other than the three
		// listed returns null; addTuningPrefix and buildChannelUri follow the same pattern.
		switch (type) {
		case Digital:
			prefix = tunTrd;
			break;
		case BS:
			prefix = tunBsd;
			break;
		case CS:
			prefix = tunCsd;
			break;
		default:
			return null;
		}
		// replace removes every occurrence, not only a leading one: "TUNBSD_101" with BS gives
		// "101", and a string without the prefix comes back unchanged.
		return raw.replace(prefix, "");
	}

	/**
	 * サービスIDの取得
	 * 16進数で指定されたものを、アプリケーション用の10進数のサービスIDに変換します。
	 * 
	 * @param path DLNAパス（例：...&svid=20d7）
	 * @return 10進数のサービスID文字列
	 */
	public static String parseServiceId(String path) {
		// Everything after "svid=" is taken, so it must be the last parameter: "...&svid=20d7"
		// gives 0x20d7 = 8407, while any trailing text makes the parse fail and the method return
		// null.
		String serviceId = "";
		// "svid=" の直後にあるIDを16進数で取得
		serviceId = path.substring(path.indexOf("svid=") + 5);
		try {
			// 10進数に変換した数値をアプリケーションで扱いやすい形にします
			serviceId = Integer.toString(Integer.parseInt(serviceId, 16));
		} catch (NumberFormatException e) {
			return null;
		}

		return serviceId;
	}

	/**
	 * チューニングプレフィックスの追加
	 * [放送タイプ]_[ID] の形式で結合し、アプリケーションが識別できるユニークな文字列を作成します。
	 * 
	 * @param id 放送局ID
	 * @param type 放送タイプ（地デジ／衛星等）
	 * @return 放送局ID名
	 */
	public static String addTuningPrefix(String id, BroadcastingTypeManager.BroadcastingType type) {
		final String tunTrd = "TUNTRD_";
		final String tunBsd = "TUNBSD_";
		final String tunCsd = "TUNCSD_";
		StringBuilder builder;
		builder = new StringBuilder();
		switch (type) {
		case Digital:
			builder.append(tunTrd);
			break;
		case BS:
			builder.append(tunBsd);
			break;
		case CS:
			builder.append(tunCsd);
			break;
		default:
			return null;
		}
		// Inverse of stripTuningPrefix: "101" with BS gives "TUNBSD_101".
		builder.append(id);
		return builder.toString();
	}

	/**
	 * チューナーへのアクセスURL生成
	 * DLNAのパス形式に基づき、放送種別に応じたエンドポイントURLを組み立てます。
	 * 
	 * @param networkId ネットワークID
	 * @param transportStreamId トランスポートストリームID
	 * @param serviceId サービスID
	 * @param type 放送タイプ（地デジ／衛星等）
	 * @return チャンネルのURL
	 */
	public static String buildChannelUri(String networkId, String transportStreamId, String serviceId, BroadcastingTypeManager.BroadcastingType type) {
		final String dttb = "0/video/LiveTuner/DTTB";
		final String bs = "0/video/LiveTuner/BS";
		final String cs = "0/video/LiveTuner/CS";

		StringBuilder builder = new StringBuilder();
		switch (type) {
		case Digital:
			builder.append(dttb);
			break;
		case BS:
			builder.append(bs);
			break;
		case CS:
			builder.append(cs);
			break;
		default:
			return null;
		}
		builder.append("/ch?nid=");
		// Ids arrive as decimal strings and are written as lowercase hex, so "32736" becomes
		// "7fe0"; a non-numeric id throws NumberFormatException to the caller.
		builder.append(Integer.toHexString(Integer.parseInt(networkId)));
		// The ampersand is escaped as "&amp;" so the URI can be placed in XML text.
		builder.append("&amp;tsid=");
		builder.append(Integer.toHexString(Integer.parseInt(transportStreamId)));
		// parseServiceId also finds "svid=" inside "&amp;svid=", and because this value is
		// appended last, it reads it back.
		builder.append("&amp;svid=");
		builder.append(Integer.toHexString(Integer.parseInt(serviceId)));
		return builder.toString();
	}

	/**
	 * ビデオ識別子の取得
	 * 保存先プレフィックスと16進数の通し番号から識別子を生成します。
	 * 
	 * @param videoNum ビデオID（16進文字列）
	 * @return "V_" または "USBV_" に10進数の番号を付けた識別子
	 */
	public static String parseVideoIdentifier(String videoNum) {
		String prefixV = "V_";
		String prefixUsbv = "USBV_";
		final String addrHDD = "0x0000"; // HDDのプレフィックス
		final String addrUsbhdd = "0x0002"; // USBHDDのプレフィックス

		// Example: "0x0000ABCDE1f" starts with the HDD prefix, and its text after index 11, "1f",
		// gives "V_31". Exactly 11 characters leave an empty suffix, and Integer.parseInt then
		// throws NumberFormatException.
		if (!TextUtils.isEmpty(videoNum) && videoNum.length() >= SUFFIX_OFFSET) {
			StringBuilder builder = new StringBuilder();
			String value = videoNum.substring(0, HEADER_LENGTH);
			if (value.equals(addrHDD)) {
				builder.append(prefixV);
			} else if (value.equals(addrUsbhdd)) {
				builder.append(prefixUsbv);
			} else {
				return null;
			}
			// 先頭11文字より後ろの16進数を数値に戻す
			builder.append(Integer.parseInt(videoNum.substring(SUFFIX_OFFSET), 16));
			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * PVRのURLを作ります。
	 * 録画ID（pvrId）からアプリ固有のURL形式を生成します。
	 * 
	 * @param pvrId 録画ID
	 * @return PVRIDからURLパス構成部分の取得
	 */
	public static String buildPvrUrl(String pvrId) {
		StringBuilder builder = new StringBuilder();
		builder.append("0/video/all/pvr?id=");
		// The id is appended as is, without URL encoding.
		builder.append(pvrId);
		return builder.toString();
	}

	/**
	 * DIDL XMLを解析し、ルート要素の各子要素から BrowseMetadataInfo を生成します。
	 * 
	 * @param id コンテンツID
	 * @param didlInfo DIDL XML文字列
	 * @return BrowseMetadataInfo のリスト
	 */
	public static ArrayList<BrowseMetadataInfo> parseMetadataList(String id,
			String didlInfo) {
		ArrayList<BrowseMetadataInfo> resultsList = new ArrayList<BrowseMetadataInfo>();

		Node itemNode = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// 外部エンティティを解決させないためDOCTYPE宣言を禁止
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e1) {
			// 未対応のパーサーではそのまま続行
		}
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// getBytes uses the platform default charset, and any parse error leaves itemNode
			// null, so the method returns an empty list.
			itemNode = documentBuilder.parse(new ByteArrayInputStream(didlInfo.getBytes()));

		} catch (ParserConfigurationException e1) {
			e1.getMessage();
		} catch (SAXException e1) {
			e1.getMessage();
		} catch (IOException e1) {
			e1.getMessage();
		}

		// itemNode is the parsed Document, so its first child is taken as the root element, and
		// each child of that root is treated as one item.
		if (itemNode != null) {
			// <Item> ～ </Item>
			NodeList nodeList = itemNode.getFirstChild().getChildNodes();

			int nodeCount = nodeList.getLength();
			int index = 0;
			Node node = null;
			for (index = 0; index < nodeCount; index++) {

				node = nodeList.item(index);
				node.hasAttributes();
				node.hasChildNodes();
				// Whitespace text nodes and empty elements have no children and are skipped.
				if (node.hasChildNodes()) {

					// 要素1グループ作成
					BrowseMetadataInfo bmi = BrowseMetadataInfo.fromParentAndMetadata(id, String
							.format(DIDL_TEMPLATE, nodeToString(node)));
					// A null result is dropped, so the list can be shorter than the number of
					// children.
					if (bmi != null) {
						resultsList.add(bmi);
					}
				}
			}
		}

		return resultsList;
	}

	/**
	 * ノードを文字列に変換します。
	 * 内部のXML解析結果を、再度利用可能なテキスト形式に復元する際に使用します。
	 * 
	 * @param n 文字列を取得したNode情報
	 * @return Node情報を文字列に変換した結果情報、失敗時は null
	 */
	public static String nodeToString(Node n) {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;

		try {
			// XML形式のテキストを生成する準備を行います
			transformer = tf.newTransformer();
			// Without this setting the output would start with an XML declaration, which is not
			// allowed in the middle of the DIDL template.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			StringWriter writer = new StringWriter();
			// 解析したXMLツリー(ノード)を、実際の文字列に書き出します
			transformer.transform(new DOMSource(n), new StreamResult(writer));
			return writer.toString();

		} catch (TransformerConfigurationException e) {
			e.getMessage();
		} catch (TransformerException e) {
			e.getMessage();
		}
		// Configuration or transform errors end here, and the caller gets null.
		return null;
	}

	/**
	 * ビデオIDの先頭6文字から保存先（HDD／USBHDD）を判定します。
	 * 不明な場合は "HDD" を返します。
	 */
	public static String getStorageType(String videoId) {
		final String hddIdPrefix = "0x0000";
		final String usbHddIdPrefix = "0x0002";
		// The id must have at least six characters; a shorter one throws
		// StringIndexOutOfBoundsException.
		String type = videoId.substring(0, HEADER_LENGTH);
		if (type.equals(hddIdPrefix)) {
			return "HDD";
		} else if (type.equals(usbHddIdPrefix)) {
			return "USBHDD";
		} else {
			return "HDD";
		}
	}

	/**
	 * 各アイテムを囲むDIDL-Liteルート要素のテンプレートです。
	 */
	public static final String DIDL_TEMPLATE = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns=\"urn:schemas-upnp"
			+ "-org:metadata-1-0/DIDL-Lite/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata"
			+ "-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" "
			+ "xmlns:arib=\"urn:schemas-arib-or-jp:elements-1-0/\" "
			+ "xmlns:dtcp=\"urn:schemas-dtcp-com:metadata-1-0/\" "
			+ "xmlns:sptv=\"urn:schemas-skyperfectv-co-jp:elements-1-0/\" "
			+ "xmlns:xsrs=\"urn:schemas-xsrs-org:metadata-1-0/x-srs/\" "
			+ "xmlns:av=\"urn:schemas-sony-com:av\" "
			+ "xmlns:iptvf=\"urn:schemas-iptvf-or-jp:elements-1-0/\">"
			+ "%s" + "</DIDL-Lite>";
}
