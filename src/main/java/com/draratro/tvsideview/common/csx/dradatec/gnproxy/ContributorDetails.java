package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.common.ContributorImage;
import com.draratro.csx.meta.entity.video.WorkContributor;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.util.ArrayList;
import java.util.List;

/** The object includes detail information of contributor. **/
public class ContributorDetails{

    /**
     * Final and never null. getRoles returns this same list, so changes made by callers are
     * visible here.
     */
    public final List<KeyValuePair> roles = new ArrayList<>();
    /** The name of contributor **/
    public String name;
    /** The image of contributor and image attribution **/
    public ImageUrl image;
    /** The ID of contributor **/
    public String id;
    /** The attribution which is a information for target image **/
    public String attribution;
    /** The alias of contributor **/
    public String alias;

    public void addRole(KeyValuePair pair){
        roles.add(pair);
    }

    public String getAlias(){
        return alias;
    }

    /** The ID of contributor **/
    public String getId(){
        return id;
    }

    /** The attribution which is a information for target image **/
    public String getAttribution(){
        return attribution;
    }

    /** The image of contributor **/
    public ImageUrl getImage(){
        return image;
    }
    /** The name of contributor **/
    public String getName(){
        return name;
    }

    /** The list includes all roles of contributor **/
    public List<KeyValuePair> getRoles(){
        return roles;
    }

    /** Set the alias of contributor
     * @param alias The alias should be set to the value.
     */
    public void setAlias(String alias){
        this.alias = alias;
    }

    /** Set the ID of contributor
     * @param id The ID shoud be set to the value.
     */
    public void setId(String id){
        this.id = id;
    }

    /** Set the attribution which is a information for target image
     * @param attribution The attribution should be set to the value.
     */
    public void setAttribution(String attribution){
        this.attribution = attribution;
    }

    /** Set the image of contributor
     * @param image The image should be set to the value.
     */
    public void setImage(ImageUrl image){
        this.image = image;
    }

    /** Set the name of contributor
     * @param name The name should be set to the value.
     */
    public void setName(String name){
        this.name = name;
    }

    public static class ContributorDetailsConverter{
        /**
         * Returns null for null input. Copies id, name and images only, so roles stay empty and
         * alias and attribution stay null. The image stays null when the source has no image list.
         */
        public static ContributorDetails from(WorkContributor contributor){
            if(contributor == null){
                return null;
            }

            ContributorDetails details = new ContributorDetails();
            details.setId(contributor.id);
            details.setName(contributor.name);
            List<ContributorImage> images = contributor.images;
            if(images != null){
                ImageUrl converted = ImageUrl.Converter.from(images);
                details.setImage(converted);
            }

            return details;
        }
    }
}
