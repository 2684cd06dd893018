package com.velrinia.network;

/**
 * Names the logger that CoreModel's JSON list helpers write to; it has no members yet.
 */
public class HttpRequests {
}
