/*
 * Dagger factory that delegates to the module's provideGitlabApi.
 */
package com.tellaza.defa.api.client;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class NetworkModule_ProvideGitlabApiFactory implements Factory<GitlabApi> {
	public final NetworkModule module;

	public NetworkModule_ProvideGitlabApiFactory(NetworkModule module) {
		this.module = module;
	}

	@Override
	public GitlabApi get() {
		GitlabApi api = module.provideGitlabApi();
		// If provideGitlabApi returns null, checkNotNull throws NullPointerException with this
		// message. Each get calls the provider again.
		Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
		return api;
	}
}
