package com.draratro.txp.data.channel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list with lookups. A lookup returns the first match in list order, or null when nothing
 * matches.
 */
public class EpgChannelList extends ArrayList<EpgChannel> {
	
	public EpgChannelList() {
		super();
	}
	
	public EpgChannelList(List<EpgChannel> channels) {
		super(channels);
	}
	
    /**
     * Getting EpgChannel instance by channelId. 
     * 
     * @param channelId EpgChannel Id
     * @return EpgChannel(If hit). Nullable.  
     */
    public EpgChannel getEpgChannel(String channelId) {
        if (size() <= 0) {
            return null;
        }
        if (channelId == null) {
            return null;
        }
        for (EpgChannel channel : this) {
            if (channelId.equals(channel.getChannelId())) {
                return channel;
            }
        }
        return null;
    }
    
    /**
     * Prefers a channel that matches both id and signal, else the first id match. A null id finds
     * nothing, so the result is null even if a signal is given.
     */
    public EpgChannel getEpgChannel(String channelId, String signal) {
        if (size() <= 0) {
            return null;
        }
        if (channelId == null && signal == null) {
            return null;
        }
        List<EpgChannel> channels = getEpgChannels(channelId);
        for (EpgChannel channel : channels) {
            if (signal != null && signal.equals(channel.getSignal())) {
                return channel;
            }
        }
        if (channels.size() > 0) {
            return channels.get(0);
        }
        return null;
    }

    /**
     * Filter channels by broadcast type
     *
     * @param broadcastType  Channel broadcast type 
	 */
    public EpgChannelList filterByBroadcastType(String broadcastType) {
        // An empty or null type returns this very list, not a copy. Otherwise a new list is built
        // that shares the same channel objects.
        if (TextUtils.isEmpty(broadcastType)) {
            return this;
        }
        EpgChannelList filteredList = new EpgChannelList();
        int size = size();
        for (int i = 0; i < size; i++) {
            EpgChannel ch = get(i);
            if (broadcastType.equals(ch.getBroadcastingType())) {
                filteredList.add(ch);
            }
        }
        return filteredList;
    }

    /**
     * Getting EpgChannel instance by channelId, or else by display name.
     *
     * @param channelId EpgChannel Id
     * @param name Display name for channel. If null, returns null.
     * @return EpgChannel(If hit). Nullable.
     */
    public EpgChannel getEpgChannelWithIdOrNameMatching(String channelId, String name) {
        // The name check comes first, so a null name returns null even when the id matches.
        EpgChannel channel = getEpgChannel(channelId);
        if (name == null) {
            return null;
        }
        if (channel != null) {
            return channel;
        }
        for (EpgChannel ch : this) {
            if (name.equals(ch.getDisplayName())) {
                return ch;
            }
        }
        return null;
    }

    /**
     * A null signal returns null. Candidates are the id matches, or display-name matches only when
     * there are none. A signal match among them wins, else the first candidate.
     */
    public EpgChannel getEpgChannelWithIdOrNameMatching(String channelId,
            String signal, String name) {
        if (size() <= 0) {
            return null;
        }
        if (signal == null) {
            return null;
        }
        List<EpgChannel> channels = getEpgChannelsWithNameMatching(channelId, name);
        for (EpgChannel channel : channels) {
            if (signal.equals(channel.getSignal())) {
                return channel;
            }
        }
        if (channels.size() > 0) {
            return channels.get(0);
        }
        return null;
    }

    private List<EpgChannel> getEpgChannelsWithNameMatching(
            String channelId, String name) {
        List<EpgChannel> channels = getEpgChannels(channelId);
        if (size() <= 0) {
            return channels;
        }
        if (channels.isEmpty()) {
            if (name != null) {
                for (EpgChannel ch : this) {
                    if (name.equals(ch.getDisplayName())) {
                        channels.add(ch);
                    }
                }
            }
        }
        return channels;
    }

    /**
     * Removes CS4K and SKP channels in place, matching the broadcasting type string exactly.
     */
    public void excludeByCSKAndSKPBroadcastType() {
        if(size() == 0) {
            return;
        }
        removeIf(epgChannel -> {
            if("CS4K".equals(epgChannel.getBroadcastingType()) || "SKP".equals(epgChannel.getBroadcastingType())){
                return true;
            }
            return false;
        });
    }
    
	/**
     * Getting the specific channel index of ChannelCode. 
     * 
     * @param ch The channel number that you want to check. 
     * @return Returns the index of indicated channel. If it is not on the list, it return -1. 
     */
    public int getChannelIndex(String ch) {
    	// Every channel needs a non-null channel number, or this throws NullPointerException. A
    	// null ch never matches.
    	for (int i = 0; i < size(); i++) {
            EpgChannel channel = get(i);
		    if (channel.getChannelNum().equals(ch)) {
		        return i;
		    }
		}
		return -1;
    }
    
	/**
     * Getting EpgChannel instance by search name.
     * 
     * @param name search name
     * @return EpgChannel(If hit) Nullable 
     */
	public EpgChannel getEpgChannelBySearchName(String name) {
		if (size() <= 0) {
			return null;
		}
		if (name == null) {
			return null;
		}
		for (EpgChannel channel : this) {
			if (name.equals(channel.getSearchName())) {
				return channel;
			}
		}
		return null;
	}

	/**
     * Getting EpgChannel instance by signal.
     * 
     * @param signal Signal for channel
     * @return EpgChannel(If hit). Nullable 
     */
    public EpgChannel getEpgChannelBySignal(String signal) {
        if (size() <= 0) {
            return null;
        }
        if (signal == null) {
            return null;
        }
        for (EpgChannel channel : this) {
            if (signal.equals(channel.getSignal())) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Getting all EpgChannels with the channelId.
     * 
     * @param channelId EpgChannel Id
     * @return EpgChannels that match the channelId (may be empty).
     */
    public List<EpgChannel> getEpgChannels(String channelId) {
        List<EpgChannel> channels = new ArrayList<EpgChannel>();
        if (size() <= 0) {
            return channels;
        }
        if (channelId == null) {
            return channels;
        }
        for (EpgChannel channel : this) {
            if (channelId.equals(channel.getChannelId())) {
                channels.add(channel);
            }
        }
        return channels;
    }
	
	/**
     * Get favorite channels list 
     * 
     * @return A new list of the favorite channels.
     */
	public EpgChannelList getFavoriteEpgChannelList() {
		// Only the list is new; it shares the channel objects with this list.
		EpgChannelList list = new EpgChannelList();
		for (EpgChannel ch : this) {
			if (ch.getFavorite()) {
				list.add(ch);
			}
		}
		return list;
	}

    /**
     * Check that all of the channels has signal value or not.
     * 
     * @return If true, all of channels has each signal. If false, otherwise. 
     */
     public boolean hasSignal() {
         // An empty list returns true.
         for (EpgChannel ch : this) {
             if (ch.getSignal() == null) {
                 return false;
             }
         }
         return true;
     }


}
