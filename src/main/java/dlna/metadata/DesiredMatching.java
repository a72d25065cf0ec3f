/*
 * Builds and parses a program matching ID made of network, transport-stream, service and event IDs
 * joined by commas, plus a matching-type attribute. Constructors and the setFrom methods fill the
 * parts either from strings as given or from ints rendered as four-digit hex. The service-only
 * variants clear the network and transport-stream parts. formatMatching joins the parts and hands
 * them, with the type parameter, to XmlTags.element, while parseMatchingId reads a comma string
 * back into the four fields without touching the type.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;
import java.util.ArrayList;
import java.util.List;

/**
 * 番組のマッチングIDを表します。<br/>
 */
public class DesiredMatching {

	public final static String KEY = "desiredMatchingID";
	
	// カンマ区切り
	public String networkId        = null;
	/**
	 * Each ID part is kept as text, such as 0x7FE0; network and transport-stream may be null, and
	 * formatMatching then leaves their slots empty.
	 */
	public String transportStreamId= null;
	public String serviceId        = null;
	public String eventId          = null;
	/**
	 * setMatchingType always stores a new MatchingType, even for a null string, so after any
	 * constructor with arguments this field is non-null.
	 */
	public MatchingType matchingType= null;
	
	public final static String SEPARATOR = ",";
	/**
	 * Callers cast to short before formatting, so only the low 16 bits show: 0x1234 gives 0x1234,
	 * and 65535 becomes (short) -1, which prints as 0xFFFF.
	 */
	public final static String HEX_FORMAT = "0x%04X";
	
	/**
	 * コンストラクタ
	 */
	public DesiredMatching() {
	}
	
	/**
	 * コンストラクタ
	 * @param serviceId サービスＩＤ
	 * @param eventId   イベントＩＤ
	 */
	public DesiredMatching(String serviceId, String eventId) {
		// Service and event strings are stored as given, the network and transport-stream parts
		// become null, and the type is SI_PROGRAMID.
		this.setFromPartialStrings(serviceId, eventId, MatchingType.PROGRAM_ID);
	}
	
	/**
	 * コンストラクタ
	 * @param serviceId 16進数
	 * @param eventId   16進数
	 */
	public DesiredMatching(int serviceId, int eventId) {
		this.setFromServiceIds(serviceId, eventId,  MatchingType.PROGRAM_ID);
	}
	
	/**
	 * コンストラクタ
	 * @param networkId        ネットワークＩＤ
	 * @param transportStreamId トランスポートストリームＩＤ
	 * @param serviceId        サービスＩＤ
	 * @param eventId          イベントＩＤ
	 * @param matchingType     マッチング種類
	 */
	public DesiredMatching(String networkId, String transportStreamId, String serviceId, String eventId, String matchingType) {
		this.setFromStrings(networkId, transportStreamId, serviceId, eventId, matchingType);
	}

	/**
	 * コンストラクタ
	 * @param networkId        ネットワークＩＤ(16進数)
	 * @param transportStreamId トランスポートストリームＩＤ(16進数)
	 * @param serviceId        サービスＩＤ(16進数)
	 * @param eventId          イベントＩＤ(16進数)
	 * @param matchingType     マッチング種類
	 */
	public DesiredMatching(int networkId, int transportStreamId, int serviceId, int eventId, String matchingType) {
		this.setFromIds(networkId, transportStreamId, serviceId, eventId, matchingType);
	}

	
	/**
	 * @return 書式化したマッチングＩＤ文字列
	 */
	public String getFormattedMatching() {
		return this.formatMatching(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化したマッチングＩＤ文字列
	 */
	public String formatMatching(boolean isDoubleQuoteAdded) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The type attribute is added whenever a MatchingType object exists, even if its string is
		// null.
		if (this.matchingType != null) {
			parameters.add(new NameValuePair(MatchingType.KEY, this.matchingType.getType()));
		}
		StringBuilder sb = new StringBuilder();
		// Three separators are always written, so missing network and transport-stream parts leave
		// empty slots; service 0x0400 and event 0x1234 alone give ,,0x0400,0x1234.
		if (this.networkId != null)         sb.append(this.networkId);
		sb.append(SEPARATOR);
		if (this.transportStreamId != null) sb.append(this.transportStreamId);
		sb.append(SEPARATOR).append(this.serviceId).append(SEPARATOR).append(this.eventId);
		return XmlTags.element(DesiredMatching.KEY, parameters, sb.toString(), isDoubleQuoteAdded);
	}
	
	/**
	 * @return イベントＩＤ
	 */
	public String getEventId() {
		return this.eventId;
	}
	
	/**
	 * @return ネットワークＩＤ
	 */
	public String getNetworkId() {
		return this.networkId;
	}
	
	/**
	 * @return サービスＩＤ
	 */
	public String getServiceId() {
		return this.serviceId;
	}
	
	/**
	 * @return トランスポートストリームＩＤ
	 */
	public String getTransportStreamId() {
		return this.transportStreamId;
	}
	
	/**
	 * @return マッチング種類
	 */
	public MatchingType getMatchingType() {
		return this.matchingType;
	}

	/**
	 * Sets all four IDs as hex text from ints, so (0x7FE0, 0x7FE0, 0x0400, 0x1234) formats as
	 * 0x7FE0,0x7FE0,0x0400,0x1234.
	 */
	public void setFromIds(int networkId, int transportStreamId,
			int serviceId, int eventId, String matchingType) {
		this.setNetworkIdCode(networkId);
		this.setTransportStreamIdCode(transportStreamId);
		this.setServiceIdCode(serviceId);
		this.setEventIdCode(eventId);
		this.setMatchingType(matchingType);
	}

	/**
	 * Nulls the network and transport-stream parts first, so values from an earlier full ID do not
	 * carry into formatMatching.
	 */
	public void setFromServiceIds(int serviceId, int eventId, String matchingType) {
		this.setNetworkId(null);
		this.setTransportStreamId(null);
		this.setServiceIdCode(serviceId);
		this.setEventIdCode(eventId);
		this.setMatchingType(matchingType);
	}

	public void setFromPartialStrings(String serviceId, String eventId, String matchingType) {
		this.setNetworkId(null);
		this.setTransportStreamId(null);
		this.setServiceId(serviceId);
		this.setEventId(eventId);
		this.setMatchingType(matchingType);
	}

	public void setFromStrings(String networkId, String transportStreamId,
			String serviceId, String eventId, String matchingType) {
		this.setNetworkId(networkId);
		this.setTransportStreamId(transportStreamId);
		this.setServiceId(serviceId);
		this.setEventId(eventId);
		this.setMatchingType(matchingType);
	}

	/**
	 * イベントＩＤ(16進)
	 * @param id
	 */
	public void setEventIdCode(int id) {
		// The short cast keeps only the low 16 bits, so 0x11234 is stored as 0x1234.
		this.setEventId(String.format(HEX_FORMAT, (short) id));
	}
	
	/**
	 * イベントＩＤ
	 * @param eventId
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * カンマ区切りのマッチングIDを読み込みます。<br/>
	 * @param matchingId
	 */
	public void parseMatchingId(String matchingId) {
		if (matchingId != null) {
			// A limit of -1 keeps trailing empty fields, so a,b,c, still yields four elements with
			// an empty event ID. At least four fields are expected, any further ones are ignored,
			// and a null argument leaves every field unchanged.
			String[] ids = matchingId.split(",", -1);
			this.setNetworkId(ids[0]);
			this.setTransportStreamId(ids[1]);
			this.setServiceId(ids[2]);
			this.setEventId(ids[3]);
		}
	}
	
	/**
	 * ネットワークＩＤ(16進)
	 * @param id
	 */
	public void setNetworkIdCode(int id) {
		this.setNetworkId(String.format(HEX_FORMAT, (short) id));
	}
	/**
	 * ネットワークＩＤ
	 * @param networkId
	 */
	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}
	
	/**
	 * サービスＩＤ(16進)
	 * @param id
	 */
	public void setServiceIdCode(int id) {
		this.setServiceId( String.format(HEX_FORMAT, (short) id));
	}
	
	/**
	 * サービスＩＤ
	 * @param serviceId
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	/**
	 * トランスポートストリームＩＤ(16進)
	 * @param id
	 */
	public void setTransportStreamIdCode(int id) {
		this.setTransportStreamId(String.format(HEX_FORMAT, (short) id));
	}
	
	/**
	 * トランスポートストリームＩＤ
	 * @param transportStreamId
	 */
	public void setTransportStreamId(String transportStreamId) {
		this.transportStreamId = transportStreamId;
	}
	
	/**
	 * マッチング種類
	 * @param matchingType
	 */
	public void setMatchingType(String matchingType) {
		// Wraps even a null string, so getMatchingType returns a non-null object after this call.
		this.matchingType = new MatchingType(matchingType);
	}

	/**
	 * マッチング種類
	 * 
	 */
	public static class MatchingType {
		
		/**
		 * パラメータ
		 */
		public final static String 	KEY 		= "type";
		/**
		 * PROGRAM_ID is the type the two-argument constructors apply.
		 */
		public final static String 	PROGRAM_ID	= "SI_PROGRAMID";
		public final static String 	SERIES_ID	= "SI_SERIESID";
		
		public String type = null;
		
		public MatchingType() {
		}
		
		public MatchingType(String type) {
			this.setType(type);
		}
		
		/**
		 * @return マッチング種類
		 */
		public String getType() {
			return type;
		}
		
		/**
		 * @param type マッチング種類
		 */
		public void setType(String type) {
			this.type = type;
		}
	}

}
