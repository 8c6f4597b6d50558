/*
 * Splash screen that picks the app's first real screen by handing the stored session to a
 * presenter and acting on its callback. showWebView and showDevice each replace the splash without
 * animation, with showDevice stacking a dashboard over the web view. showProgress only shows a
 * loading message while the device lookup runs.
 */
package com.tellaza.defa.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity implements SplashScreenContract.View {

    public SplashScreenPresenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DEFALinkApplication application = (DEFALinkApplication) getApplication();

        DaggerAppComponent appComponent = (DaggerAppComponent) application.getAppComponent();


        presenter = new SplashScreenPresenter(appComponent.provideCoreLinkApiProvider.get(), appComponent.providePreferenceRepositoryProvider.get());
        // Must be set before verifyCurrentSession, which can call the view synchronously; a null
        // view there throws NullPointerException.
        presenter.view = this;


        presenter.verifyCurrentSession(application.getSession().user);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a pending device lookup so its callbacks never reach this destroyed activity.
        presenter.disposable.dispose();
    }

    @Override
    public void showDevice(UnitInfo model) {

        List<Intent> intents = new ArrayList<>();
        intents.add(new Intent(this, WebViewActivity.class));

        // The dashboard is opened on top of the web view, chosen by application type
        int ordinal = model.getApplicationType().ordinal();
        // Any other ordinal adds nothing, so only the web view opens.
        if (ordinal == 100) {
            intents.add(new Intent(this, PB1DashboardActivity.class));
        } else if (ordinal == 104 || ordinal == 108) {
            intents.add(new Intent(this, SwitchyDashboardActivity.class));
        }

        // The last intent ends up on top, so the dashboard shows first and Back returns to the web
        // view.
        startActivities(intents.toArray(new Intent[intents.size()]));
        // Zero resources turn off the transition, and finish drops the splash from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void showProgress(String alias) {

        Snackbar sb = Snackbar.make(findViewById(android.R.id.content),String.format(getString(R.string.loading_device),alias), Snackbar.LENGTH_INDEFINITE);
        // The progress bar goes into the message text's parent layout so it sits beside the text
        // inside the snackbar.
        ViewGroup contentLay = (ViewGroup) sb.getView().findViewById(R.id.snackbar_text).getParent();
        ProgressBar item = new ProgressBar(this);
        item.setScaleX(0.8f);
        item.setScaleY(0.8f);

        contentLay.addView(item);
        sb.show();

    }

    @Override
    public void showWebView() {
        startActivity(new Intent(this, WebViewActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
