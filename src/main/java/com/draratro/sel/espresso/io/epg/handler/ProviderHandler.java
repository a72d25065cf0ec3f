/*
 * Builds a ProviderFeed from a cursor with one Provider per row, built from its id and name, and
 * stores each row's selected flag in a Bundle under "selected". Returns null for a null cursor, a
 * cursor with no rows, or one that cannot move to its first row.
 */
package com.draratro.sel.espresso.io.epg.handler;

import android.database.Cursor;
import android.os.Bundle;

import com.draratro.epg.model.Provider;
import com.draratro.epg.model.ProviderFeed;
import com.draratro.provider.CursorHelper$Columns;
import com.draratro.provider.LoaderHandler;

public class ProviderHandler implements LoaderHandler<ProviderFeed, Cursor>{

	@Override
	public ProviderFeed handleResponse(Cursor cursor) {
		if(cursor == null){
			return null;
		}
		
		if(cursor.getCount() <= 0){
			return null;
		}
		
		if(!cursor.moveToFirst()){
			return null;
		}
		
		ProviderFeed rtn = new ProviderFeed();
		// The body runs before moveToNext, so the first row, already selected by moveToFirst, is
		// included.
		do {
			String id = CursorHelper$Columns.STRING.value(cursor, "tvprovider_id", null);
			String name = CursorHelper$Columns.STRING.value(cursor, "tvprovider_name", null);
			boolean selected = CursorHelper$Columns.BOOLEAN.value(cursor, "tvprovider_selected",false);	
			
			Bundle data = new Bundle();
			data.putBoolean("selected", selected);
			
			Provider p = (Provider) new Provider(id,name)
					.data(data);
			
			rtn.providers().add(p);
		} while(cursor.moveToNext());
		
		return rtn;
	}

}
