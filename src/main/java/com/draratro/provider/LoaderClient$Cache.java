/*
 * Maps each context wrapper to its persistent requests; wrappers don't override equals, so lookups
 * match only the same wrapper instance.
 */
package com.draratro.provider;

import java.util.HashMap;

/**
 * Persistent requests by context wrapper.<br>
 * 
 */
final class LoaderClient$Cache extends HashMap<LoaderContextWrapper<?>, LoaderClient$Requests> {

        /**
         * Constructor.
         * 
         */
        public LoaderClient$Cache() {
            super();
        }
    }
