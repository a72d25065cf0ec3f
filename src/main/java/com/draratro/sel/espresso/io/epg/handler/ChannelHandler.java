/*
 * Turns a cursor of channel rows into a ChannelFeed with one Channel per row, and returns null
 * when the cursor is null, has no rows or cannot move to its first row. Each row's selected flag
 * is attached to its channel in a Bundle under "selected".
 */
package com.draratro.sel.espresso.io.epg.handler;

import android.database.Cursor;
import android.os.Bundle;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.epg.model.Image;
import com.draratro.provider.CursorHelper$Columns;
import com.draratro.provider.LoaderHandler;

public class ChannelHandler implements LoaderHandler<ChannelFeed, Cursor> {
	@Override
	public ChannelFeed handleResponse(Cursor cursor) {
		if(cursor == null || cursor.getCount() <= 0){
			return null;
		}
		
		if(!cursor.moveToFirst()){
			return null;
		}
		
		ChannelFeed feed = new ChannelFeed();
		
		// A do/while is used because moveToFirst has already placed the cursor on row one; testing
		// moveToNext first would skip that row.
		do {
			//read columns not part of the default Channel
			Boolean selected = CursorHelper$Columns.BOOLEAN.value(cursor, "tvchannel_selected", false);
			Bundle data = new Bundle();
			data.putBoolean("selected", selected);
			
			// The same URL string is used for both the Image constructor and its uri, so both come
			// from one column value.
			String sImgUrl = string(cursor, "tvchannel_imageurl");
			
			Channel ch = (Channel) new Channel(string(cursor,"tvchannel_id"))
				.displayName(string(cursor,"tvchannel_shortname"))	
				.image(new Image(sImgUrl)
					.uri(sImgUrl))
				.name(string(cursor,"tvchannel_name"))
				.number(string(cursor,"tvchannel_number"))
				.broadcastType(string(cursor, "tvchannel_broadcast_type"))
				.data(data);
			
			feed.channels().add(ch);
		} while(cursor.moveToNext());
		
		return feed;
	}

	private String string(Cursor c, String name) {
		return CursorHelper$Columns.STRING.value(c, name, null);
	}
}
