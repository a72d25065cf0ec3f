/*
 * Declares a numeric score for a channel and a program list for a list of channels.
 */
package com.draratro.epg.plugin;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;

import java.util.ArrayList;

public interface Popularity
{

	double of(Channel channel);

	ArrayList<Program> programs(ArrayList<Channel> channels);

}
