package com.draratro.scalar.lib.log.logcollector;

/**
 * <strong>SDK internal interface</strong><br>
 * <br>
 * Defines array formats. For example:
 * <ul>
 * <li>["Value1", "Value2", "Value3"]</li>
 * </ul>
 * Array is defined by the following pattern.<br>
 * <br>
 * [ArrayHeader][Value1(string)][ArrayLink][Value2(string)][ArrayLink][Value3(
 * string)]...[ArrayFooter]
 * 
 */
public interface ArrayFormat {

	/**
	 * A String which is a header of the array
	 * 
	 * @return a header string
	 */
	public String getArrayHeader();

	/**
	 * A String which is linker among array elements
	 * 
	 * @return a linker string
	 */
	public String getArrayLink();

	/**
	 * A String which is a footer of the array
	 * 
	 * @return a footer string
	 */

	public String getArrayFooter();

	/**
	 * A String which is a header of the value. Value is represented by
	 * following pattern.<br>
	 * <br>
	 * [ValueHeader][Value][ValueFooter]
	 * 
	 * @return a header string of a value
	 */
	public String getValueHeader();

	/**
	 * A String which is a footer of the value. Value is represented by
	 * following pattern.<br>
	 * <br>
	 * [ValueHeader][Value][ValueFooter]
	 * 
	 * @return a footer string of a value
	 */
	public String getValueFooter();
}
