/*
 * Holds the video-specific properties of a DIDL-Lite item: genres, rating, dates, channel,
 * schedule, icon and ARIB flags. They are read from the inherited m_didl into typed fields, and
 * each property is read separately. A RuntimeException during a read leaves the property absent:
 * null, -1, false or an empty genre list. Each setter validates its input, writes to m_didl when
 * one exists and only then updates the field, so the two stay in step. setValue sends property
 * names to these setters and passes unhandled names to the superclass. Parcels carry only the
 * genres, the channel and four flags after the superclass data; the other fields are parsed again
 * from m_didl.
 */
package jp.co.prirolix.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prirolix.util.Log;

public class ContentVideoItem extends ContentItem {

	private static final String TAG = "ContentVideoItem";

	/**
	 * Genres in document order, so getGenre(i) matches the i-th upnp:genre value; an empty list
	 * rather than null when reading fails.
	 */
	private List<String> m_genreList;

	private String m_rating;

    private Calendar m_date;

    /**
     * -1 marks a channel number that is missing or not an integer; setChannelNr accepts only
     * values of 0 or more, so -1 cannot be set by a caller.
     */
    private int m_channel;

    private String m_channelName;

    private Calendar m_shceduledStartTime;

    private Calendar m_shceduledEndTime;

    /**
     * Must be non-null before setIconAribResolution will accept a resolution, because that value
     * is an attribute of the icon element.
     */
    private Uri m_iconUri;

    private String m_iconAribResolution;

    private String m_aribObjectType;

    private String m_aribLongDescription;

    /**
     * The four ARIB flags are false whenever their element or attribute is missing or cannot be
     * read.
     */
    private boolean m_aribDataProgramInfo;

    /**
     * Sync attribute of arib:dataProgramInfo; its setter refuses to write it unless that element
     * already has a value in m_didl.
     */
    private boolean m_aribDataProgramInfoSync;

    private boolean m_aribCaptionInfo;

    private boolean m_aribMultiESInfo;

	public ContentVideoItem(String id, String parentId) {
		super(id, parentId);
		Log.v(TAG, "ContentVideoItem(String, String) : start");

		try {
			// Falls back to an empty list so that getGenre, addGenre and the parcel writer never
			// see a null list.
			m_genreList = setStringList("upnp:genre");
		} catch (RuntimeException e) {
			m_genreList = new ArrayList<String>();
		}

		String tmp = null;
		try {
			// Index 0 takes the first occurrence. A lookup failure and a missing value both end as
			// -1, and so does non-numeric text: "12" gives 12, "abc" gives -1.
			tmp = m_didl.getValue("upnp:channelNr", 0);
		} catch (RuntimeException e) {
		  	// nop
		}
		if (tmp == null) {
			m_channel = -1;
		} else {
			try {
			    m_channel = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
			    m_channel = -1;
			}
		}

		tmp = null;
		try {
			tmp = m_didl.getValue("arib:dataProgramInfo", 0);
		} catch (RuntimeException e) {
		  	// nop
		}
		if (tmp == null) {
		    m_aribDataProgramInfo = false;
		} else {
            // The element text is converted by the shared ContentObject rule; a missing element
            // gives false rather than an exception.
            m_aribDataProgramInfo = ContentObject.interpretBooleanValue(tmp);
		}

        tmp = null;
        try {
            tmp = m_didl.getValue("arib:dataProgramInfo@sync", 0);
        } catch (RuntimeException e) {
            // nop
        }
        if (tmp == null) {
            m_aribDataProgramInfoSync = false;
        } else {
            m_aribDataProgramInfoSync = ContentObject.interpretBooleanValue(tmp);
        }

		tmp = null;
		try {
			tmp = m_didl.getValue("arib:captionInfo", 0);
		} catch (RuntimeException e) {
		  	// nop
		}
		if (tmp == null) {
		    m_aribCaptionInfo = false;
		} else {
            m_aribCaptionInfo = ContentObject.interpretBooleanValue(tmp);
		}

        tmp = null;
        try {
            tmp = m_didl.getValue("arib:multiESInfo", 0);
        } catch (RuntimeException e) {
            // nop
        }
        if (tmp == null) {
            m_aribMultiESInfo = false;
        } else {
            m_aribMultiESInfo = ContentObject.interpretBooleanValue(tmp);
        }

		// The remaining fields are filled by the helper that the Parcel constructor also uses.
		parseDidlLiteInContentVideoItem();

		Log.v(TAG, "ContentVideoItem(String, String) : end");
	}

	/**
	 * Every property starts absent: no genres, channel -1, null strings and times, and false
	 * flags.
	 */
	public ContentVideoItem() {
		Log.v(TAG, "ContentVideoItem() : start");

		m_genreList = new ArrayList<String>();
        m_rating = null;
        m_date = null;
        m_channel = -1;
        m_channelName = null;
        m_shceduledStartTime = null;
        m_shceduledEndTime = null;
        m_iconUri = null;
        m_iconAribResolution = null;
        m_aribObjectType = null;
        m_aribLongDescription = null;
        m_aribDataProgramInfo = false;
        m_aribDataProgramInfoSync = false;
        m_aribCaptionInfo = false;
        m_aribMultiESInfo = false;

		Log.v(TAG, "ContentVideoItem() : end");
	}

    /**
     * Same absent defaults as the no-argument constructor, but passes mode through to the
     * superclass constructor.
     */
    ContentVideoItem(boolean mode) {
        super(mode);

        Log.v(TAG, "ContentVideoItem() : start");

        m_genreList = new ArrayList<String>();
        m_rating = null;
        m_date = null;
        m_channel = -1;
        m_channelName = null;
        m_shceduledStartTime = null;
        m_shceduledEndTime = null;
        m_iconUri = null;
        m_iconAribResolution = null;
        m_aribObjectType = null;
        m_aribLongDescription = null;
        m_aribDataProgramInfo = false;
        m_aribDataProgramInfoSync = false;
        m_aribCaptionInfo = false;
        m_aribMultiESInfo = false;

        Log.v(TAG, "ContentVideoItem() : end");
    }

	/**
	 * Each property has its own try block, so one unreadable element does not stop the others from
	 * loading. A RuntimeException from the lookup or from DcDate parsing leaves that field null.
	 */
	private void parseDidlLiteInContentVideoItem() {
        try {
            m_rating = m_didl.getValue("upnp:rating", 0);
        } catch (RuntimeException e) {
            m_rating = null;
        }

        try {
            m_date = (new DcDate(m_didl.getValue("dc:date", 0))).getDate();
        } catch (RuntimeException e) {
            m_date = null;
        }

        try {
            m_channelName = m_didl.getValue("upnp:channelName", 0);
        } catch (RuntimeException e) {
            m_channelName = null;
        }

        try {
            m_shceduledStartTime = (new DcDate(
                    m_didl.getValue("upnp:scheduledStartTime", 0))).getDate();
        } catch (RuntimeException e) {
            m_shceduledStartTime = null;
        }

        try {
            m_shceduledEndTime = (new DcDate(
                    m_didl.getValue("upnp:scheduledEndTime", 0))).getDate();
        } catch (RuntimeException e) {
            m_shceduledEndTime = null;
        }

        String tmp = null;
        try {
            // The icon URI is read in two steps so that a missing value becomes a null Uri rather
            // than a call to Uri.parse.
            tmp = m_didl.getValue("upnp:icon", 0);
        } catch (RuntimeException e) {
          // nop
        }
        if (tmp == null) {
            m_iconUri = null;
        } else {
            m_iconUri = Uri.parse(tmp);
        }

        try {
            m_iconAribResolution = m_didl.getValue("upnp:icon@arib:resolution", 0);
        } catch (RuntimeException e) {
            m_iconAribResolution = null;
        }

        try {
            m_aribObjectType = m_didl.getValue("arib:objectType", 0);
        } catch (RuntimeException e) {
            m_aribObjectType = null;
        }

        try {
            m_aribLongDescription = m_didl.getValue("arib:longDescription", 0);
        } catch (RuntimeException e) {
            m_aribLongDescription = null;
        }
	}

    public String getGenre(int arrayIndex) {
    	// confirmVideoItemMethod treats a null result here as meaning there is no genre at that
    	// index yet.
    	return getNthString(m_genreList, arrayIndex);
    }

    public List<String> getAllGenre() {
    	// Returns the internal list itself, so edits made by a caller change it without touching
    	// m_didl.
    	return m_genreList;
    }

    public String getRating() {
    	return m_rating;
    }

    public Calendar getDate() {
    	return m_date;
    }

	/**
	 * Formats the stored Calendar through DcDate. A missing date gives null, and a date that
	 * cannot be formatted throws rather than returning null.
	 */
	public String getDateStr() {
		String str;
		if (m_date == null) {
			str = null;
		} else {
			str = (new DcDate(m_date)).getDateStr();
			if (str == null) {
			    throw new IllegalArgumentException("invalid String");
			}
		}
		return str;
	}

    public int getChannelNr() {
    	return m_channel;
    }

    public String getChannelName() {
    	return m_channelName;
    }

    public Calendar getScheduledStartTime() {
    	return m_shceduledStartTime;
    }

    /**
     * Same rule as getDateStr: null when unset, IllegalArgumentException when the Calendar cannot
     * be formatted.
     */
    public String getScheduledStartTimeStr() {
		String str;
		if (m_shceduledStartTime == null) {
			str = null;
		} else {
			str = (new DcDate(m_shceduledStartTime)).getDateStr();
			if (str == null) {
			    throw new IllegalArgumentException("invalid String");
			}
		}
		return str;
	}

	public Calendar getScheduledEndTime() {
		return m_shceduledEndTime;
	}

    /**
     * Same rule as getDateStr, applied to the scheduled end time.
     */
    public String getScheduledEndTimeStr() {
		String str;
		if (m_shceduledEndTime == null) {
			str = null;
		} else {
			str = (new DcDate(m_shceduledEndTime)).getDateStr();
			if (str == null) {
			    throw new IllegalArgumentException("invalid String");
			}
		}
		return str;
	}

    public Uri getIcon() {
    	return m_iconUri;
    }

    public String getIconAribResolution() {
    	return m_iconAribResolution;
    }

    public String getAribObjectType() {
    	return m_aribObjectType;
    }

    public String getAribLongDescription() {
    	return m_aribLongDescription;
    }

    public boolean getAribDataProgramInfo() {
    	return m_aribDataProgramInfo;
    }

    public boolean getAribDataProgramInfoSync() {
        return m_aribDataProgramInfoSync;
    }

    public boolean getAribCaptionInfo() {
    	return m_aribCaptionInfo;
    }

    public boolean getAribMultiESInfo() {
        return m_aribMultiESInfo;
    }

    /**
     * Appends a genre to the end of the genre list.
     * @param genre String of genre that wants to set.
     */
    public void addGenre(String genre) {
    	// A null genre is rejected before m_didl changes. m_didl is updated first, so an exception
    	// from setValue leaves the list unchanged.
    	if (genre == null) {
    	    throw new IllegalArgumentException();
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:genre", genre, -1, DIDLLite.NameSpace_t.NS_UPNP);
    	}
        m_genreList.add(genre);
    }

    public void setRating(String rating) {
    	if (m_didl != null) {
    	    // A null rating is not rejected here; it is passed straight to setValue and stored.
    	    setValue(m_didl, "upnp:rating", rating, 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
        m_rating = rating;
    }

    public void setDate(Calendar date) {
    	if (date == null) {
    	    throw new IllegalArgumentException("date is null");
    	}
    	// Formatting through DcDate serves as validation, so an unformattable Calendar is rejected
    	// before m_didl is touched. The caller's Calendar object itself is then stored.
    	String str = (new DcDate(date)).getDateStr();
    	if (str == null) {
    	    throw new IllegalArgumentException("date is invalid");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "dc:date", str, 0, DIDLLite.NameSpace_t.NS_DC);
    	}
    	m_date = date;
    }

    public void setDate(String date) {
    	if (date == null) {
    	    throw new IllegalArgumentException("date is null");
    	}
    	// The text is parsed first to reject invalid input. m_didl receives the text exactly as
    	// given, and the field receives the parsed Calendar.
    	Calendar cal = (new DcDate(date)).getDate();
    	if (cal == null) {
    	    throw new IllegalArgumentException("date is invalid");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "dc:date", date, 0, DIDLLite.NameSpace_t.NS_DC);
    	}
        m_date = cal;
    }

    public void setChannelNr(int channel) {
    	// Negative values are refused because -1 is the marker for a missing channel number.
    	if (channel < 0) {
    	    throw new IllegalArgumentException();
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:channelNr", String.valueOf(channel), 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
        m_channel = channel;
    }

    public void setChannelName(String channelName) {
        if (m_didl != null) {
            setValue(m_didl, "upnp:channelName", channelName, 0, DIDLLite.NameSpace_t.NS_UPNP);
        }
        m_channelName = channelName;
    }

    public void setScheduledStartTime(String startTime) {
    	if (startTime == null) {
    	    throw new IllegalArgumentException("argument is null");
    	}
    	// Same pattern as setDate(String): validate by parsing, store the original text in m_didl
    	// and keep the parsed Calendar.
    	Calendar cal = (new DcDate(startTime)).getDate();
    	if (cal == null) {
    	    throw new IllegalArgumentException("cal is invalid");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:scheduledStartTime", startTime, 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
        m_shceduledStartTime = cal;
    }

    public void setScheduledStartTime(Calendar startTime) {
    	if (startTime == null) {
    	    throw new IllegalArgumentException("argument is null");
    	}
        // Same pattern as setDate(Calendar): the formatted text goes to m_didl and the given
        // Calendar is stored.
        String str = (new DcDate(startTime)).getDateStr();
    	if (str == null) {
    	    throw new IllegalArgumentException("scheduledStartTime is invalid");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:scheduledStartTime", str, 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
    	m_shceduledStartTime = startTime;
    }

    public void setScheduledEndTime(String endTime) {
    	if (endTime == null) {
    	    throw new IllegalArgumentException("argument is null");
    	}
    	// Parses the text to check it, writes the original text to m_didl and stores the parsed
    	// Calendar.
    	Calendar cal = (new DcDate(endTime)).getDate();
    	if (cal == null) {
    	    throw new IllegalArgumentException("cal is invalid");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:scheduledEndTime", endTime, 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
        m_shceduledEndTime = cal;
    }

    public void setScheduledEndTime(Calendar endTime) {
    	if (endTime == null) {
    	    throw new IllegalArgumentException("argument is null");
    	}
    	// Formats the Calendar to check it, writes the formatted text to m_didl and stores the
    	// given Calendar.
    	String str = (new DcDate(endTime)).getDateStr();
    	if (str == null) {
    	    throw new IllegalArgumentException("scheduledEndTime is invalid");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:scheduledEndTime", str, 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
        m_shceduledEndTime = endTime;
    }

    public void setIcon(Uri iconUri) {
    	if (iconUri == null) {
    	    throw new IllegalArgumentException("argument is null");
    	}
    	if (m_didl != null) {
    	    // The URI is stored in m_didl in its toString form.
    	    setValue(m_didl, "upnp:icon", iconUri.toString(), 0, DIDLLite.NameSpace_t.NS_UPNP);
    	}
    	m_iconUri = iconUri;
    }

    /**
     * @throw IllegalStateException if element is not exist. Call {@link #setIcon(Uri)} beforehand.
     */
    public void setIconAribResolution(String res) {
    	// This checks the cached field, not m_didl, so setIcon must have succeeded earlier on this
    	// object.
    	if (m_iconUri == null) {
    	    throw new IllegalStateException("element is not exist");
    	}
    	if (m_didl != null) {
    	    setValue(m_didl, "upnp:icon@arib:resolution", res, 0, DIDLLite.NameSpace_t.NS_ARIB);
    	}
        m_iconAribResolution = res;
    }

    public void setAribObjectType(String objType) {
    	if (m_didl != null) {
    	    setValue(m_didl, "arib:objectType", objType, 0, DIDLLite.NameSpace_t.NS_ARIB);
    	}
        m_aribObjectType = objType;
    }

    public void setAribLongDescription(String description) {
    	if (m_didl != null) {
    	    setValue(m_didl, "arib:longDescription", description, 0, DIDLLite.NameSpace_t.NS_ARIB);
    	}
        m_aribLongDescription = description;
    }

    public void setAribDataProgramInfo(boolean dataProgTag) {
    	// Booleans are written as "1" or "0"; for example true becomes "1". This matches the text
    	// that the constructor reads back.
    	int val = dataProgTag ? 1 : 0;

    	if (m_didl != null) {
    	    setValue(m_didl, "arib:dataProgramInfo", String.valueOf(val), 0, DIDLLite.NameSpace_t.NS_ARIB);
    	}
        m_aribDataProgramInfo = dataProgTag;
    }

    /**
     * @throw IllegalStateException if element is not exist. Call {@link #setAribDataProgramInfo(boolean)} beforehand.
     */
    public void setAribDataProgramInfoSync(boolean dataProgTag) {
        // Written as "1" or "0" like the other flags.
        int val = dataProgTag ? 1 : 0;

        if (m_didl != null) {
            String tmp = null;
            try {
                // The parent element is checked in m_didl through the inherited lookup. A missing
                // or empty value means the attribute has no element to attach to.
                tmp = getValue("arib:dataProgramInfo", 0);
            } catch (RuntimeException e) {
                // nop
            }
            if (tmp == null || "".equals(tmp)) {
                throw new IllegalStateException("element is not exist");
            }
            setValue(m_didl, "arib:dataProgramInfo@sync", String.valueOf(val), 0, DIDLLite.NameSpace_t.NS_XMLNS);
        }
        m_aribDataProgramInfoSync = dataProgTag;
    }

    public void setAribCaptionInfo(boolean capTag) {
    	// Stored in m_didl as "1" or "0".
    	int val = capTag ? 1 : 0;
    	if (m_didl != null) {
    	    setValue(m_didl, "arib:captionInfo", String.valueOf(val), 0, DIDLLite.NameSpace_t.NS_ARIB);
    	}
        m_aribCaptionInfo = capTag;
    }

    public void setAribMultiEsInfo(boolean capTag) {
        // Stored in m_didl as "1" or "0", under the arib:multiESInfo name.
        int val = capTag ? 1 : 0;
        if (m_didl != null) {
            setValue(m_didl, "arib:multiESInfo", String.valueOf(val), 0, DIDLLite.NameSpace_t.NS_ARIB);
        }
        m_aribMultiESInfo = capTag;
    }

	@Override
    public int getUpnpClassTypes() {
	    Log.v(TAG, "getUpnpClassTypes()");
		return 4;
	}

	@Override
    public void setValue(String action, String value, int arrayIndex) {
	    // Null values are rejected here, so neither the video handlers nor the superclass receive
	    // one.
	    if (value == null) {
	        throw new IllegalArgumentException("value is null");
	    }
	    if (!confirmVideoItemMethod(action, value, arrayIndex)) {
	        super.setValue(action, value, arrayIndex);
	    }
	}

	// Returns true if the property belongs to a video item and was handled here.
	private boolean confirmVideoItemMethod(String action, String value, int arrayIndex) {
	    // An empty or null property name is an error, not a fall-through to the superclass.
	    if (action == null || "".equals(action)) {
	        throw new IllegalArgumentException("argument is invalid");
	    }

	    // The prefix is tested first and then the exact name. An unknown name under a known prefix
	    // returns false, so the superclass can handle it.
	    if (action.startsWith("upnp:")) {
	        if (action.equals("upnp:genre")) {
	            // Replace-or-append. For example, with genres [a, b] and index 1, slot 1 in m_didl
	            // becomes value and the list becomes [a, value]. When getGenre returns null,
	            // addGenre appends at the end whatever the index was.
	            String genre = getGenre(arrayIndex);
	            if (genre == null) {
	                addGenre(value);
	            } else {
	                setValue(m_didl, "upnp:genre", value, arrayIndex, DIDLLite.NameSpace_t.NS_UPNP);
	                m_genreList.remove(arrayIndex);
	                m_genreList.add(arrayIndex, value);
	            }
	        } else if (action.equals("upnp:rating")) {
	            // Single-valued properties accept only index 0; other indexes throw instead of
	            // falling through.
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            setRating(value);
	        } else if (action.equals("upnp:channelNr")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            // Integer.valueOf throws NumberFormatException for non-numeric text, and
	            // setChannelNr then rejects negative numbers.
	            setChannelNr(Integer.valueOf(value));
	        } else if (action.equals("upnp:channelName")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            setChannelName(value);
	        } else if (action.equals("upnp:scheduledStartTime")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            setScheduledStartTime(value);
	        } else if (action.equals("upnp:scheduledEndTime")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            setScheduledEndTime(value);
	        } else if (action.equals("upnp:icon")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            // Uri.parse accepts the text as given; setIcon still rejects only null.
	            setIcon(Uri.parse(value));
	        } else if (action.equals("upnp:icon@arib:resolution")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            // Throws IllegalStateException unless an icon URI is already set on this object.
	            setIconAribResolution(value);
	        } else {
	            return false;
	        }
	    } else if (action.startsWith("dc:")) {
	        if (action.equals("dc:date")) {
                if (arrayIndex != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
	            setDate(value);
	        } else {
	            return false;
	        }
	    } else if (action.startsWith("arib:")) {
	        if (action.equals("arib:objectType")) {
	            if (arrayIndex != 0) {
	                throw new IllegalArgumentException("invalid index");
	            }
	            setAribObjectType(value);
	        } else if (action.equals("arib:longDescription")) {
                if (arrayIndex != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
	            setAribLongDescription(value);
	        } else if (action.equals("arib:dataProgramInfo")) {
                if (arrayIndex != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
	            // The text is reduced to a boolean and then rewritten as "1" or "0", so m_didl may
	            // not keep the caller's exact spelling.
	            setAribDataProgramInfo(interpretBooleanValue(value));
	        } else if (action.equals("arib:dataProgramInfo@sync")) {
	            if (arrayIndex != 0) {
                   throw new IllegalArgumentException("invalid index");
	            }
	            // Fails unless arib:dataProgramInfo already has a value in m_didl, so that element
	            // must be set first.
	            setAribDataProgramInfoSync(interpretBooleanValue(value));
	        } else if (action.equals("arib:captionInfo")) {
                if (arrayIndex != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setAribCaptionInfo(interpretBooleanValue(value));
	        } else if (action.equals("arib:multiESInfo")) {
                if (arrayIndex != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setAribMultiEsInfo(interpretBooleanValue(value));
	        } else {
	            return false;
	        }
	    } else {
	        return false;
	    }

		// Reached only when one of the branches above handled the property.
		return true;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        // The write order must match the Parcel constructor exactly: superclass data, genre list,
        // channel, then the four flags in this order.
        super.writeToParcel(dest, flag);

        dest.writeStringList(m_genreList);   // ArrayList<String>
        dest.writeInt(m_channel);   // int
        writeBooleanValueToParcel(dest, m_aribDataProgramInfo);
        writeBooleanValueToParcel(dest, m_aribDataProgramInfoSync);
        writeBooleanValueToParcel(dest, m_aribCaptionInfo);
        writeBooleanValueToParcel(dest, m_aribMultiESInfo);
    }

    protected ContentVideoItem(Parcel in) {
        super(in);

        Log.v(TAG, "ContentVideoItem(Parcel) : start");

        // Reads in the same order as writeToParcel; a change on either side would shift every
        // later value.
        m_genreList = in.createStringArrayList();   // List<String>
        m_channel = in.readInt();   // int
        m_aribDataProgramInfo = readBooleanValueFromParcel(in);
        m_aribDataProgramInfoSync = readBooleanValueFromParcel(in);
        m_aribCaptionInfo = readBooleanValueFromParcel(in);
        m_aribMultiESInfo = readBooleanValueFromParcel(in);

        // Rating, dates, channel name, schedule, icon and ARIB text are recomputed from m_didl.
        // Any exception is ignored, so those fields may stay null.
        try {
            parseDidlLiteInContentVideoItem();
        } catch (Exception e) {
            // nop
        }

        Log.v(TAG, "ContentVideoItem(Parcel) : end");
    }

    /**
     * Parcel reconstruction goes through ContentVideoItemCreator rather than calling the Parcel
     * constructor directly.
     */
    public static final Parcelable.Creator<ContentVideoItem> CREATOR = new ContentVideoItemCreator();
}
