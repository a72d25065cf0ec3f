package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.util.Log;

import org.w3c.dom.Element;


/**
 * This class includes properties for container.
 * 
 * This class is a specialization of {@link ContentObject} that represents a <b>'container'</b> object.  
 * So this class includes properties for container. 
 * Also, this class includes methods for confirming, display, acquiring, changing the content of an container item. 
 */
public class ContentContainer extends ContentObject {
	private static final String TAG = "ContentContainer";
	
	/**
	 * -1 means childCount is absent or not a number.
	 */
	private int m_childCount;						// `childCount` 
	private boolean m_searchable;					// `searchable`
	private List<CreateClass> m_createClassList;	// `upnp:createClass`
		
	/**
	 * This constructor creates an instance of ContentContainer class.   <br>
	 * 
	 */
	public ContentContainer(String objectID, String metaData){
		super(objectID, metaData);
		Log.v(TAG, "ContentContainer(String, String) : start");

		m_createClassList = new ArrayList<CreateClass>();
		// Counts consecutive createClass occurrences from 0. Each CreateClass refers to the shared
		// m_didl at its index.
		for(int i = 0; m_didl.getElement("upnp:createClass", i) != null; i++){
			m_createClassList.add(new CreateClass(m_didl, i));
		}
		

		String childCount = null;
		try {
			childCount = m_didl.getValue("@childCount", 0);
		}
		catch (RuntimeException e){
			/* no process */
		}
		
		// For example, "12" gives 12, while "x" or a missing attribute gives -1.
		if(childCount == null){
			m_childCount = -1;
		}else{
			try{
				m_childCount = Integer.valueOf(childCount);
			}catch(NumberFormatException e){
				m_childCount = -1;
			}
			
		}
		
		String searchable = null;
		try {
			searchable = m_didl.getValue("@searchable", 0);
		}
		catch (RuntimeException e){
			/* no process */
		}
		
		// A missing searchable attribute is taken as false.
		if(searchable  == null){
			m_searchable = false;
		}else{
			m_searchable = ContentObject.interpretBooleanValue(searchable);
		}
		
		Log.v(TAG, "ContentContainer(String, String) : end");
	}

	/**
	 * This constructor creates an instance of ContentContainer class. 
	 */
	public ContentContainer(){
		Log.v(TAG, "ContentContainer() : start");
		m_childCount = -1;
		m_searchable = false;
		m_createClassList = new ArrayList<CreateClass>();
		m_didl = new DIDLLite(1);
		Log.v(TAG, "ContentContainer() : end");
	}
	
	/**
	 * This constructor creates an instance of ContentContainer class. 
	 */
	ContentContainer(boolean isNeedDidl){
		super(isNeedDidl);
		Log.v(TAG, "ContentContainer() : start");
		m_childCount = -1;
		m_searchable = false;
		m_createClassList = new ArrayList<CreateClass>();
		// This constructor creates a DIDLLite itself only when isNeedDidl is false.
		if(isNeedDidl == false){
			m_didl = new DIDLLite(1);
		}

		Log.v(TAG, "ContentContainer() : end");
	}
	
	/**
	 * This method confirms the child count.   <br>
	 * 
	 * @return childCount value.
	 */
	public int getChildCount(){
		return this.m_childCount;
	}
	
	/**
	 * This method confirms contents of the createClass.   <br>
	 * 
	 * @param index index.
	 * @return createClass value.
	 */
	public CreateClass getCreateClass(int index){
		// Out of range gives null instead of throwing; confirmCreateClassMethod treats null as
		// "append a new one".
		if(index < 0 || index >= m_createClassList.size()){
			return null;
		}
		else {
			return m_createClassList.get(index);
		}
	}
	
	/**
	 * This method confirms contents of all createClasses.   <br>
	 * 
	 * @return An array list of CreateClass objects.
	 */
	public List<CreateClass> getAllCreateClass(){
		return m_createClassList;
	}
	/**
	 * This method confirms status of the searchable.   <br>
	 * 
	 * @return An status of searchable.
	 */
	public boolean getSearchable(){
		return m_searchable;
	}
	
	
	/**
	 * This method changes the child count.   <br>
	 * 
	 * @param value child count.
	 */
	public void setChildCount(int value){
		// Negative values are refused because -1 is kept to mean "absent".
		if(value < 0){
			throw new IllegalArgumentException();
		}
		
		if(m_didl != null){
			setValue(m_didl, "@childCount", String.valueOf(value), 0, DIDLLite.NameSpace_t.NS_XMLNS);
			
		}
		this.m_childCount = value;
	}
	
	/**
	 * This method add a creates class string. <br>
	 * 
	 * @param createClass CreateClass object.
	 */
	public void addCreateClass(CreateClass createClass){
		if(createClass == null){
			throw new IllegalArgumentException();
		}
		
		boolean[] isNameSpaceStatus = null;
		if(m_didl != null){
			Element elem = createClass.getDIDLLite().getElement("upnp:createClass", createClass.getIndex());
			isNameSpaceStatus = this.compareAttrNameSpace(elem);
			// A null result from compareAttrNameSpace means the element cannot be taken, so
			// nothing is added.
			if(isNameSpaceStatus == null){
				throw new IllegalArgumentException();
			}
			
			try{
				m_didl.addElement(elem);
			}catch (RuntimeException e) {
				
				// Namespace changes made by compareAttrNameSpace are undone before the failure is
				// rethrown.
				removeNameSpace(isNameSpaceStatus);
				
				throw new RuntimeException(e);
					
			}
			
			// The element was appended last, so its index equals the current list size. For
			// example, with 2 existing entries it gets index 2.
			createClass.setDIDLLite(m_didl, m_createClassList.size());
		}
		m_createClassList.add(createClass);
	}
	
	/**
	 * This method changes status of the searchable.   <br>
	 * 
	 * @param searchable status of searchable.
	 */
	public void setSearchable(boolean searchable){
		int flag = searchable ? 1 : 0;
		
		if(m_didl != null){
			// Written as "1" or "0".
			setValue(m_didl, "@searchable", String.valueOf(flag), 0, DIDLLite.NameSpace_t.NS_XMLNS);
			
		}
		this.m_searchable = searchable;
	}

	@Override
	public void setValue(String key, String value, int index) {
		if(value == null){
			throw new IllegalArgumentException("value is null");
		}
		
		if(confirmContainerMethod(key, value, index) == false) {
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
	private boolean confirmContainerMethod(String key, String value, int index){
		
		if(key == null || "".equals(key)){
			throw new IllegalArgumentException("argument is invalid");
		}
		
		// Only @childCount and @searchable are handled here; other attributes go to ContentObject.
		if(key.startsWith("@")){
			if(key.equals("@childCount")){
				if(index != 0){
					throw new IllegalArgumentException("invalid index");
				}
				setChildCount(Integer.valueOf(value));
				
			}
			else if(key.equals("@searchable")){
				if(index != 0){
					throw new IllegalArgumentException("invalid index");
				}
				setSearchable(interpretBooleanValue(value));
				
			}
			else{
				return false;
			}
		}
		else if(key.startsWith("upnp:createClass")){
			return confirmCreateClassMethod(key, value, index);
		}
		else{
			return false;
		}
		
		return true;
	}
	
	/**
	 * <pre>This method check a key for container.</pre>
	 * 
	 * @param key key
	 * @param value value
	 * @param index index
	 * @return A result of the processing of within method 
	 * @throws IllegalArgumentException  key is null. key length is zero. It is not be supported key value. key is invalid uri. key is invalid element name. key is dc name space. type value is invalid. attribute is incpermissible. value of dc:identifier is incompatible. value of dc:date is incompatible. elementvalue is different. protocolinfo is invalid. elementvalue is incompatible.
	 */
	private boolean confirmCreateClassMethod(String key, String value, int index){
		CreateClass createClass = this.getCreateClass(index);
		
		boolean isEnable = createClass != null ? true : false;
		
		// If no entry exists at index, a new CreateClass is appended instead.
		if(key.equals("upnp:createClass")){
			if(isEnable == true){
				createClass.setCreateClass(value);
			}
			else{
				CreateClass newCreateClass = new CreateClass();
				newCreateClass.setCreateClass(value);
				this.addCreateClass(newCreateClass);
			}
		}
		else{
			// Attributes can only be set on an existing createClass entry.
			if(isEnable == false){
				throw new IllegalArgumentException("elemnet is not exist");
			}
			if(key.equals("upnp:createClass@includeDerived")){
				createClass.setIncludeDerived(interpretBooleanValue(value));
			}
			else{
				return false;
			}
		}
		return true;
		
	}

	@Override
	public int getUpnpClassTypes(){
		Log.v(TAG, "getUpnpClassTypes()");
		return 1;
	}
	
	@Override
	public boolean isContainer(){
		return true;
	}

	@Override
	void setMetadata(String metadata) {
		super.setMetadata(metadata);
		
		// New metadata replaces m_didl, so every CreateClass is rebound by position; otherwise
		// each would still point at the old DIDLLite.
		if(m_createClassList != null){
			for(int i = 0; i < m_createClassList.size(); i++){
				m_createClassList.get(i).setDIDLLite(m_didl, i);
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(m_childCount);
		writeBooleanValueToParcel(dest, m_searchable);
		// The Parcel constructor reads these in the same order after super.
		dest.writeTypedList(m_createClassList);
	}
	
	protected ContentContainer(Parcel in) {
		super(in);
		Log.v(TAG, "ContentContainer(Parcel) : start");
		m_childCount = in.readInt();
		m_searchable = readBooleanValueFromParcel(in);
		m_createClassList = in.createTypedArrayList(CreateClass.CREATOR);
		// Restored CreateClass objects are rebound by position to this container's DIDLLite.
		if(m_createClassList != null){
			for(int i = 0; i < m_createClassList.size(); i++){
				m_createClassList.get(i).setDIDLLite(m_didl, i);
			}
		}
		Log.v(TAG, "ContentContainer(Parcel) : end");
	}
	
	public static final Parcelable.Creator<ContentContainer> CREATOR = new Parcelable.Creator<ContentContainer>() {
		@Override
		public ContentContainer createFromParcel(Parcel source) {
			// The cast throws ClassCastException if the factory rebuilds a different content
			// type.
			return (ContentContainer) ContentObjectFactory.createFromParcel(source);
		}

		@Override
		public ContentContainer[] newArray(int size) {
			return new ContentContainer[size];
		}
	};
	
	

}
