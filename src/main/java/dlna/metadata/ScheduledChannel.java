/*
 * Represents a scheduled channel ID as text plus optional broadcasting-type, channel-type and
 * branch-number attributes. Constructors take the ID either as a string or as an int rendered as
 * 0x and four hex digits, and the four-argument ones also set a branch. listParameters turns the
 * non-null attributes into name/value pairs, and formatId passes them with the ID text to
 * XmlTags.element. readAttributes fills the same attributes back from an XmlPullParser on the
 * element.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

/**
 * 予約チャンネルのIDを表します。<br/>
 */
public class ScheduledChannel {
	
	public final static String KEY = "scheduledChannelID";
	
	/**
	 * Each attribute object is optional: a null one is left out of listParameters, and
	 * readAttributes replaces only those whose attribute is present.
	 */
	public String			channelId         = null;	// 6桁16進数文字列(0x0000)
	public BroadcastingType broadcasting     = null;
	public ChannelType 	channel           = null;
	public BranchNum 		branch            = null; // 枝番
	
	/**
	 * Applied after a short cast, so only the low 16 bits appear: 0x10400 becomes 0x0400, and 1024
	 * also becomes 0x0400.
	 */
	public final static String HEX_FORMAT = "0x%04X";
	
	
	/**
	 * コンストラクタ
	 */
	public ScheduledChannel() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ScheduledChannel(String channelId, int broadcastingType, int channelType) {
		// The three-argument forms leave branch null, so no branchNum parameter is emitted for
		// them.
		this.setChannelId(channelId);
		this.setBroadcasting(new BroadcastingType(broadcastingType));
		this.setChannel(new ChannelType(channelType));
	}
	
	public ScheduledChannel(int channelId, int broadcastingType, int channelType) {
		this.setChannelIdCode(channelId);
		this.setBroadcasting(new BroadcastingType(broadcastingType));
		this.setChannel(new ChannelType(channelType));
	}
	
	public ScheduledChannel(String channelId, int broadcastingType, int channelType, int branch) {
		this.setChannelId(channelId);
		this.setBroadcasting(new BroadcastingType(broadcastingType));
		this.setChannel(new ChannelType(channelType));
		this.setBranch(new BranchNum(branch));
	}
	
	public ScheduledChannel(int channelId, int broadcastingType, int channelType, int branch) {
		this.setChannelIdCode(channelId);
		this.setBroadcasting(new BroadcastingType(broadcastingType));
		this.setChannel(new ChannelType(channelType));
		this.setBranch(new BranchNum(branch));
	}
	
	/**
	 * パラメータを取得します。<br/>
	 * @return パラメータのリスト
	 */
	public final List<NameValuePair> listParameters() {
		// Pairs are added in the fixed order broadcastingType, channelType, branchNum; types 23
		// and 1 with branch 2 give broadcastingType=23, channelType=1, branchNum=2.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		if (this.broadcasting != null) {
			parameters.add(new NameValuePair(BroadcastingType.KEY, String.valueOf(this.broadcasting.getType())));
		}
		if (this.channel != null) {
			parameters.add(new NameValuePair(ChannelType.KEY, String.valueOf(this.channel.getType())));
		}
		if (this.branch != null) {
			parameters.add(new NameValuePair(BranchNum.KEY, String.valueOf(this.branch.getNum())));
		}
		return parameters;
	}
	
	/**
	 * @return 書式化したＩＤ文字列
	 */
	public String getFormattedId() {
		return this.formatId(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化したＩＤ文字列
	 */
	public String formatId(boolean isDoubleQuoteAdded) {
		// The ID text is passed on as stored and is null when only the no-argument constructor was
		// used.
		return XmlTags.element(ScheduledChannel.KEY, this.listParameters(), this.channelId, isDoubleQuoteAdded);
	}
	
	/**
	 * @return チャンネルＩＤ
	 */
	public String getChannelId() {
		return this.channelId;
	}
	
	/**
	 * @return 枝番
	 */
	public BranchNum getBranch() {
		return this.branch;
	}
	
	/**
	 * @return 放送種類
	 */
	public BroadcastingType getBroadcasting() {
		return this.broadcasting;
	}
	
	/**
	 * @return チャンネル種類
	 */
	public ChannelType getChannel() {
		return this.channel;
	}
	
	/**
	 * 属性を読み出します。<br/>
	 * @param parser
	 */
	public void readAttributes(XmlPullParser parser) {
		String attr;
		// Attributes are looked up with no namespace. Each present value goes through
		// Integer.parseInt, so a non-numeric one throws NumberFormatException after any attributes
		// read before it have already been replaced.
		attr = parser.getAttributeValue(null, BroadcastingType.KEY);
		if (attr != null) {
			this.broadcasting = new BroadcastingType(Integer.parseInt(attr));
		}
		attr = parser.getAttributeValue(null, ChannelType.KEY);
		if (attr != null) {
			this.channel = new ChannelType(Integer.parseInt(attr));
		}
		attr = parser.getAttributeValue(null, BranchNum.KEY);
		if (attr != null) {
			this.branch = new BranchNum(Integer.parseInt(attr));
		}
	}

	public void setBranch(BranchNum branch) {
		this.branch = branch;
	}

	public void setBroadcasting(BroadcastingType broadcasting) {
		this.broadcasting = broadcasting;
	}

	public void setChannel(ChannelType channel) {
		this.channel = channel;
	}

	/**
	 * チャンネルＩＤ(16進)
	 * @param id
	 */
	public void setChannelIdCode(int id) {
		this.setChannelId(String.format(HEX_FORMAT, (short) id));
	}
	
	/**
	 * チャンネルＩＤ(文字列)
	 * @param id
	 */
	public void setChannelId(String id) {
		this.channelId = id;
	}
	
	/**
	 * 放送種類
	 */
	public static class BroadcastingType {
		
		/**
		 * パラメータ
		 */
		public final static String	KEY 			= "broadcastingType";

		
		/**
		 * 放送種類番号
		 */
		public final static int TYPE_0  = 0;
		public final static int TYPE_2  = 2;
		public final static int TYPE_3  = 3;
		public final static int TYPE_4  = 4;
		public final static int TYPE_5  = 5;
		public final static int TYPE_10 = 10;
		public final static int TYPE_23 = 23;
		public final static int TYPE_24 = 24;
		
		/**
		 * Starts at TYPE_0 until set; any int is stored, not only the listed TYPE_ values.
		 */
		public int type = TYPE_0;
		
		public BroadcastingType() {
		}
		
		public BroadcastingType(int type) {
			this.setType(type);
		}
		
		/**
		 * @return 放送種類 
		 */
		public int getType() {
			return this.type;
		}
		
		/**
		 * @param type 放送種類
		 */
		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * チャンネルの種類
	 */
	public static class ChannelType {
		
		/**
		 * パラメータ「channelType」
		 */
		public final static String	KEY 		= "channelType";
		
		/**
		 * チャンネル種類番号
		 */
		public final static int TYPE_0   = 0;
		public final static int TYPE_1   = 1;
		public final static int TYPE_2     = 2;
		public final static int TYPE_999 = 999;
		
		/**
		 * Starts at TYPE_0; setType accepts any int, not only 0, 1, 2 or 999.
		 */
		public int type = TYPE_0;
		
		public ChannelType() {
		}
		
		public ChannelType(int type) {
			this.setType(type);
		}
		
		/**
		 * @return チャンネル種類
		 */
		public int getType() {
			return this.type;
		}
		
		/**
		 * @param type チャンネル種類
		 */
		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * 枝番
	 */
	public static class BranchNum {
		
		public final static String KEY = "branchNum";
		
		/**
		 * Has no initializer, so the no-argument constructor leaves it at the int default of 0.
		 */
		public int num;
		
		/**
		 * コンストラクタ
		 */
		public BranchNum() {
		}
		
		/**
		 * コンストラクタ
		 */
		public BranchNum(int n) {
			this.setNum(n);
		}
		
		/**
		 * @return 枝番
		 */
		public int getNum() {
			return this.num;
		}
		
		/**
		 * @param n 枝番
		 */
		public void setNum(int n) {
			this.num = n;
		}
	}
}
