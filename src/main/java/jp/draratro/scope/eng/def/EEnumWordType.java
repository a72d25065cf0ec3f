package jp.draratro.scope.eng.def;

/**
 *
 * Word Type Enum
 *
 */
public enum EEnumWordType {
	/**
	 * Word of U (User Defined)
	 */
	TYPE_U(0x40000000),
	/**
	 * Word of S (Word of Original Dictionaries)
	 */
	TYPE_SF(0x20000000),
	/**
	 * Word of CU
	 */
	TYPE_CU(0x02000000),
	/**
	 * Word of SFU
	 */
	TYPE_SFU(0x01000000),
	/**
	 * Unknown Words etc...
	 */
	TYPE_S(0x00);

	/**
	 * TYPE_U, TYPE_SF, TYPE_CU and TYPE_SFU each hold a single flag bit of a word ID. TYPE_S is 0
	 * and means none of those bits is set.
	 */
	private int val;
	
	/**
	 * This equals Integer.MAX_VALUE. An ID at or above it counts as invalid, and so does any
	 * negative ID.
	 */
	private static final int UNKNOWN_WORD = 0x7fffffff;

	private EEnumWordType(int val) {
		this.val = val;
	}

	/**
	 * To Integer Value
	 *
	 * @return Integer Value
	 */
	public int intValue() {
		return this.val;
	}

	/**
	 * To String Value
	 *
	 * @return String Value
	 */
	public String stringValue() {
		return this.name();
	}
	
	/**
	 * A valid ID lies in 0 to 0x7ffffffe. That range also keeps the (int) casts below from losing
	 * bits.
	 */
	private static boolean isInvalid(long wordId) {
		return wordId < 0 || wordId >= UNKNOWN_WORD;
	}
	
	private static int getMaskValue(long wordId) {
		// Keeps only the four flag bits, so 0x20000123 gives 0x20000000. An ID with two flags set,
		// such as 0x22000000, gives 0x22000000 and matches no case below.
		return (TYPE_U.intValue() | TYPE_SF.intValue() | TYPE_CU.intValue() | TYPE_SFU.intValue()) & (int)wordId;
	}
	
	/**
	 * Get WordType
	 *
	 * @param wordId Word Id
	 * @return if <code>wordId</code> is invalid, <code>null</code> will return.
	 * if <code>wordId</code> is valid, an appropriate value will return.
	 */
	public static EEnumWordType getWordType(long wordId) {
		// Stays null for an invalid ID and for an ID that carries more than one flag bit.
		EEnumWordType ret = null;
		if (!isInvalid(wordId)) {
			switch (getMaskValue(wordId)) {
			case 0x40000000:
				ret = TYPE_U;
				break;
			case 0x20000000:
				ret = TYPE_SF;
				break;
			case 0x02000000:
				ret = TYPE_CU;
				break;
			case 0x01000000:
				ret = TYPE_SFU;
				break;
			case 0x00:
				ret = TYPE_S;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Check if <code>wordId</code> is a Word of U(User Defined)
	 * 
	 * @param wordId Word Id
	 * @return <code>true</code> will return when <code>wordId</code> is valid and
	 *         is a Word of U.
	 *         <code>false</code> will return when <code>wordId</code> is invalid or
	 *         not a Word of U.
	 */
	public static boolean isTypeU(long wordId) {
		// True whenever this bit is set, even if another flag bit is also set. So, unlike
		// getWordType, several of these checks can be true for one ID.
		return !isInvalid(wordId) && ((int)wordId & TYPE_U.intValue()) == TYPE_U.intValue();
	}

	/**
	 * Check if <code>wordId</code> is a Word of S
	 * 
	 * @param wordId Word Id
	 * @return <code>true</code> will return when <code>wordId</code> is valid and
	 *         is a Word of S.
	 *         <code>false</code> will return when <code>wordId</code> is invalid or
	 *         not a Word of S.
	 */
	public static boolean isTypeSF(long wordId) {
		return !isInvalid(wordId) && ((int)wordId & TYPE_SF.intValue()) == TYPE_SF.intValue();
	}

	/**
	 * Check if <code>wordId</code> is a Word of CU
	 * 
	 * @param wordId Word Id
	 * @return <code>true</code> will return when <code>wordId</code> is valid and
	 *         is a Word of CU.
	 *         <code>false</code> will return when <code>wordId</code> is invalid or
	 *         not a Word of CU.
	 */
	public static boolean isTypeCU(long wordId) {
		return !isInvalid(wordId) && ((int)wordId & TYPE_CU.intValue()) == TYPE_CU.intValue();
	}

	/**
	 * Check if <code>wordId</code> is a Word of SFU
	 * 
	 * @param wordId Word Id
	 * @return <code>true</code> will return when <code>wordId</code> is valid and
	 *         is a Word of SFU.
	 *         <code>false</code> will return when <code>wordId</code> is invalid or
	 *         not a Word of SFU.
	 */
	public static boolean isTyeSFU(long wordId) {
		return !isInvalid(wordId) && ((int)wordId & TYPE_SFU.intValue()) == TYPE_SFU.intValue();
	}

	/**
	 * Check if <code>wordId</code> is a Word of none of the other types
	 * 
	 * @param wordId Word Id
	 * @return <code>true</code> will return when <code>wordId</code> is valid and
	 *         is none of U, SF, CU or SFU.
	 *         <code>false</code> will return when <code>wordId</code> is invalid or
	 *         is one of them.
	 */
	public static boolean isTypeS(long wordId) {
		// True only when none of the four flag bits is set, which is the same as getWordType
		// returning TYPE_S.
		return !isInvalid(wordId) && !isTypeU(wordId) && !isTypeSF(wordId) && !isTypeCU(wordId) && !isTyeSFU(wordId);
	}

}
