/*
 * Dagger factory that builds a CoreLinkApi around the module's application.
 */
package com.tellaza.defa.api.client;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class NetworkModule_ProvideCoreLinkApiFactory implements Factory<CoreLinkApi> {
	public final NetworkModule module;

	public NetworkModule_ProvideCoreLinkApiFactory(NetworkModule module) {
		this.module = module;
	}

	@Override
	public CoreLinkApi get() {
		// Each get call constructs a new instance; this factory keeps no cached copy.
		CoreLinkApi api = new CoreLinkApi(module.application);
		Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
		return api;
	}
}
