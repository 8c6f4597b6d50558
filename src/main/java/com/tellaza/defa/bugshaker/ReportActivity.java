/*
 * Shows the bug report form with the screenshot passed in the intent, and sends the report when
 * the toolbar's send item is tapped. onCreate pulls dependencies from the Dagger component by hand
 * into a ReportPresenter whose view is this activity. onMenuItemClick reads the form and starts
 * the send chain, and the presenter calls back into toggleProgress, showError or close. The
 * presenter's disposable is disposed in onDestroy, which ends any pending send.
 */
package com.tellaza.defa.bugshaker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsavo.link.model.User;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.api.client.GitlabApi;
import com.tellaza.defa.storage.repository.JournalRepository;
import com.tellaza.defa.storage.repository.RepositoryModule;
import com.tellaza.defa.storage.repository.RepositoryModule_ProvideRealmFactory;
import com.tellaza.defa.ui.ErrorBar;
import com.tellaza.defa.utility.SystemUtils;
import dagger.internal.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ReportActivity extends AppCompatActivity implements ReportContract.View, Toolbar.OnMenuItemClickListener {
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.toolbar_progress) public ProgressBar progressBar;
    @BindView(R.id.screenshot) public ImageView screenshot;
    @BindView(R.id.title) public EditText title;
    @BindView(R.id.description) public EditText description;
    @BindView(R.id.email) public EditText email;

    public ReportPresenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        // Dependencies are read straight from the generated component's providers and module
        // rather than injected; the repository gets its Realm from the factory's static proxy
        // method.
        DaggerAppComponent appComponent = (DaggerAppComponent) ((DEFALinkApplication) getApplication()).getAppComponent();
        GitlabApi api = appComponent.provideGitlabApiProvider.get();
        RepositoryModule repositoryModule = appComponent.repositoryModule;
        JournalRepository repository = repositoryModule.provideJournalRepository(RepositoryModule_ProvideRealmFactory.proxyProvideRealm(),
                appComponent.provideRealmGsonProvider.get());
        // Repeats the generated factory's null check, so a null repository fails here with that
        // message.
        Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        SystemUtils utils = appComponent.provideSystemUtilsProvider.get();
        this.presenter = new ReportPresenter(api, repository, utils);
        // The extra holds the screenshot Uri string put there by Bugshaker.onReportClicked.
        screenshot.setImageURI(Uri.parse(getIntent().getStringExtra("screenshot_uri")));
        // The view must be set before any presenter method that calls back into it runs.
        presenter.view = this;

        // a logged in user's name is used as the reporter's e-mail
        User user = presenter.utils.application.getSession().user;
        // A missing user or username leaves the e-mail field empty and editable.
        String username = user != null ? user.getUsername() : null;
        if (username != null) {
            setEmailText(username);
            setEmailEditable(false);
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_report);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(R.string.bug_report);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.primary_text_color), PorterDuff.Mode.MULTIPLY);
        // Index 0 of menu_report is the send item, the same one toggleProgress hides while
        // sending.
        toolbar.getMenu().getItem(0).getIcon().setColorFilter(getResources().getColor(R.color.primary_text_color), PorterDuff.Mode.MULTIPLY);
        toolbar.setTitleTextColor(getResources().getColor(R.color.primary_text_color));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose rather than clear, since this presenter is not reused and any later add is
        // disposed at once.
        presenter.disposable.dispose();
    }

    @Override
    public void setEmailText(String email) {
        this.email.setText(email);
    }

    @Override
    public void setEmailEditable(boolean editable) {
        this.email.setEnabled(editable);
        // A locked field shows hint-coloured text on the primary colour background.
        this.email.setTextColor(editable ? getResources().getColor(R.color.primary_text_color) : getResources().getColor(R.color.hint_color));
        this.email.setBackgroundColor(editable ? Color.TRANSPARENT : getResources().getColor(R.color.DEFA_primary));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            ReportPresenter presenter = this.presenter;
            String reportTitle = title.getText().toString();
            String reportDescription = description.getText().toString();
            String reportEmail = email.getText().toString();
            // The Uri is parsed again from the intent, not kept from onCreate.
            Uri screenshotUri = Uri.parse(getIntent().getStringExtra("screenshot_uri"));
            // Progress shows and the send item hides until onReportSent or onReportFailed resets
            // them.
            presenter.view.toggleProgress(true);
            // Realm instances are bound to their thread, so the repository's open Realm is closed
            // before the chain subscribes on the io scheduler. The chain then gets a log Uri from
            // getLogger, has createReport upload both files and build the Report, and posts it
            // with createIssue; the result is handled on the main thread.
            if (presenter.repository.getRealm() != null) presenter.repository.close();
            // upload screenshot and log, then create the issue
            presenter.disposable.add(presenter.utils.getLogger(presenter.repository)
                    .flatMap(logUri -> presenter.createReport(screenshotUri, reportTitle, reportDescription, reportEmail, logUri))
                    .flatMap(presenter.api::createIssue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> presenter.onReportSent((Response) response),
                            throwable -> presenter.onReportFailed(throwable)));
            // true marks the click as consumed while the send runs on its own.
            return true;
        }

        // Other menu items are left to the default handling.
        return false;
    }

    @Override
    public void toggleProgress(boolean inProgress) {
        toolbar.getMenu().getItem(0).setVisible(!inProgress);
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(Throwable throwable) {
        ErrorBar.make(this, findViewById(R.id.content), throwable, 0).show();
    }

    @Override
    public void close() {
        // Called by the presenter after the issue has been created.
        finish();
    }
}
