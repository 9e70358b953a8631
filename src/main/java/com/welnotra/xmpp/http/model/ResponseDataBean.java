package com.welnotra.xmpp.http.model;

/**
 * The data part of a GalaxyResponse.
 */
public class ResponseDataBean {
}
