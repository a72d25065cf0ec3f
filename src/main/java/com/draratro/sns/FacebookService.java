/*
 * Empty class with no members, state or behaviour.
 */
package com.draratro.sns;

public class FacebookService {
}
