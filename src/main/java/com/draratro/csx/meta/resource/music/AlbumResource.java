package com.draratro.csx.meta.resource.music;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.music.Album;
import com.draratro.csx.meta.resource.Resource;

import app.core.main.rest.FormEncoded;
import app.core.main.rest.Path;
import app.core.main.rest.PathParam;

import java.io.InputStream;

/**
 * Album resource definition. This resource serves data for an album.
 */
@Path("/rest/music/album/{supplier}/{album_id}")
public interface AlbumResource extends Resource {

    /**
     * Endpoint to access album details.
     *
     * @param supplier
     *            supplier identifier
     * @param album_id
     *            album identifier
     * @param language
     *            language for album name
     * @param country
     *            country code for data
     * @return album information
     */
    @FormEncoded
    @Path("{language}/{country}/detail.{format}")
    Album getDetail(@PathParam("supplier") String supplier, @PathParam("album_id") String album_id,
            @PathParam("language") LanguageType language, @PathParam("country") CountryType country);

    /**
     * Endpoint to access album image.
     *
     * @param supplier
     *            supplier identifier
     * @param album_id
     *            album identifier
     * @param size
     *            image size definition
     * @return image data
     */
    @FormEncoded
    @Path("image/{size}.{format}")
    InputStream getImage(@PathParam("supplier") String supplier, @PathParam("album_id") String album_id,
            @PathParam("size") ImageSizeType size);
}
