package com.tellaza.defa.api.client;

import com.google.android.gms.internal.firebase_remote_config.zzdt;

import dagger.internal.Factory;

/**
 * Dagger factory delegating to provideGitlabApi(). Any reuse of the returned instance is decided
 * there, not here.
 */
public final class NetworkModule_ProvideGitlabApiFactory implements Factory<GitlabApi> {
	public final NetworkModule module;

	public NetworkModule_ProvideGitlabApiFactory(NetworkModule module) {
		this.module = module;
	}

	@Override
	public GitlabApi get() {
		GitlabApi api = module.provideGitlabApi();
		zzdt.checkNotNull1(api, "Cannot return null from a non-@Nullable @Provides method");
		return api;
	}
}
