package com.dralatec.traceback.integrations.fuse;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Keeps the Context and the Traceback agent for its integrations.
 */
public abstract class BaseIntegration {

	protected final Context context;
	protected final IAgent agent;

	public BaseIntegration(Context context, IAgent agent) {
		this.context = context;
		this.agent = agent;
	}
}
