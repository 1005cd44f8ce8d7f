/*
 * Declares a final integration class that holds four public version-string constants and forwards
 * its Android context and agent unchanged to the base integration constructor.
 */
package com.dralatec.traceback.integrations.fuse;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackFuse extends BaseIntegration {

	public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String CONNECTOR_VERSION = "3.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "2.8.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "2.12.0";

	/**
	 * Adds no logic of its own beyond passing both arguments to the superclass.
	 */
	public TracebackFuse(Context context, IAgent agent) {
		super(context, agent);
	}
}
