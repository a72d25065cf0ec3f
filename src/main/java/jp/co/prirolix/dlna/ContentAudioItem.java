package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.util.Log;


/**
 * This class includes properties for audio item.
 * 
 * This class is a specialization of {@link ContentItem} that represents a <b>'audio item'</b> object. 
 * So this class includes properties for audio item. 
 * Also, this class includes methods for confirming, display, acquiring, changing the content of an audio item.
 */
public class ContentAudioItem extends ContentItem {
	private static final String TAG = "ContentAudioItem";
	
	/**
	 * Each list holds the values of a repeated element in document order, so list index i matches
	 * occurrence i in m_didl.
	 */
	private List<String> m_genreList;	// `upnp:genre`
	private List<String> m_rightsList;	// `dc:rights`
	private List<String> m_albumList;	// `upnp:album`
	private List<String> m_artistList;	// `upnp:artist`
	/**
	 * -1 means the element is absent or not a number.
	 */
	private int m_originalTrackNumber;

	/**
	 * This constructor creates an instance of ContentAudioItem class.   <br>
	 * 
	 */
	public ContentAudioItem(String objectID, String metadata){
		super(objectID, metadata);
		Log.v(TAG, "ContentAudioItem(String, String) : start");
		
		// Each list is loaded on its own; a failure leaves only that list empty.
		try{
			m_genreList = this.setStringList("upnp:genre");
		}catch (RuntimeException e) {
			m_genreList = new ArrayList<String>();
		}
		
		try{
			m_rightsList = this.setStringList("dc:rights");
		}catch (RuntimeException e) {
			m_rightsList = new ArrayList<String>();
		}

		try{
			m_albumList = this.setStringList("upnp:album");
		}catch (RuntimeException e) {
			m_albumList = new ArrayList<String>();
		}

		try{
			m_artistList = this.setStringList("upnp:artist");
		}catch (RuntimeException e) {
			m_artistList = new ArrayList<String>();
		}
		
		String originalTrackNumber = null;
		try{
			// Single-valued element, so only occurrence 0 is read.
			originalTrackNumber = m_didl.getValue("upnp:originalTrackNumber", 0);
		}
		catch (RuntimeException e){
			/* no process */
		}
		// For example, "7" gives 7, while "7a" or a missing element gives -1.
		if(originalTrackNumber == null){
			this.m_originalTrackNumber = -1;
		}else{
			try{
				m_originalTrackNumber = Integer.parseInt(originalTrackNumber);
			}catch(NumberFormatException e){
				m_originalTrackNumber = -1;
			}
		}
		
		parseDidlLiteInContentAudioItem();

		Log.v(TAG, "ContentAudioItem(String, String) : end");
	}

	/**
	 * This constructor create an instance of ContentAudioItem class.
	 */
	public ContentAudioItem(){
		Log.v(TAG, "ContentAudioItem() : start");
		m_genreList = new ArrayList<String>();
		m_rightsList = new ArrayList<String>();
		m_albumList = new ArrayList<String>();
		m_artistList = new ArrayList<String>();
		m_originalTrackNumber = -1;
		Log.v(TAG, "ContentAudioItem() : end");
	}
	
	/**
	 * This constructor create an instance of ContentAudioItem class.
	 */
	ContentAudioItem(boolean isNeedDidl){
		super(isNeedDidl);
		Log.v(TAG, "ContentAudioItem() : start");
		m_genreList = new ArrayList<String>();
		m_rightsList = new ArrayList<String>();
		m_albumList = new ArrayList<String>();
		m_artistList = new ArrayList<String>();
		m_originalTrackNumber = -1;
		Log.v(TAG, "ContentAudioItem() : end");
	}
	
	/**
	 * parse DIDL-Lite information. <br>
	 */
	private void parseDidlLiteInContentAudioItem() {
	}

	/**
	 * This method acquires the upnp:genre value.   <br>
	 * 
	 * @param index index.
	 * @return upnp:genre value.
	 */
	public String getGenre(int index){
		return getNthString(m_genreList, index);
	}

	/**
	 * This method acquires all upnp:genre values.   <br>
	 * 
	 * @return upnp:genre values.
	 */
	public List<String> getAllGenre(){
		// Returns the internal list itself. Changing it does not update the DIDL-Lite.
		return m_genreList;
	}
	
	/**
	 * This method acquires the dc:rights value.   <br>
	 * 
	 * @param index index.
	 * @return dc:rights value.
	 */
	public String getRights(int index){
		return getNthString(m_rightsList, index);
	}
	
	/**
	 * This method acquires all dc:rights values.   <br>
	 * 
	 * @return dc:rights values.
	 */
	public List<String> getAllRights(){
		return m_rightsList;
	}
	
	/**
	 * This method acquires the upnp:album value.   <br>
	 * 
	 * @param index index.
	 * @return upnp:album value.
	 */
	public String getAlbum(int index){
		return getNthString(m_albumList, index);
	}
	
	/**
	 * This method acquires all upnp:album values.   <br>
	 * 
	 * @return upnp:album values.
	 */
	public List<String> getAllAlbum(){
		return m_albumList;
	}
	
	/**
	 * This method acquires the upnp:artist value.   <br>
	 * 
	 * @param index index.
	 * @return upnp:artist value.
	 */
	public String getArtist(int index){
		return getNthString(m_artistList, index);
	}
	
	/**
	 * This method acquires all upnp:artist values.   <br>
	 * 
	 * @return upnp:artist values.
	 */
	public List<String> getAllArtist(){
		return m_artistList;
	}
	
	/**
	 * This method acquires the upnp:originalTrackNumber value. 
	 * When upnp:originalTrackNumber value is not available, value of -1 is returned. <br>
	 * 
	 * @return upnp:originalTrackNumber value.
	 */
	public int getOriginalTrackNumber(){
		return m_originalTrackNumber;
	}
	
	
	/**
	 * This method add a upnp:genre string. <br>
	 * 
	 * @param genre genre array string.
	 */
	public void addGenre(String genre){
		if(genre == null){
			throw new IllegalArgumentException();
		}
		
		// The DIDL-Lite is updated before the list, so if setValue throws, the list is left
		// unchanged. Without a DIDLLite, only the list is updated.
		if(m_didl != null){
			setValue(m_didl, "upnp:genre", genre, -1, DIDLLite.NameSpace_t.NS_UPNP);
		}
		m_genreList.add(genre);
	}
	
	/**
	 * This method add a dc:rights string. <br>
	 * 
	 * @param rights rights array string.
	 */
	public void addRights(String rights){
		if(rights == null){
			throw new IllegalArgumentException();
		}
		
		if(m_didl != null){
			setValue(m_didl, "dc:rights", rights, -1, DIDLLite.NameSpace_t.NS_DC);
		}
		m_rightsList.add(rights);
	}
	
	/**
	 * This method add a upnp:album string. <br>
	 * 
	 * @param album album array string.
	 */
	public void addAlbum(String album){
		if(album == null){
			throw new IllegalArgumentException();
		}
		
		if(m_didl != null){
			setValue(m_didl, "upnp:album", album, -1, DIDLLite.NameSpace_t.NS_UPNP);
		}
		m_albumList.add(album);
	}
	
	/**
	 * This method add a upnp:artist string. <br>
	 * 
	 * @param artist artist array string.
	 */
	public void addArtist(String artist){
		if(artist == null){
			throw new IllegalArgumentException();
		}
		
		if(m_didl != null){
			setValue(m_didl, "upnp:artist", artist, -1, DIDLLite.NameSpace_t.NS_UPNP);
		}
		m_artistList.add(artist);
	}
	
	/**
	 * This method set a upnp:originalTrackNumber string. <br>
	 * 
	 * @param originalTrackNumber originalTrackNumber string.
	 */
	public void setOriginalTrackNumber(int originalTrackNumber){
		// Negative values are refused because -1 is kept to mean "absent".
		if(originalTrackNumber < 0){
			throw new IllegalArgumentException();
		}
		
		if(m_didl != null){
			setValue(m_didl, "upnp:originalTrackNumber", String.valueOf(originalTrackNumber), 0, DIDLLite.NameSpace_t.NS_UPNP);
		}
		m_originalTrackNumber = originalTrackNumber;
	}

	@Override
	public int getUpnpClassTypes(){
		Log.v(TAG, "getUpnpClassTypes()");
		return 3;
	}

	@Override
	public void setValue(String key, String value, int index) {
		if(value == null){
			throw new IllegalArgumentException("value is null");
		}
		
		// Keys handled here do not reach ContentItem; every other key is passed to super.
		if(confirmAudioItemMethod(key, value, index) == false) {
			
			super.setValue(key, value, index);
		}
		
	}
	
	/**
	 * <pre>This method check a key.</pre>
	 * 
	 * @param key key
	 * @param value value
	 * @param index index
	 * @return A result of the processing of within method 
	 * @throws IllegalArgumentException key is null. key length is zero. It is not be supported key value. key is invalid uri. key is invalid element name. key is dc name space.  
	 */
	private boolean confirmAudioItemMethod(String key, String value, int index){
		
		if(key == null || "".equals(key)){
			throw new IllegalArgumentException("argument is invalid");
		}
		
		if(key.startsWith("upnp:")){
			if(key.equals("upnp:genre")){
				// If getGenre() gives null for this index, the value is appended at the end of the
				// list, not placed at index. For example, with 2 genres and index 5, it becomes
				// genre 2.
				if(getGenre(index) == null){
					addGenre(value);
				}
				else{
					setValue(m_didl, "upnp:genre", value, index, DIDLLite.NameSpace_t.NS_UPNP);
					// Remove and then insert at the same index, so the list slot stays in step
					// with the replaced DIDL-Lite occurrence.
					m_genreList.remove(index);
					m_genreList.add(index, value);
				}
				
				return true;
			}
			else if(key.equals("upnp:album")){
				if(getAlbum(index) == null){
					addAlbum(value);
				}
				else{
					setValue(m_didl, "upnp:album", value, index, DIDLLite.NameSpace_t.NS_UPNP);
					m_albumList.remove(index);
					m_albumList.add(index, value);
				}
				
				return true;
			}
			else if(key.equals("upnp:artist")){
				if(getArtist(index) == null){
					addArtist(value);
				}
				else{
					setValue(m_didl, "upnp:artist", value, index, DIDLLite.NameSpace_t.NS_UPNP);
					m_artistList.remove(index);
					m_artistList.add(index, value);
				}
				
				return true;
			}
			else if(key.equals("upnp:originalTrackNumber")){
				if(index != 0){
					throw new IllegalArgumentException("invalid index");
				}
				// A non-numeric value makes Integer.valueOf throw NumberFormatException, which is
				// an IllegalArgumentException. A negative value is refused by the setter.
				setOriginalTrackNumber(Integer.valueOf(value));
				
				return true;
			}
		}
		
		else if(key.startsWith("dc:")){
			if(key.equals("dc:rights")){
				if(getRights(index) == null){
					addRights(value);
				}
				else{
					setValue(m_didl, "dc:rights", value, index, DIDLLite.NameSpace_t.NS_DC);
					m_rightsList.remove(index);
					m_rightsList.add(index, value);
				}
				
				return true;
			}
			
		}

		// Other upnp: and dc: keys fall through to ContentItem.
		return false;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// super writes first, and the Parcel constructor reads in this same order.
		super.writeToParcel(dest, flags);
		dest.writeStringList(m_genreList);
		dest.writeStringList(m_rightsList);
		dest.writeStringList(m_albumList);
		dest.writeStringList(m_artistList);
		dest.writeInt(m_originalTrackNumber);
	}
	
	protected ContentAudioItem(Parcel in) {
		super(in);
		Log.v(TAG, "ContentAudioItem(Parcel) : start");
		m_genreList = in.createStringArrayList();
		m_rightsList = in.createStringArrayList();
		m_albumList = in.createStringArrayList();
		m_artistList = in.createStringArrayList();
		m_originalTrackNumber = in.readInt();
		
		try{
			parseDidlLiteInContentAudioItem();
		}catch(Exception e){
			// no process
		}
		Log.v(TAG, "ContentAudioItem(Parcel) : end");
	}
	
	public static final Parcelable.Creator<ContentAudioItem> CREATOR = new Parcelable.Creator<ContentAudioItem>() {
		@Override
		public ContentAudioItem createFromParcel(Parcel source) {
			// The cast throws ClassCastException if the factory rebuilds a different content
			// type.
			return (ContentAudioItem) ContentObjectFactory.createFromParcel(source);
		}

		@Override
		public ContentAudioItem[] newArray(int size) {
			return new ContentAudioItem[size];
		}
	};

	
}
