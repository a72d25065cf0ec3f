/*
 * Holds a contributor's profile as public mutable fields with accessors, built from a Contributor
 * by the nested converter. The role and work lists are final and start empty, so they are never
 * null; the add methods append to them and the getters return the live lists. The converter leaves
 * nickname, count, sortOrder, total and works unset, so those keep null, zero or an empty list.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Person Profile. (Contributor in dradatec2)
 */
public class PersonProfile {
    public int count;
    public String birthDate;
    public String birthPlace;
    public String deathDate;
    public String deathPlace;
    public String nickname;
    /**
     * getRoles returns this list itself, so a caller that modifies it changes the profile.
     */
    public final List<KeyValuePair> roles = new ArrayList<>();
    public String id;
    public String name;
    public String biography;
    public ImageUrl image;
    /**
     * Only addWork appends here; the converter adds no works, so a converted profile starts with
     * an empty list.
     */
    public final List<WorkSummary> works = new ArrayList<>();
    public int sortOrder;
    public String attribution;
    public int total;

    public void setName(String name){
        this.name = name;
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setSortOrder(int order){
        this.sortOrder = order;
    }

    public void setTotal(int total){
        this.total = total;
    }

    public void addRole(KeyValuePair pair){
        roles.add(pair);
    }

    public void addWork(WorkSummary work){
        works.add(work);
    }

    public String getBiography() {
        return biography;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public String getDeathDate() {
        return deathDate;
    }

    public String getDeathPlace() {
        return deathPlace;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAttribution(){
        return attribution;
    }

    public ImageUrl getImage(){
        return image;
    }

    public String getName(){
        return name;
    }

    public List<KeyValuePair> getRoles(){
        return roles;
    }

    public int getCount(){
        return count;
    }

    public int getSortOrder(){
        return sortOrder;
    }

    public int getTotal(){
        return total;
    }

    public List<WorkSummary> getWorks(){
        return works;
    }

    public void setBiography(String input) {
        biography = input;
    }

    public void setBirthDate(String input) {
        this.birthDate = input;
    }

    public void setBirthPlace(String input) {
        this.birthPlace = input;
    }

    public void setDeathDate(String input) {
        this.deathDate = input;
    }

    public void setDeathPlace(String input) {
        this.deathPlace = input;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String input) {
        this.nickname = input;
    }

    public void setAttribution(String attribution){
        this.attribution = attribution;
    }

    public void setImage(ImageUrl image){
        this.image = image;
    }

    public static class PersonProfileConverter{
        /**
         * Returns null for a null contributor, and fetchPersonProfile passes that null straight on
         * to its caller.
         */
        public static PersonProfile from(Contributor contributor){
            if(contributor == null){
                return null;
            }

            PersonProfile entity = new PersonProfile();

            entity.setId(contributor.id);
            entity.setName(contributor.name);
            entity.setBirthDate(contributor.birthDate);
            entity.setBirthPlace(contributor.birthPlace);
            entity.setDeathDate(contributor.deathDate);
            entity.setDeathPlace(contributor.deathPlace);
            entity.setBiography(contributor.biography);

            // contributor.images is passed on without a null check, so whether image ends up null
            // depends on how ImageUrl.Converter.from treats its input.
            entity.setImage(ImageUrl.Converter.from(contributor.images));

            entity.setAttribution(contributor.attribution);

            List<String> roles = contributor.roles;
            if(roles != null){
                // Each role string becomes a KeyValuePair with only its key set, and duplicates
                // stay as separate entries: roles ["Actor","Actor"] give two pairs. A null roles
                // list leaves roles empty.
                for(String role: roles){
                    KeyValuePair pair = new KeyValuePair();
                    pair.setKey(role);
                    entity.addRole(pair);
                }
            }

            return entity;
        }
    }
}
