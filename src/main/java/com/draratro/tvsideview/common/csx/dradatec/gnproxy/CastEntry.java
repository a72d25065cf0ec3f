package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.video.WorkContributor;

/** The object describes the order,role,character,name of contributor and detail information of contributor. **/
public class CastEntry{
    /** The order of contributor **/
    public int order;

    /** The detail information of contributor **/
    public ContributorDetails contributor;

    /** The role of contributor **/
    public String role;

    /** The name described on Credit of work **/
    public String creditName;

    /** The name of character of contributor **/
    public String characterName;

    /** The name of character of contributor **/
    public String getCharacterName(){
        return characterName;
    }

    /** The detail information of contributor **/
    public ContributorDetails getContributor(){
        // May be null when the source had no contributor; toContentInfo checks for this before
        // reading it.
        return contributor;
    }

    /** The order of contributor **/
    public int getOrder(){
        // order is copied from the source as-is; nothing in this class sorts entries by it.
        return order;
    }

    /** The role of contributor **/
    public String getRole(){
        return role;
    }

    /** The name described on Credit of work **/
    public String getCreditName(){
        return creditName;
    }

    /** Set the name of character of contributor
     * @param name The name shoud be set to the value.
     */
    public void setCharacterName(String name){
        this.characterName = name;
    }

    /** Set the detail information of contributor
     * @param contributor The object of contributor shoud be set to the value.
     */
    public void setContributor(ContributorDetails contributor){
        this.contributor = contributor;
    }

    /** Set the order of contributor
     * @param order The order shoud be set to the value.
     */
    public void setOrder(int order){
        this.order = order;
    }

    /** Set the role of contributor
     * @param role The role shoud be set to the value.
     */
    public void setRole(String role){
        this.role = role;
    }

    /** Set the name described on Credit of work
     * @param name The name shoud be set to the value.
     */
    public void setCreditName(String name){
        this.creditName = name;
    }

    public static class CastEntryConverter{
        /**
         * Returns null for null input. creditName is never set here and stays null. The nested
         * ContributorDetails is built from the same WorkContributor, so it carries that
         * contributor's id, name and image.
         */
        public static CastEntry from(WorkContributor contributor){
            if(contributor == null){
                return null;
            }

            CastEntry entry = new CastEntry();
            entry.setOrder(contributor.order);
            entry.setRole(contributor.role);
            entry.setCharacterName(contributor.characterName);

            ContributorDetails details = ContributorDetails.ContributorDetailsConverter.from(contributor);
            entry.setContributor(details);

            return entry;
        }
    }
}
