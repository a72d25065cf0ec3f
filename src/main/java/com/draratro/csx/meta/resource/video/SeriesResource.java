package com.draratro.csx.meta.resource.video;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.SupplierType;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.video.Series;
import com.draratro.csx.meta.resource.UpsertResource;

import app.core.main.rest.FormEncoded;
import app.core.main.rest.Path;
import app.core.main.rest.PathParam;

import java.io.InputStream;
import java.util.List;

/**
 * Service for all series records.
 */
@Path("/rest/video/series/{supplier}/{series_id}")
public interface SeriesResource extends UpsertResource<Series> {

    /**
     * Endpoint to access a series.
     *
     * @param supplier
     *            supplier name
     * @param seriesId
     *            series ID
     * @param language
     *            language for returned names
     * @param country
     *            country code for data
     * @return series information
     * @see Series
     */
    @FormEncoded
    @Path("{language}/{country}/detail.{format}")
    Series getDetail(@PathParam("supplier") String supplier, @PathParam("series_id") String seriesId,
            @PathParam("language") LanguageType language, @PathParam("country") CountryType country);

    /**
     * Endpoint to access a series list.
     * @param supplier supplier name
     * @param id series supplier ID
     * @return series list
     * @see Series
     */
    List<Series> getGnSupplier(String supplier, String id);

    /**
     * Endpoint to access series image.
     *
     * @param supplier
     *            supplier name
     * @param seriesId
     *            series ID
     * @param size
     *            image size definition
     * @return image data
     *
     * @see com.draratro.csx.meta.entity.ImageSizeType
     */
    @FormEncoded
    @Path("image/{size}.{format}")
    InputStream getImage(@PathParam("supplier") String supplier, @PathParam("series_id") String seriesId,
            @PathParam("size") ImageSizeType size);

    /**
     * Endpoint to get series list by work series supplier ID.
     * @param workSeriesSupplierId work series supplier ID
     * @param supplier supplier name
     * @return series list
     */
    List<Series> getSeriesListByWorkSeriesSupplierId(String workSeriesSupplierId, SupplierType supplier);
}
