/*
 * Marker interface with no members; it bounds the types that Parser produces.
 */
package com.pellezo.mobile.api;

public interface ResponseType {

}
