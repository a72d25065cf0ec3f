package com.draratro.telepathy.common.core;

/**
 * Telepathy Access Control List (ACL).
 *
 * This allows you access to the ACL.
 *
 */
public class TpACL implements TpError {

    /**
     * Deletes a native object.
     */
    public synchronized void delete() {
        // The pointer is checked, then zeroed, so a second delete() call, or one after
        // construction with a null app, never hands a freed or zero pointer to the native side.
        // Synchronized keeps two threads from freeing the same object.
        if( nativePtr != 0 ){
            jniDelete(nativePtr);
        }
        nativePtr = 0;
    }

    /**
     * Deletes a rule.
     *
     * @param index Index of the rule
     * @return The result of the delete operation.
     *
     */
    public int delete(long index){
        // The stored pointer is passed as it is. After delete(), or after construction with a null
        // app, this passes 0.
        return jniDelete(nativePtr, index);
    }


    /**
     * Constructor of ACL class.
     *
     * @param app An instance of TpApp class.
     *
     */
    public TpACL(TpApp app){
        // With a null app no native object is created. nativePtr stays 0 and isValid() reports
        // false.
        if (null != app) {
            nativePtr = jniConstructor(app.getNativePtr());
        }
    }

    private static final native int jniAppend(long nativePtr, byte[] appID, byte[] node1ID,
                                              byte[] dev1ID, byte[] node2ID, byte[] dev2ID,
                                              byte[] userID, String ruleName, boolean m_bAllow);
    private static final native long jniConstructor(long natptrApp);
    private static final native int jniDelete(long nativePtr, long index);
    private static final native void jniDelete(long nativePtr);
    private static final native int jniGet(long nativePtr, long index, byte[] appID,
                                           byte[] node1ID, byte[] dev1ID, byte[] node2ID,
                                           byte[] dev2ID, byte[] userID, String[] ruleName,
                                           long spacesize, boolean[] m_bAllow);
    private static final native long jniGetCount(long nativePtr);
    private static final native int jniInsert(long nativePtr, long index, byte[] appID,
                                              byte[] node1ID, byte[] dev1ID, byte[] node2ID,
                                              byte[] dev2ID, byte[] userID, String ruleName,
                                              boolean m_bAllow);
    private static final native int jniSet(long nativePtr, long index, byte[] appID,
                                           byte[] node1ID, byte[] dev1ID, byte[] node2ID,
                                           byte[] dev2ID, byte[] userID, String ruleName,
                                           boolean m_bAllow);
    private static final native int jniSetCount(long nativePtr, long count);

    /**
     * Appends a rule.
     *
     * @param appID 1st parameter for open app-id rule
     * @param node1ID 2nd parameter for open node-id rule
     * @param dev1ID 3rd parameter for open device-id rule
     * @param node2ID 4th parameter for open node-id rule
     * @param dev2ID 5th parameter for open device-id rule
     * @param userID 6th parameter for open userID rule
     * @param ruleName 7th parameter for open functionName rule
     * @param m_bAllow 8th parameter for open m_bAllow rule
     *
     * @return The result of the append operation
     *
     */
    public int append(TpID appID, TpID node1ID, TpID dev1ID, TpID node2ID, TpID dev2ID,
                      TpID userID, String ruleName, boolean m_bAllow){
        // Every ID and the rule name must be non-null. Otherwise nothing reaches the native layer
        // and TP_ERR_INVALID_ARG is returned. m_bAllow is a primitive and needs no check.
        if ((null != appID) && (null != node1ID) && (null != dev1ID) && (null != node2ID)
                && (null != dev2ID) && (null != userID) && (null != ruleName)) {
            return jniAppend(nativePtr, appID.getVal(), node1ID.getVal(), dev1ID.getVal(),
                    node2ID.getVal(), dev2ID.getVal(), userID.getVal(), ruleName, m_bAllow);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Gets a rule.
     *
     * @param index   Index of the rule
     * @param appID 1st parameter for open app-id rule
     * @param node1ID 2nd parameter for open node-id rule
     * @param dev1ID 3rd parameter for open device-id rule
     * @param node2ID 4th parameter for open node-id rule
     * @param dev2ID 5th parameter for open device-id rule
     * @param userID 6th parameter for open userID rule
     * @param ruleName 7th parameter for open functionName rule
     * @param spacesize maximum length of ruleName
     * @param m_bAllow 8th parameter for open m_bAllow rule
     *
     * @return The result of the get operation.
     *
     */
    public int get(long index, TpID appID, TpID node1ID, TpID dev1ID, TpID node2ID,
                   TpID dev2ID, TpID userID, String[] ruleName, long spacesize,
                   boolean[] m_bAllow){
        // Here ruleName and m_bAllow are arrays so values can come back through them, which is why
        // both are null-checked along with the IDs.
        if ((null != appID) && (null != node1ID) && (null != dev1ID) && (null != node2ID)
                && (null != dev2ID) && (null != userID) && (null != ruleName)
                && (null != m_bAllow)) {
            // spacesize is forwarded unchanged as the maximum length of the rule name returned in
            // ruleName.
            return jniGet(nativePtr, index, appID.getVal(), node1ID.getVal(), dev1ID.getVal(),
                    node2ID.getVal(), dev2ID.getVal(), userID.getVal(), ruleName, spacesize,
                    m_bAllow);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Gets the number of rule.
     *
     * @return The number of rule.
     *
     */
    public long getCount(){
        return jniGetCount(nativePtr);
    }

    /**
     * Gets native pointer of native object.
     *
     * @return The native pointer of native object.
     *
     */
    public long getNativePtr(){
        return nativePtr;
    }

    /**
     * Inserts a rule.
     *
     * @param index   Index of the rule
     * @param appID 1st parameter for open app-id rule
     * @param node1ID 2nd parameter for open node-id rule
     * @param dev1ID 3rd parameter for open device-id rule
     * @param node2ID 4th parameter for open node-id rule
     * @param dev2ID 5th parameter for open device-id rule
     * @param userID 6th parameter for open userID rule
     * @param ruleName 7th parameter for open functionName rule
     * @param m_bAllow 8th parameter for open m_bAllow rule
     *
     * @return The result of the insert operation.
     *
     */
    public int insert(long index, TpID appID, TpID node1ID, TpID dev1ID, TpID node2ID,
                      TpID dev2ID, TpID userID, String ruleName, boolean m_bAllow){
        if ((null != appID) && (null != node1ID) && (null != dev1ID) && (null != node2ID)
                && (null != dev2ID) && (null != userID) && (null != ruleName)) {
            return jniInsert(nativePtr, index, appID.getVal(), node1ID.getVal(), dev1ID.getVal(),
                    node2ID.getVal(), dev2ID.getVal(), userID.getVal(), ruleName, m_bAllow);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Returns whether the TpACL object is valid.
     *
     * @return true : Valid false : Invalid
     *
     */
    public boolean isValid(){
        // 0 is the only marker of "no native object". Both delete() and a constructor given a null
        // app leave it.
        return nativePtr != 0;
    }

    /**
     * Modifies specified ACL entry.
     *
     * @param index   Index of the rule
     * @param appID 1st parameter for open app-id rule
     * @param node1ID 2nd parameter for open node-id rule
     * @param dev1ID 3rd parameter for open device-id rule
     * @param node2ID 4th parameter for open node-id rule
     * @param dev2ID 5th parameter for open device-id rule
     * @param userID 6th parameter for open userID rule
     * @param ruleName 7th parameter for open functionName rule
     * @param m_bAllow 8th parameter for open m_bAllow rule
     *
     * @return The result of the set operation.
     *
     */
    public int set(long index, TpID appID, TpID node1ID, TpID dev1ID, TpID node2ID,
                   TpID dev2ID, TpID userID, String ruleName, boolean m_bAllow){
        if ((null != appID) && (null != node1ID) && (null != dev1ID) && (null != node2ID)
                && (null != dev2ID) && (null != userID) && (null != ruleName)) {
            return jniSet(nativePtr, index, appID.getVal(), node1ID.getVal(), dev1ID.getVal(),
                    node2ID.getVal(), dev2ID.getVal(), userID.getVal(), ruleName, m_bAllow);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Sets the number of rule.
     *
     * @param count   Number of rule
     *
     * @return The result of the setCount operation.
     *
     */
    public int setCount(long count){
        // count goes to the native side unchanged. This class keeps no copy of the rule count.
        return jniSetCount(nativePtr, count);
    }

    /**
     * A pointer referencing TpACL instance stored in the native world
     */
    private long nativePtr = 0;
}
