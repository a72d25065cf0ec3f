/*
 * Fixed key types. Each carries an id string that FetchKeyRequest sends as its keyTypeId value.
 */
package jp.co.prirolix.ka.kds;

public enum KeyType {
    DTCPIP("f813a5280e9e11e1855d00123f201cb3"),
    CONTENTS("f79c011c0e9e11e1a04000123f201cb3");

    private final String id;

    private KeyType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
