/*
 * The request methods the clients send; BaseRestClient uses name() as the method string.
 */
package com.evtaria.rest;

public enum HttpMethod { GET, POST, PUT }
