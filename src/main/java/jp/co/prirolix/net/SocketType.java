/*
 * Socket kinds; HttpClientParameter maps them to the integers 0 and 1.
 */
package jp.co.prirolix.net;

public enum SocketType {
	SOCKET_TYPE_STREAM,
	SOCKET_TYPE_UDT_STREAM
}
