/*
 * Wraps one DIDL-Lite metadata document for a single content object and keeps commonly used values
 * (id, parent id, class, write status, title, creator, restricted flag, res entries, dlnaManaged,
 * aml:exval values) cached in fields. The cache is filled by parseDidlLite from the parsed tree,
 * and each setter writes to the tree first and then to the cache, so both stay in step. Namespace
 * declarations that a write needs are added on demand and removed again if the write fails. A
 * selected "target" res is tracked by index, and the object round-trips through an Android Parcel
 * in a fixed field order.
 */
package jp.co.prirolix.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prirolix.util.Log;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * In this base class getUpnpClassTypes reports CLASS_TYPE_OBJECT and isItem and isContainer both
 * return false, so the type is neither item nor container.
 */
public class ContentObject implements Parcelable {

    private final static String TAG = "ContentObject";    

	/**
	 * Creation from a parcel is handed to ContentObjectFactory; newArray only allocates an empty
	 * array.
	 */
	public static final Parcelable.Creator<ContentObject> CREATOR
			= new Parcelable.Creator<ContentObject>() {
		public ContentObject createFromParcel(Parcel in) {
			return ContentObjectFactory.createFromParcel(in);
		}
	 
		public ContentObject[] newArray(int size) {
			return new ContentObject[size];
		}
	};
    /**
     * Parsed DIDL-Lite tree that setters write into; it is null for NOT_IMPLEMENTED objects and
     * after construction with isSubClass true.
     */
    protected DIDLLite m_didl;
    
    /**
     * Device UDN, kept only in this field and written to the parcel separately from the DIDL tree.
     */
    private String m_udn;

    private String m_objectId;

    private String m_parentId;

    private String m_upnpClass;

    private String m_writeStatus;

    private String m_title;

    private boolean m_restricted;

    /**
     * Position i in this list is bound to the i-th res element through Res.setDIDLLite(didl, i),
     * so list order must match element order.
     */
    private List<Res> m_res;

    private String m_creator;

    private DlnaManaged m_dlnaManaged;
    
    /**
     * Cached aml:exval values in document order; a list position equals the index used for that
     * value in the DIDL tree.
     */
    private List<String> m_amlExValList;

    /**
     * Index of the selected target res in m_res, or -1 when none is selected.
     */
    protected int m_index;

    /**
     * True only for objects built from the literal "NOT_IMPLEMENTED" string or read as such from a
     * parcel.
     */
    private final boolean m_notImplemented;

    protected ContentObject() {
        // Passing false makes the constructor create an empty DIDLLite(0) instead of leaving
        // m_didl null.
        this(false);
    }

	/**
	 * Reads fields in the same order writeToParcel writes them, but starts at the UDN, so the
	 * leading class-type int has to be consumed before this constructor runs.
	 */
	protected ContentObject(Parcel in) {
        m_amlExValList = new ArrayList<String>();
		Log.v(TAG, "ContentObject(Parcel) : start");

		m_udn = in.readString();
		m_didl = (DIDLLite)in.readParcelable(DIDLLite.class.getClassLoader());
		m_res = in.createTypedArrayList(Res.CREATOR);
		m_index = in.readInt();
		m_dlnaManaged = (DlnaManaged)in.readParcelable(DlnaManaged.class.getClassLoader());
        m_restricted = readBooleanValueFromParcel(in);
        m_notImplemented = readBooleanValueFromParcel(in);
        // Any failure here only leaves cached values null; the object is still usable through the
        // rebinding below.
        try {
            parseDidlLite();
        } catch (Exception e1) {
        }
        
        // m_res is null when a null list was written, as for NOT_IMPLEMENTED objects, so rebinding
        // is skipped then.
        if (m_res != null) {
	        for (int iPos = 0; iPos < m_res.size(); iPos++) {
	        	// Each unparcelled Res and DlnaManaged is rebound to the newly read m_didl so that
	        	// later edits reach the same tree.
	        	m_res.get(iPos).setDIDLLite(m_didl, iPos);
	        }
        }
        if (m_dlnaManaged != null) {
        	m_dlnaManaged.setDIDLLite(m_didl);
        }
        Log.v(TAG, "ContentObject(Parcel) : end");
    }

    /**
     * A null string is rejected, the literal "NOT_IMPLEMENTED" builds a placeholder, and XML that
     * DIDLLite cannot parse is reported as IllegalArgumentException wrapping the
     * DataFormatException.
     */
    public ContentObject(String udn, String didlLite) {
        m_amlExValList = new ArrayList<String>();
        String methodName = "ContentObject(String, String) : ";
        Log.v(TAG, methodName + "start");

        if (didlLite == null) {
            throw new IllegalArgumentException();
        }

        m_udn = udn;
        if (didlLite.equals("NOT_IMPLEMENTED")) {
            // In this branch only m_udn and this flag are set: m_didl and m_res stay null,
            // m_restricted stays false and m_index stays 0 by Java defaults.
            m_notImplemented = true;
        } else {
            try {
                m_didl = new DIDLLite(didlLite);
            } catch (DataFormatException e) {
                throw new IllegalArgumentException("didlLite is not well-formed", e);
            }
            
            m_res = new ArrayList<Res>();
            // Res objects are created by probing res elements at index 0, 1, 2 and so on until
            // getElement returns null; three res elements give Res entries at positions 0 to 2.
            int i = 0;
            m_index = -1;
            m_notImplemented = false;
            while (m_didl.getElement("res", i) != null) {
                m_res.add(new Res(m_didl,i));
                i++;
            }

            // A missing @restricted attribute, or a lookup that throws, falls back to restricted
            // being true.
            String restricted = null;
            try {
                restricted = m_didl.getValue("@restricted", 0);
            } catch (RuntimeException e) {

            }
            if (restricted == null) {
                m_restricted = true;
            } else {
                m_restricted = interpretBooleanValue(restricted);
            }

            // If DlnaManaged cannot be built from the tree, either exception leaves m_dlnaManaged
            // null, so getDlnaManaged can return null.
            try {
				m_dlnaManaged = new DlnaManaged(m_didl);
				m_dlnaManaged.setDIDLLite(m_didl);
			} catch (IllegalStateException e) {
				m_dlnaManaged = null;
			} catch (RuntimeException e) {
				m_dlnaManaged = null;
			}
            
            // Runs after m_didl is assigned because every cached value is read from that tree.
            parseDidlLite();


            Log.v(TAG, methodName + "end");
        }
    }

    /**
     * With isSubClass true m_didl stays null so a subclass can supply its own tree; otherwise an
     * empty DIDLLite(0) is created. Defaults are restricted true, an empty res list and no target
     * res.
     */
    protected ContentObject(boolean isSubClass) {
        m_amlExValList = new ArrayList<String>();
        String methodName = "ContentObject() : ";
        Log.v(TAG, methodName + "start");

        m_notImplemented = false;
        m_udn = null;
        m_objectId = null;
        m_parentId = null;
        m_upnpClass = null;
        m_writeStatus = null;
        m_title = null;
        m_restricted = true;
        m_res = new ArrayList<Res>();
        m_creator = null;
        m_dlnaManaged = null;
        m_index = -1;
        if (isSubClass) {
            m_didl = null;
        } else {
            m_didl = new DIDLLite(0);
        }
        Log.v(TAG, methodName + "end");
    }

    /**
     * Each value is read from its first occurrence (index 0), and each lookup has its own catch,
     * so one failing field becomes null without stopping the others.
     */
    private void parseDidlLite() {

        
        try {
            m_objectId = m_didl.getValue("@id", 0);
            Log.v(TAG, "m_objectId" + m_objectId);
        } catch (RuntimeException e) {
            m_objectId = null;
        }

        try {
            m_parentId = m_didl.getValue("@parentID", 0);
            Log.v(TAG, "m_parentId" + m_parentId);
        } catch (RuntimeException e) {
            m_parentId = null;
        }

        try {
            m_upnpClass = m_didl.getValue("upnp:class", 0);
            Log.v(TAG, "m_upnpClass" + m_upnpClass);
        } catch (RuntimeException e) {
            m_upnpClass = null;
        }

        try {
            m_writeStatus = m_didl.getValue("upnp:writeStatus", 0);
            Log.v(TAG, "m_writeStatus" + m_writeStatus);
        } catch (RuntimeException e) {
            m_writeStatus = null;
        }

        try {
            m_title = m_didl.getValue("dc:title", 0);
            Log.v(TAG, "m_title" + m_title);
        } catch (RuntimeException e) {
            m_title = null;
        }

        try {
            m_creator = m_didl.getValue("dc:creator", 0);
            Log.v(TAG, "m_creator" + m_creator);
        } catch (RuntimeException e) {
        	m_creator = null;
        }

        // aml:exval values are collected from index 0 upward until a null or an exception; they
        // are appended to the existing list, which is not cleared first.
        int i = 0;
        try {
            while (true) {
                String value = m_didl.getValue("aml:exval", i);
                if (value == null) {
                    break;
                }
                Log.v(TAG, "m_amlExValList[" + i + "]:" + value);
                m_amlExValList.add(value);
                i++;
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Only "1" or "true" in any letter case give true; "0", "yes" or "TRUE1" give false, and null
     * throws.
     */
    static boolean interpretBooleanValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        
        if (value.equals("1")
                || (value.equalsIgnoreCase("true"))) {
            return true;
        }

        return false;
    }

    public String getUdn() {
        return m_udn;
    }
    
    public String getId() {
        return m_objectId;
    }

    public String getParentId() {
        return m_parentId;
    }

    public String getUpnpClass() {
        return m_upnpClass;
    }

    public String getWriteStatus() {
        return m_writeStatus;
    }

    public String getTitle() {
        return m_title;
    }

    public boolean getRestricted() {
        return m_restricted;
    }

    /**
     * Returns the internal list itself, so a caller who changes it changes this object's res list.
     */
    public List<Res> getAllRes() {
        return m_res;
    }
    
    public String getCreator() {
        return m_creator;
    }
    
    public DlnaManaged getDlnaManaged() {
        return m_dlnaManaged;
    }
    
    /**
     * Walks m_res in order and selects the first res whose protocolInfo fourth field has a
     * getPnParam value or a DTV_MVP_PN other parameter equal to profileId. Res entries with no
     * protocolInfo are skipped. A null profileId clears the selection, and no match throws while
     * leaving the previous m_index unchanged.
     */
    public void setTargetRes(String profileId) throws PrepMatchingFailedException {
        boolean found = false;
        if (profileId != null) {
            for (int iPos = 0; iPos < m_res.size(); iPos++) {
                Res res = m_res.get(iPos);
                if (res != null) {
                    ProtocolInfo info = res.getProtocolInfo();
                    if (info != null) {
                        FourthField fourthField = info.getFourthField();
                        
                        if (profileId.equals(fourthField.getPnParam())) {
                            m_index = iPos;
                            found  = true;
                            break;
                        } else if (profileId.equals(fourthField.getOtherParam("DTV_MVP_PN"))) {
                            m_index = iPos;
                            found  = true;
                            break;
                        }
                    }
                }
            }
            if (!found) {
                throw new PrepMatchingFailedException("profileId not matched");
            }
        } else {
            m_index = -1;
        }
    }
    
    /**
     * Negative values clear the selection, but an index at or past the list size is ignored; with
     * three res entries, setTargetRes(5) keeps the earlier target.
     */
    public void setTargetRes(int index) {
        if (index < 0) {
            m_index = -1;
        } else if(m_res.size() > index) {
            m_index = index;
        }
    }
    
    public String getValue(String name, int index) {
        // Reads straight from the DIDL tree and bypasses the cached fields.
        return m_didl.getValue(name, index);
    }

    public Res getRes(int index) {
        if ((index < 0) || (m_res == null) || (index >= m_res.size())) {
            return null;
        }
        return m_res.get(index);
    }

    public Res getTargetRes() {
        // Bounds are checked again because m_index can be out of range after the res list changes
        // or after a parcel round-trip.
        if ((m_index < 0) || (m_res == null) || (m_index >= m_res.size())) {
            return null;
        }
        return m_res.get(m_index);
    }
    
    public int getTargetResIndex() {
        if ((m_index < 0) || (m_res == null) || (m_index >= m_res.size())) {
            return -1;
        }
        return m_index;
    }

    public int getUpnpClassTypes() {
        Log.v(TAG, "getUpnpClassTypes()");
        // writeToParcel writes this value first, so an override changes the type tag stored in the
        // parcel.
        return CLASS_TYPE_OBJECT;
    }
    
    public String getAmlExVal(int index) {
        // An out-of-range index returns null instead of throwing.
        if ((m_amlExValList.size() <= index) || (index < 0)) {
            return null;
        }
        return m_amlExValList.get(index);
    }
    
    public List<String> getAllAmlExVal() {
        return m_amlExValList;
    }
    /**
     * Each setter writes the DIDL tree before the cache; if the tree write throws, the exception
     * leaves the cached field unchanged.
     */
    public void setId(String id) {
        if (m_didl != null) {
            setValue(m_didl,
                    "@id", id, 0, DIDLLite.NameSpace_t.NS_XMLNS);
        }

        m_objectId = id;
    }

    public void setParentId(String parentId) {
        if (m_didl != null) {
            setValue(m_didl,
                   "@parentID", parentId, 0, DIDLLite.NameSpace_t.NS_XMLNS);
        }

        m_parentId = parentId;
    }

    public void setUpnpClass(String upnpClass) {
        if (m_didl != null) {
            setValue(m_didl,
                    "upnp:class", upnpClass, 0,
                    DIDLLite.NameSpace_t.NS_UPNP);
        }
        m_upnpClass = upnpClass;
    }

    public void setWriteStatus(String writeStatus) {
        if (m_didl != null) {
            setValue(m_didl,
                    "upnp:writeStatus", writeStatus, 0,
                    DIDLLite.NameSpace_t.NS_UPNP);
        }
        m_writeStatus = writeStatus;
    }

    public void setTitle(String title) {
        if (m_didl != null) {
            setValue(m_didl,
                    "dc:title", title, 0, DIDLLite.NameSpace_t.NS_DC);
        }
        m_title = title;
    }

    public void setRestricted(boolean restricted) {
        // Stored in the tree as "1" or "0", the forms that interpretBooleanValue reads back as
        // true and false.
        int iRestricted = restricted ? 1 : 0;
        if (m_didl != null) {
            setValue(m_didl,
                    "@restricted", String.valueOf(iRestricted), 0,
                    DIDLLite.NameSpace_t.NS_XMLNS);
        }
        m_restricted = restricted;
    }

    public void setCreator(String creator) {
        if (m_didl != null) {
            setValue(m_didl,
                    "dc:creator", creator, 0, DIDLLite.NameSpace_t.NS_DC);
        }
        m_creator = creator;
    }

    /**
     * The attribute is written from dlnaManaged.toString(), and then the object is bound to the
     * tree so its later changes reach it.
     */
    public void setDlnaManaged(DlnaManaged dlnaManaged) {
    	if (dlnaManaged == null) {
    		throw new IllegalArgumentException("argument is invalid");
    	}

    	if (m_didl != null) {
    		setValue(m_didl, "@dlna:dlnaManaged", dlnaManaged.toString(), 
    				0, DIDLLite.NameSpace_t.NS_DLNA);
    	}
    	m_dlnaManaged = dlnaManaged;
    	if (m_didl != null) {
    		m_dlnaManaged.setDIDLLite(m_didl);
    	}
    }
    
    /**
     * Known names go through confirmMethod to the typed setters so the cached fields stay in step.
     * Other names are written raw under NS_UNKNOWN, and DOM errors or a missing element are
     * reported as IllegalArgumentException.
     */
    public void setValue(String name, String value, int index) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        if (!confirmMethod(name, value, index)) {
            try {
				m_didl.setValue(name, value, index,
						DIDLLite.NameSpace_t.NS_UNKNOWN);
			} catch (DOMException e) {
				throw new IllegalArgumentException("argument is invalid", e);
			}catch (IndexOutOfBoundsException e) {
				throw new IllegalArgumentException("element is not exist", e);
			}
        }
    }

    /**
     * hasAttr records whether the namespace was already declared. If the write fails, a namespace
     * added by this call is removed again, so a failed write leaves the declarations as they were.
     * NS_XMLNS, NS_UNKNOWN and NS_DEFAULT declare nothing.
     */
    static void setValue(DIDLLite didl, String name, String value, int index,
             DIDLLite.NameSpace_t eNameSpace) {
         boolean hasAttr = true;
         if (didl == null || name == null || value == null) {
             throw new IllegalArgumentException("setValue : invalid argument");
         }
         switch (eNameSpace) {
         case NS_XMLNS:
             break;
         case NS_UNKNOWN:
             break;
         case NS_DEFAULT:
             break;
         case NS_DC:
             hasAttr = didl.isDcNameSpace();
             if (!hasAttr) {
                 didl.addNameSpace(DIDLLite.NameSpace_t.NS_DC);
             }
             break;
         case NS_UPNP:
             hasAttr = didl.isUpnpNameSpace();
             if (!hasAttr) {
                 didl.addNameSpace(DIDLLite.NameSpace_t.NS_UPNP);
             }
             break;
         case NS_DLNA:
             hasAttr = didl.isDlnaNameSpace();
             if (!hasAttr) {
                 didl.addNameSpace(DIDLLite.NameSpace_t.NS_DLNA);
             }
             break;
         case NS_DTCP:
             hasAttr = didl.isDtcpNameSpace();
             if (!hasAttr) {
                 didl.addNameSpace(DIDLLite.NameSpace_t.NS_DTCP);
             }
             break;
         case NS_ARIB:
             hasAttr = didl.isAribNameSpace();
             if (!hasAttr) {
                 didl.addNameSpace(DIDLLite.NameSpace_t.NS_ARIB);
             }
             break;
         case NS_AML:
             hasAttr = didl.isAmlNameSpace();
             if (!hasAttr) {
                 didl.addNameSpace(DIDLLite.NameSpace_t.NS_AML);
             }
             break;
         default:
             hasAttr = false;
             break;
         }

         try {
             didl.setValue(name, value, index, eNameSpace);
         } catch (DOMException e) {
             if (!hasAttr) {
                 didl.removeNameSpace(eNameSpace);
             }
             throw new IllegalArgumentException(e);
         } catch (IllegalArgumentException e) {
			if (!hasAttr) {
				didl.removeNameSpace(eNameSpace);
			}
			throw new IllegalArgumentException(e);
		} catch (IndexOutOfBoundsException e) {
			if (!hasAttr) {
				didl.removeNameSpace(eNameSpace);
			}
			// This rethrow carries only a message, and the original exception is not attached as
			// the cause.
			throw new IndexOutOfBoundsException(
					"Attr is added to element doesn't exist");
		} catch (RuntimeException e) {
			if (!hasAttr) {
				didl.removeNameSpace(eNameSpace);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Any DOMException raised while adding the declaration is reported as
	 * IllegalArgumentException.
	 */
	public void addNameSpace(String namespace, String value) {
		try {
			m_didl.addNameSpace(namespace, value);
		} catch (DOMException e) {
			throw new IllegalArgumentException("argument is invalid", e);
		}
	}

	/**
	 * Builds a map from prefix to namespace URI out of the root's declaration attributes. A name
	 * such as "xmlns:upnp" gives the key "upnp", and a declaration with no colon in its name is
	 * skipped.
	 */
	public Map<String, String> getNameSpace() {
		String[] dataName;

		Map<String, String> mapParse = new HashMap<String, String>();

		NamedNodeMap listAttr;
		listAttr = m_didl.getNameSpace();

		int listSize = listAttr.getLength();

		for (int iPos = 0; iPos < listSize; iPos++) {
			Node node;
			node = listAttr.item(iPos);

			dataName = node.getNodeName().split(":");
			if (dataName.length > 1) {
				if (dataName[1] == null) {
					throw new RuntimeException();
				}
				mapParse.put(dataName[1], node.getNodeValue());
			}
		}

		return mapParse;
	}

	/**
	 * The res element is taken from the Res's own tree. compareAttrNameSpace declares the known
	 * prefixes it needs and returns flags, or null if a prefix is undeclared, which is rejected.
	 * If addElement fails, the newly declared namespaces are removed. The Res is then bound to
	 * this tree at the new last position: with two existing entries it becomes index 2.
	 */
	public void addRes(Res res) {
		Log.v(TAG, "addResElement() is called.");
		if (res == null) {
			throw new IllegalArgumentException("res is null");
		}

		if (m_didl != null) {
			Element resEl = res.getDIDLLite().getElement("res", res.getIndex());
			boolean[] diff = compareAttrNameSpace(resEl);
			if (diff == null) {
				throw new IllegalArgumentException();
			}

			try {
				m_didl.addElement(resEl);
			} catch (RuntimeException e) {
				removeNameSpace(diff);
				throw new RuntimeException(e);
			}
		}
		m_res.add(res);
		if (m_didl != null) {
			res.setDIDLLite(m_didl, m_res.size() - 1);
		}
	}

	/**
	 * Replaces the tree with a freshly parsed one and rebinds each res and dlnaManaged by
	 * position. The cached strings and the aml:exval list are not re-read. Any failure is printed
	 * and rethrown as a RuntimeException without a cause.
	 */
	void setMetadata(String metaData) {
		try {
			m_didl = new DIDLLite(metaData, false);

			int iIndex = m_res.size();
			for (int i = 0; i < iIndex; i++) {
				m_res.get(i).setDIDLLite(m_didl, i);
			}
			if (m_dlnaManaged != null) {
				m_dlnaManaged.setDIDLLite(m_didl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public void setUdn(String udn) {
		m_udn = udn;
	}

	/**
	 * The value is written at an index equal to the current list size, so the tree index matches
	 * the list position; with two values already present, the new one goes to index 2.
	 */
	public void addAmlExVal(String amlExVal) {
		if (amlExVal == null) {
			throw new IllegalArgumentException();
		}
		
		if (m_didl != null) {
			int amlExValIdx = m_amlExValList.size();
			setValue(m_didl, "aml:exval", amlExVal,
					amlExValIdx, DIDLLite.NameSpace_t.NS_AML);
		}
		m_amlExValList.add(amlExVal);
	}

     // Returns which known namespaces were newly added, or null if an attribute prefix is not declared.
     protected boolean[] compareAttrNameSpace(Element element) {
         // The order of these prefixes gives the meaning of each ret slot, and removeNameSpace
         // uses the same order: 0 dc, 1 upnp, 2 dlna, 3 dtcp, 4 arib, 5 aml.
         String[] type = {"dc", "upnp", "dlna", "dtcp", "arib", "aml"};

         boolean[] ret = {false, false, false, false, false, false};

         if (element == null) {
             throw new IllegalArgumentException("element is null");
         }

         // Only attributes with a prefix are checked. A known prefix is declared if it is missing
         // and its flag is set. For any other prefix, the declaration node names in the tree are
         // compared with it; if none is equal, the namespaces added so far are rolled back and
         // null is returned. A second attribute with the same known prefix finds the namespace
         // already declared, so its flag is set only once.
         NamedNodeMap attrMap = element.getAttributes();
         if(attrMap != null) {
             int num = attrMap.getLength();
             for (int iPos = 0; iPos < num; iPos++) {
                 Node node = attrMap.item(iPos);
                 String nodeName = node.getNodeName();
                 String[] result = nodeName.split(":", 2);

                 if(result.length == 2) {
                	 boolean isExist = false;
                	 for (int i = 0; i < type.length; i++) {
                		 if (type[i].compareTo(result[0]) == 0) {
                			 switch (i) {
                			 case 0:
                				 if (!m_didl.isDcNameSpace()) {
                					 m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DC);
                					 ret[i] = true;
                				 }
                				 break;
                			 case 1:
                				 if (!m_didl.isUpnpNameSpace()) {
                					 m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_UPNP);
                					 ret[i] = true;
                				 }
                				 break;
                			 case 2:
                				 if (!m_didl.isDlnaNameSpace()) {
                					 m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DLNA);
                					 ret[i] = true;
                				 }
                				 break;
                			 case 3:
                				 if (!m_didl.isDtcpNameSpace()) {
                					 m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_DTCP);
                					 ret[i] = true;
                				 }
                				 break;
                			 case 4:
                				 if (!m_didl.isAribNameSpace()) {
                					 m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_ARIB);
                					 ret[i] = true;
                				 }
                				 break;
                			 case 5:
                				 if (!m_didl.isAmlNameSpace()) {
                					 m_didl.addNameSpace(DIDLLite.NameSpace_t.NS_AML);
                					 ret[i] = true;
                				 }
                				 break;
                			 default:
                				 break;
                			 }
                			 isExist = true;
                			 break;
                		 }
                	 }

                	 if (!isExist) {
                		 NamedNodeMap extList = m_didl.getNameSpace();
                		 int extNum = extList.getLength();
                		 isExist = false;
                		 for (int k = 0; k < extNum; k++) {
                			 Node dat = extList.item(k);
                			 String alreadyDef = dat.getNodeName();
                			 if (alreadyDef.compareTo(result[0]) == 0) {
                				 isExist = true;
                				 break;
                			 }
                		 }
                		 if (!isExist) {
                			 removeNameSpace(ret);
                			 ret = null;
                			 break;
                		 }
                	 }
                 }
             }
         }
         return ret;
    }

     /**
      * Removes each namespace whose flag is true, mapping positions 0 to 5 as in
      * compareAttrNameSpace; positions past 5 are ignored.
      */
     protected void removeNameSpace(boolean[] flag) {
         for (int i = 0; i < flag.length; i++) {
             if (flag[i]) {
                 switch (i) {
                 case 0:
                     m_didl.removeNameSpace(DIDLLite.NameSpace_t.NS_DC);
                     break;
                 case 1:
                     m_didl.removeNameSpace(DIDLLite.NameSpace_t.NS_UPNP);
                     break;
                 case 2:
                     m_didl.removeNameSpace(DIDLLite.NameSpace_t.NS_DLNA);
                     break;
                 case 3:
                     m_didl.removeNameSpace(DIDLLite.NameSpace_t.NS_DTCP);
                     break;
                 case 4:
                     m_didl.removeNameSpace(DIDLLite.NameSpace_t.NS_ARIB);
                     break;
                 case 5:
                     m_didl.removeNameSpace(DIDLLite.NameSpace_t.NS_AML);
                     break;
                 default:
                     break;
                 }
             }
         }
     }

    /**
     * Returns true when a typed setter handled the name, and false when the caller should write it
     * raw. Single-valued names accept only index 0. Unknown names starting with "@", "upnp:" or
     * "dc:" fall through to false, and names starting with "res" are passed on to
     * confirmResMethod.
     */
    private boolean confirmMethod(String name, String value, int index) {
        boolean ret = true;

        if (name == null || "".equals(name)) {
            throw new IllegalArgumentException("argument is invalid");
        }

        if (name.startsWith("@")) {
            if (name.equals("@id")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setId(value);
                return ret;
            } else if (name.equals("@parentID")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setParentId(value);
                return ret;
            } else if (name.equals("@restricted")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setRestricted(interpretBooleanValue(value));
                return ret;
            } else if (name.equals("@dlna:dlnaManaged")) {
            	if (index != 0) {
            		throw new IllegalArgumentException("invalid index");
            	}
            	setDlnaManaged(new DlnaManaged(value));
            	return ret;
            }
        } else if (name.startsWith("upnp:")) {
            if (name.equals("upnp:class")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setUpnpClass(value);
                return ret;

            } else if (name.equals("upnp:writeStatus")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setWriteStatus(value);
                return ret;
            }
        } else if (name.startsWith("dc:")) {
            if (name.equals("dc:title")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setTitle(value);
                return ret;
            } else if (name.equals("dc:creator")) {
                if (index != 0) {
                    throw new IllegalArgumentException("invalid index");
                }
                setCreator(value);
                return ret;
            }
        } else if (name.startsWith("res")) {
            return confirmResMethod(name, value, index);
        }
        return false;
    }
    
    /**
     * For "res", an existing entry at the index gets the new URI; otherwise a new Res is appended
     * through addRes at the end of the list, whatever the index was. With two entries and index 5,
     * the new res becomes index 2. Attribute names need an existing res.
     */
    private boolean confirmResMethod(String name, String value, int index) {
        Res res = getRes(index);
        Uri uri;
        boolean ret = true;
        
        boolean isResFlag = false;
        
        if (res != null) {
            isResFlag = true;
        }
        
        if (name.equals("res")) {
            uri = Uri.parse(value);
            if (isResFlag == true) {
                res.setUri(uri);
            } else {
                Res resEl = new Res();
                resEl.setUri(uri);
				addRes(resEl);
            }
        } else {
            if (isResFlag == false) {
                throw new IllegalArgumentException("elemnet is not exist");
            }
            // A malformed protocolInfo is stored as null instead of failing, while a malformed
            // duration throws. Numeric attributes use Long.valueOf or Integer.valueOf, which throw
            // NumberFormatException on bad text.
            if (name.equals("res@protocolInfo")) {
                ProtocolInfo protocolInfo;
                try {
                    protocolInfo = new ProtocolInfo(value);
                } catch (DataFormatException e) {
                	protocolInfo = null;
                }
                res.setProtocolInfo(protocolInfo);
            } else if (name.equals("res@size")) {
                res.setSize(Long.valueOf(value));
            } else if (name.equals("res@dlna:cleartextSize")) {
                res.setCleartextSize(Long.valueOf(value));
            } else if (name.equals("res@duration")) {
                Duration duration = null;
                try {
                    duration = new Duration(value);
                } catch (DataFormatException e) {
                    throw new IllegalArgumentException("argument is invalid");
                }
                res.setDuration(duration);
            } else if (name.equals("res@nrAudioChannels")) {
                res.setNrAudioChannels(value);
            } else if (name.equals("res@bitrate")) {
                res.setBitrate(value);
            } else if (name.equals("res@sampleFrequency")) {
                res.setSampleFrequency(value);
            } else if (name.equals("res@bitsPerSample")) {
                res.setBitsPerSample(value);
            } else if (name.equals("res@colorDepth")) {
                res.setColorDepth(Integer.valueOf(value));
            } else if (name.equals("res@resolution")) {
                res.setResolution(value);
            } else if (name.equals("res@importUri")) {
                uri = Uri.parse(value);
                res.setImportUri(uri);
            } else if (name.equals("res@dlna:uploadedSize")) {
                res.setUploadedSize(Long.valueOf(value));
            } else if (name.equals("res@dlna:resumeUpload")) {
                res.setResumeUpload(interpretBooleanValue(value));
            } else if (name.equals("res@dtcp:uploadInfo")) {
                UploadInfo uploadInfo = new UploadInfo(value);
                res.setUploadInfo(uploadInfo);
            } else {
                // An unrecognised res attribute returns false, so setValue writes it raw.
                ret = false;                
            }
        }
        return ret;
    }

	public boolean isItem() {
		return false;
	}

	public boolean isContainer() {
		return false;
	}

	/**
	 * Lets callers tell a placeholder from an object with real metadata before reading fields that
	 * may be null.
	 */
	public boolean isNotImplemented() {
		return m_notImplemented;
	}
	
	@Override
	public String toString() {
		// Serialises the current tree; this needs m_didl, which is null for NOT_IMPLEMENTED
		// objects.
		return m_didl.getMetaData();
	}

	/**
	 * Matches by prefix, checking the specific item kinds before the generic "object.item", which
	 * is a prefix of each of them. For example, "object.item.videoItem.movie" gives
	 * CLASS_TYPE_OBJECT_ITEM_VIDEOITEM (4), while a bare "object" or a null throws.
	 */
	static int getUpnpClass(String upnpClass) {
		if (upnpClass == null) {
			throw new IllegalArgumentException();
		}

		if (upnpClass.startsWith(CLASS_STR_OBJECT_CONTAINER)) {
			return CLASS_TYPE_OBJECT_CONTAINER;
		} else if (upnpClass.startsWith(CLASS_STR_OBJECT_ITEM_AUDIOITEM)) {
			return CLASS_TYPE_OBJECT_ITEM_AUDIOITEM;
		} else if (upnpClass.startsWith(CLASS_STR_OBJECT_ITEM_VIDEOITEM)) {
			return CLASS_TYPE_OBJECT_ITEM_VIDEOITEM;
		} else if (upnpClass.startsWith(CLASS_STR_OBJECT_ITEM_IMAGEITEM)) {
			return CLASS_TYPE_OBJECT_ITEM_IMAGEITEM;
		} else if (upnpClass.startsWith(CLASS_STR_OBJECT_ITEM)) {
			return CLASS_TYPE_OBJECT_ITEM;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * These values are also the type tag that writeToParcel writes first.
	 */
	public static final int CLASS_TYPE_OBJECT = 0x00;

	public static final int CLASS_TYPE_OBJECT_CONTAINER = 0x01;

	public static final int CLASS_TYPE_OBJECT_ITEM = 0x02;

	public static final int CLASS_TYPE_OBJECT_ITEM_AUDIOITEM = 0x03;

	public static final int CLASS_TYPE_OBJECT_ITEM_VIDEOITEM = 0x04;

	public static final int CLASS_TYPE_OBJECT_ITEM_IMAGEITEM = 0x05;

	static final String CLASS_STR_OBJECT_CONTAINER = "object.container";

	static final String CLASS_STR_OBJECT_ITEM = "object.item";

	static final String CLASS_STR_OBJECT_ITEM_AUDIOITEM = "object.item.audioItem";

	static final String CLASS_STR_OBJECT_ITEM_VIDEOITEM = "object.item.videoItem";

	static final String CLASS_STR_OBJECT_ITEM_IMAGEITEM = "object.item.imageItem";

	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor, which reads from the UDN onward after the
	 * leading type int.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getUpnpClassTypes());
		dest.writeString(m_udn);
		dest.writeParcelable(m_didl, flags);
		dest.writeTypedList(m_res);
		dest.writeInt(m_index);
		dest.writeParcelable(m_dlnaManaged, flags);
		writeBooleanValueToParcel(dest, m_restricted);
		writeBooleanValueToParcel(dest, m_notImplemented);
	}

    /**
     * Booleans are written as the ints 1 and 0; a null parcel writes nothing.
     */
    protected void writeBooleanValueToParcel(Parcel target, boolean value) {
        if (target != null) {
            if (value) {
                target.writeInt(1);
            } else {
                target.writeInt(0);
            }
        }
    }

    protected boolean readBooleanValueFromParcel(Parcel target) {
        // A null parcel gives false without reading, and any nonzero int reads as true.
        return (target != null && target.readInt() != 0);
    }
}
