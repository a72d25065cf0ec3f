package com.draratro.epg.csx.plugin;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;

import java.util.ArrayList;

/**
 * Callers must accept a score of 0 for every channel and a null program list.
 */
public class Popularity implements com.draratro.epg.plugin.Popularity
{

	@Override
	public double of(Channel channel)
	{
		// Csx does not support popularity.
		return 0;
	}

	@Override
	public ArrayList<Program> programs(ArrayList<Channel> channels)
	{
		// Csx does not support popularity.
		return null;
	}

}
