/*
 * Declares an empty marker annotation, left at the default class retention.
 */
package com.nordavan.sdk.core.common;

public @interface TestingPurpose { }
