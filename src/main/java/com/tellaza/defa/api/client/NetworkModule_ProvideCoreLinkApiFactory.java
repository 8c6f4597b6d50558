package com.tellaza.defa.api.client;

import com.google.android.gms.internal.firebase_remote_config.zzdt;

import dagger.internal.Factory;

/**
 * Dagger factory. Every get() builds a fresh CoreLinkApi around the module's application, so this
 * factory shares no instance.
 */
public final class NetworkModule_ProvideCoreLinkApiFactory implements Factory<CoreLinkApi> {
	public final NetworkModule module;

	public NetworkModule_ProvideCoreLinkApiFactory(NetworkModule module) {
		this.module = module;
	}

	@Override
	public CoreLinkApi get() {
		CoreLinkApi api = new CoreLinkApi(module.application);
		zzdt.checkNotNull1(api, "Cannot return null from a non-@Nullable @Provides method");
		return api;
	}
}
