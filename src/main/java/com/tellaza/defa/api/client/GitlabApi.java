/*
 * Retrofit interface with two calls. createIssue posts a Report as the request body to issues,
 * returning the raw Response so the status is visible. upload sends one multipart file part to
 * uploads and parses the reply as GitlabFile.
 */
package com.tellaza.defa.api.client;

import com.tellaza.defa.bugshaker.GitlabFile;
import com.tellaza.defa.bugshaker.Report;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface GitlabApi {
	@POST("issues")
	Observable<Response<Void>> createIssue(@Body Report report);


	@Multipart
	@POST("uploads")
	Observable<GitlabFile> upload(@Part MultipartBody.Part file);
}
