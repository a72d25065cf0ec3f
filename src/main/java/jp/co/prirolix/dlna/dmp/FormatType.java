/*
 * Container format of a content item, held in ContentInfo.formatType.
 */
package jp.co.prirolix.dlna.dmp;

enum FormatType {
	TS,
	MP4
}
