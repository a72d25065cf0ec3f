/*
 * Declares the program resource, an upsert resource for Program. Its annotated GET methods fetch
 * detail, recommendation links, contributors and an image for one program ID. Unannotated methods
 * handle lookups by ID or portal URL, time-window queries, a bulk addition and a group of delete
 * methods that each return an int.
 */
package com.draratro.csx.meta.resource.tv;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.Link;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.ProgramContributor;
import com.draratro.csx.meta.resource.UpsertResource;

import rest.client.http.annotation.Get;
import rest.client.http.annotation.Path;
import rest.client.http.annotation.PathParam;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

@Path("/rest/tv/program/{program_id}")
public interface ProgramResource extends UpsertResource<Program> {

    /**
     * Like the other methods without an HTTP annotation, this lookup declares no endpoint mapping
     * here.
     */
    Program getSimple(String programId);

    @Get
    @Path("detail.{format}")
    Program getDetail(@PathParam("program_id") String programId);

    @Get
    @Path("recommendation.{format}")
    Array<Link> getRecommendationList(@PathParam("program_id") String programId);

    Program getByProgramIdWithCategoryAndImage(String programId);

    /**
     * The image is returned as a raw InputStream, and the size segment of the path comes from the
     * ImageSizeType argument.
     */
    @Get
    @Path("image/{size}.{format}")
    InputStream getImage(@PathParam("program_id") String programId,
            @PathParam("size") ImageSizeType size);

    @Get
    @Path("contributor.{format}")
    Array<ProgramContributor> getContributorList(@PathParam("program_id") String programId);

    Program getDetailByPortalUrl(String portalUrl, List<String> portalUrls);

    List<Program> getDetailWithChannels(List<String> programIds, List<String> portalUrls);

    /**
     * Both Date bounds come from the caller; nothing in this interface computes the window they
     * span.
     */
    List<Program> getDetailWithChannelsAndStart(List<String> programIds, List<String> portalUrls, Date beforeThreeHours, Date afterThreeHours);
    
    List<Program> getMatchingProgram(List<Channel> channelList, Date beforeThreeHours, Date afterThreeHours);

    void programAddition(List<Program> addProgramList);

    List<Program> getProgramDeleteTarget();

    int deleteProgram(List<String> inputData);

    int deleteProgramDetail(List<String> inputData);

    int deleteProgramGenre(List<String> inputData);

    int deleteProgramScore(List<String> inputData);

    int deleteProgramWork(List<String> inputData);

    int deleteProgramContributor(List<String> inputData);

    int deleteProgramImage(List<String> inputData);

    int deleteProgramTrailer(List<String> inputData);

}
