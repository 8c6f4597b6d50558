/*
 * Builds and sends bug reports for a ReportContract.View. createReport uploads the screenshot and
 * the log together and merges both results, the system info and the user's text into one Report.
 * onReportSent and onReportFailed turn the API outcome into calls on the view. ReportActivity
 * reads the public view, api, repository and utils fields directly, and disposable holds the send
 * subscription.
 */
package com.tellaza.defa.bugshaker;

import android.net.Uri;
import android.text.TextUtils;

import com.tellaza.defa.api.client.GitlabApi;
import com.tellaza.defa.storage.repository.JournalRepository;
import com.tellaza.defa.utility.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

public class ReportPresenter implements ReportContract.Presenter {
    public ReportContract.View view;
    public CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Joined with commas into the report's labels, which gives just "Android".
     */
    public List<String> bugTypes = Arrays.asList("Android");
    public GitlabApi api;
    public JournalRepository repository;
    public SystemUtils utils;

    public ReportPresenter(GitlabApi gitlabApi, JournalRepository repository, SystemUtils utils) {
        this.api = gitlabApi;
        this.utils = utils;
        this.repository = repository;
    }

    /**
     * Uploads the screenshot and the log file and builds a report referencing both.
     */
    final ObservableSource<Report> createReport(Uri screenshotUri, String title, String description, String email, Uri logUri)
            throws Exception {
        // zip emits once both uploads have emitted, and fails if either upload fails.
        return Observable.zip(api.upload(getPart(screenshotUri)),
                api.upload(getPart(logUri)), (screenshotFile, logFile) -> {
                    Report report = new Report();
                    report.setTitle(title);
                    // E.g. "text<br/><br/>info<br/>shot<br/>log<br/>"; a null e-mail is passed on
                    // as an empty string.
                    report.setDescription(new StringBuilder().append(description).append("<br/><br/>")
                            .append(utils.getSystemInfo(email == null ? "" : email)).append("<br/>")
                            .append(screenshotFile.getMarkdown()).append("<br/>")
                            .append(logFile.getMarkdown()).append("<br/>").toString());
                    report.setLabels(TextUtils.join(",", bugTypes));
                    return report;
                });
    }

    /** The multipart "file" part of an upload, from a file Uri. */
    static MultipartBody.Part getPart(Uri uri) {
        File file = new File(uri.getPath());
        // Any name not ending in .png, such as a text log, is sent as text/plain.
        String type = file.getName().endsWith(".png") ? "image/png" : "text/plain";
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse(type), file));
    }

    /**
     * A created issue closes the screen; a refused one (e.g. no title) shows the error and keeps the form.
     */
    final void onReportSent(Response response) throws Exception {
        if (!response.isSuccessful()) {
            // A non-2xx response, e.g. 400, is wrapped as an HttpException and handled like any
            // other failure.
            onReportFailed(new retrofit2.HttpException(response));
            return;
        }
        view.toggleProgress(false);
        view.close();
    }

    final void onReportFailed(Throwable throwable) throws Exception {
        // Hides progress and shows the send item again, so the user can retry.
        view.toggleProgress(false);
        view.showError(throwable);
    }
}
