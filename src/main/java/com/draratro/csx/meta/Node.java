/*
 * Annotated interface for a GET health check under the node path, returning a Boolean.
 */
package com.draratro.csx.meta;

import rest.annotations.Consumes;
import rest.annotations.Get;

@Consumes("/node/")
public interface Node extends MetaApi {
	@Get
	@Consumes("health.{format}")
	Boolean getHealth();
}
