/*
 * Maps a loader id to its persistent request; putting a reused id replaces the earlier request.
 */
package com.draratro.provider;

import java.util.HashMap;

/**
 * Requests by loader id.<br>
 * 
 */
final class LoaderClient$Requests extends HashMap<Integer, LoaderRequest<?>> {

        /**
         * Constructor.
         * 
         */
        public LoaderClient$Requests() {
            super();
        }
    }
