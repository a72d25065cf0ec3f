/*
 * Parses the fourth protocolInfo field, a semicolon-separated list of DLNA.ORG_* pairs. The
 * profile name, operation, play speed, conversion indicator and flags each get their own field,
 * and any other pair goes into extras. ProtocolInfo2 creates it, and the constructor parses once.
 * The seek, range and flag helpers then read the stored strings on each call.
 */
package upnp.didl;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * _コンテンツの再生を制御するための情報_
 * 
 * |Param Name|Param Desc|
 * |:--|:--|
 * |DLNA.ORG_PN|ProfileNameに対応|
 * |DLNA.ORG_OP|Operationに対応|
 * |DLNA.ORG_PS|PlaySpeedに対応|
 * |DLNA.ORG_CI|ConversionIndicatorに対応|
 * |DLNA.ORG_FLAGS|Flags|
 */
public class DlnaAdditionalInfo
{
	public DlnaAdditionalInfo(String params)
	{
		protocolInfoText = params;
		parseParams(params);
	}

	/**
	 * メディアリソースのコンテント変換状態を表す。(DLNA.ORG_CI)
	 */
	public String getConversionIndicator()
	{
		return conversionIndicator;
	}

	/**
	 * 再生制御およびバッファリング制御のための各種フラグ。(16進数)
	 */
	public String getFlags()
	{
		return flags;
	}

	/**
	 * flagsの先頭8桁(16進数)を32ビット値とみなし、指定ビットが立っているか
	 */
	public boolean hasFlag(int bitNum)
	{
		// Only the first eight hex digits are read. For flags "01700000" followed by more digits,
		// the parsed value is 0x01700000; shifting right by 24 leaves 1, so bit 24 is set, as are
		// bits 20 to 22.
		if ( TextUtils.isEmpty(flags) )
			return false;
		// Bits outside 0 to 31 return false, since eight hex digits hold only 32 bits.
		if ( bitNum < 0 || bitNum > 31 )
			return false;
		try
		{
			// A flags string shorter than eight characters throws IndexOutOfBoundsException and
			// non-hex text throws NumberFormatException, and both lead to false. Parsing as a long
			// keeps values above 7FFFFFFF, such as "FFFFFFFF", from failing as they would with an
			// int parse.
			long flag = Long.parseLong(flags.substring(0, 8), 16);
			return (((int)(flag >> bitNum)) & 1) == 1;
		}
		catch (NumberFormatException ignored)
		{
		}
		catch (IndexOutOfBoundsException ignored)
		{
		}
		return false;
	}

	public String getProtocolInfoText()
	{
		return protocolInfoText;
	}

	/**
	 * (リソースプロトコルの)各種リソース操作(シーク実行/バイトリクエスト)が可能か
	 * 
	 * - Firstが`0`のとき、シークを行えない - Firstが`1`のとき、シークが行える - Secondが`0`のとき、Rangeを行えない -
	 * Secondが`1`のとき、Rangeを行える
	 * 
	 * 1. 0 0 - 再生位置のシーク不可、Rangeに対応していない 2. 0 1
	 * - 再生位置のシーク不可、Rangeに対応 3. 1 0 - 再生位置のシークに対応、Rangeに対応していない 4. 1 1
	 * - 再生位置のシークに対応、Rangeに対応
	 */
	public String getOperation()
	{
		return operation;
	}

	/**
	 * (時刻指定)シークがサポートされているか
	 */
	public boolean isSeekSupported()
	{
		// The value must be exactly two characters: "10" means seek only, "01" means range only,
		// and a missing or longer value means neither.
		return operation != null && operation.length() == 2 && operation.charAt(0) == '1';
	}

	/**
	 * Rangeがサポートされているか
	 */
	public boolean isRangeSupported()
	{
		return operation != null && operation.length() == 2 && operation.charAt(1) == '1';
	}

	public String getExtra(String name)
	{
		return extras != null ? extras.get(name) : null;
	}

	/**
	 * プロファイル名(DLNA.ORG_PN)
	 */
	public String getProfileName()
	{
		return profileName;
	}

	/**
	 * 通常再生に対して何倍速か
	 * 
	 * 以下のような文字列を設定する。
	 * 
	 * - "1": 通常再生(1倍速) - "1/2": 1/2倍速
	 */
	public String getPlaySpeed()
	{
		return playSpeed;
	}

	public final void parseParams(String params)
	{
		if ( !TextUtils.isEmpty(params) )
		{
			extras = new HashMap<>();
			String[] array = params.split(";",-1);
			for ( int i = 0; i < array.length; i++ )
			{
				// A piece without '=' is skipped, and with more than one '=' everything after the
				// second is dropped.
				String[] param = array[i].split("=",-1);
				if ( param == null || param.length < 2 )
					continue;

				// Unlike ContentFeatures, keys must match exactly, including case. The first value
				// of each known key is kept, and a repeated known key goes into extras.
				if ( profileName == null && "DLNA.ORG_PN".equals(param[0]) )
					profileName = param[1];
				else if ( operation == null && "DLNA.ORG_OP".equals(param[0]) )
					operation = param[1];
				else if ( playSpeed == null && "DLNA.ORG_PS".equals(param[0]) )
					playSpeed = param[1];
				else if ( conversionIndicator == null && "DLNA.ORG_CI".equals(param[0]) )
					conversionIndicator = param[1];
				else if ( flags == null && "DLNA.ORG_FLAGS".equals(param[0]) )
					flags = param[1];
				else
					extras.put(param[0], param[1]);
			}
		}
	}

	public Map<String, String> extras;
	public String conversionIndicator;
	public String flags;
	public String operation;
	public String playSpeed;
	public String profileName;
	public final String protocolInfoText;

	/**
	 * Bit positions for hasFlag, counted from the least significant bit of the value parsed from
	 * the first eight hex digits of flags.
	 */
	public static final int FLAG_BIT_12 = 12;
	public static final int FLAG_BIT_13 = 13;
	public static final int FLAG_BIT_14 = 14;
	public static final int FLAG_BIT_15 = 15;
	public static final int FLAG_BIT_16 = 16;
	public static final int FLAG_BIT_20 = 20;
	public static final int FLAG_BIT_21 = 21;
	public static final int FLAG_BIT_22 = 22;
	public static final int FLAG_BIT_23 = 23;
	public static final int FLAG_BIT_24 = 24;
	public static final int FLAG_BIT_25 = 25;
	public static final int FLAG_BIT_26 = 26;
	public static final int FLAG_BIT_27 = 27;
	public static final int FLAG_BIT_28 = 28;
	public static final int FLAG_BIT_29 = 29;
	public static final int FLAG_BIT_30 = 30;
	public static final int FLAG_BIT_31 = 31;
}
