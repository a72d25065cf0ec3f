/*
 * Carries one player event: a type with category and detail codes, or a width and height change.
 */
package jp.co.prirolix.dlna.dmp;

class Event {
	EventType type;
	int category;
	int detail;
	int width;
	int height;
	
	Event(EventType type, int category, int detail){
		this.type = type;
		this.category = category;
		this.detail = detail;
	}
	
	Event(int width, int height){
		this.type = EventType.EVT_VSIZE_CHANGE;
		this.width = width;
		this.height = height;
	}
}
