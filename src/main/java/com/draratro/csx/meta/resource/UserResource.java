package com.draratro.csx.meta.resource;

import rest.annotations.Consumes;
import rest.annotations.Identifier2;
import rest.annotations.Post;

import com.draratro.csx.meta.Identifier;

import javax.validation.constraints.NotNull;

/**
 * Interface for the resource which had a method to create user id.
 * 
 */
@Consumes("/rest/user")
public interface UserResource extends Resource {
	/**
     * Creates a user id.
     * @param entityId 
     * @return Identifier 
     */
    @Post
    @Consumes("create.{format}")
    Identifier create(@Identifier2("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId);
}
