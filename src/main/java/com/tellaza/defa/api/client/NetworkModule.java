/*
 * Builds the issue-tracker API client. It reads the base URL and token from the default shared
 * preferences, falling back to string resources, then builds an HTTP client that adds the token
 * header to each request and plugs it into Retrofit with RxJava 2 call adapters and Gson
 * conversion.
 */
package com.tellaza.defa.api.client;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Network providers. The issue tracker's base URL and token come from the settings
 * (gitlab_api_url / gitlab_api_token) when set, else from the string resources of the same names.
 */
public class NetworkModule {
	public DEFALinkApplication application;

	public NetworkModule(DEFALinkApplication application) {
		this.application = application;
	}

	public GitlabApi provideGitlabApi() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
		String url = prefs.getString("gitlab_api_url", application.getString(R.string.gitlab_api_url));
		String token = prefs.getString("gitlab_api_token", application.getString(R.string.gitlab_api_token));
		// The interceptor captures token once, so a changed setting takes effect only when
		// provideGitlabApi runs again.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
				chain.request().newBuilder().header("PRIVATE-TOKEN", token).build())).build();
		// Retrofit rejects a base URL without a trailing slash, so one is appended when missing.
		return new Retrofit.Builder().baseUrl(url.endsWith("/") ? url : url + "/").client(client)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create()).build().create(GitlabApi.class);
	}
}
