package com.draratro.csx.meta.entity.twitter;

/**
 * The Twitter metrics of a program. No caller reads its values, and unknown JSON properties
 * are ignored when it is decoded.
 */
public class TwitterMetrics {
}
