/*
 * Read-only holder for one relation result: an ID with its idType, the relationType, and int cost
 * and probability values. The class declares only getters, so the fields are read here but never
 * assigned.
 */
package jp.draratro.scope.eng.struct.sfeature;

import jp.draratro.scope.eng.def.EEnumRelationType;
import jp.draratro.scope.eng.def.EEnumSfeatureIdType;

public final class ESfeatureRelationInfo {

    private EEnumSfeatureIdType idType;
    private long id;
    private EEnumRelationType relationType;
    /**
     * Cost and probability are plain ints, and nothing here bounds their range.
     */
    private int cost;
    private int probability;





    public EEnumSfeatureIdType getIdType() {
        return idType;
    }

    public long getId() {
        return id;
    }

    public EEnumRelationType getRelationType() {
        return relationType;
    }

    public int getCost() {
        return cost;
    }

    public int getProbability() {
        return probability;
    }



}
