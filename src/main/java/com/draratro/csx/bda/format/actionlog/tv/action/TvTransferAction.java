/*
 * Carries the fields of a transfer action log entry: an Integer flag, an id with its id type, and
 * a target storage string. The getters' Restriction annotations tie the flag to TransferFlag and
 * the id type to UidType. They tie the id and the storage string to the bounds in the constants
 * below. Only the flag is marked mandatory, and the setters store values without checks.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.UidType;

public class TvTransferAction extends TvActionBase {
    private Integer transferFlag = null;
    private String idType = null;
    private String id = null;
    private String transferToStorage = null;
    public static final int ID_MAX_LENGTH = 128;
    public static final int ID_MIN_LENGTH = 1;
    public static final int TRANSFER_TO_STORAGE_MAX_LENGTH = 32;
    public static final int TRANSFER_TO_STORAGE_MIN_LENGTH = 1;

    /**
     * This enum holds Integer values, unlike the String enums beside it. COME_HOME.getValue() is 0
     * and GO_OUT.getValue() is 1, which matches the Integer type of transferFlag.
     */
    public enum TransferFlag implements EnumBase {
        COME_HOME(0),
        GO_OUT(1);

        private Integer value;

        private TransferFlag(Integer v) {
            value = v;
        }

        public Integer getValue() {
            return value;
        }
    }

    public TvTransferAction() {

    }

    @Restriction(clazz=TransferFlag.class, mandatory=true)
    public Integer getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(Integer transferFlag) {
        this.transferFlag = transferFlag;
    }


    @Restriction(clazz=UidType.class)
    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }


    @Restriction(max = ID_MAX_LENGTH, min = ID_MIN_LENGTH)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    @Restriction(max = TRANSFER_TO_STORAGE_MAX_LENGTH, min = TRANSFER_TO_STORAGE_MIN_LENGTH)
    public String getTransferToStorage() {
        return transferToStorage;
    }

    public void setTransferToStorage(String transferToStorage) {
        this.transferToStorage = transferToStorage;
    }

}
