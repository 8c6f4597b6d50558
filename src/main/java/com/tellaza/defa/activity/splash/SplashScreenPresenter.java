/*
 * Decides where the app goes after the splash screen. Without a user holding a username and
 * password, or without a stored current unit, the view goes straight to the web view. Otherwise
 * the presenter shows progress and selects the stored unit through the API, then hands the result
 * to showDevice or falls back to the web view on error.
 */
package com.tellaza.defa.activity.splash;

import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.BasePresenter;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.model.User;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class SplashScreenPresenter implements BasePresenter {

    public CoreLinkApi api;
    public PreferenceRepository repository;
    public SplashScreenContract.View view;
    /**
     * Owned here but disposed by the activity in onDestroy.
     */
    public final CompositeDisposable disposable = new CompositeDisposable();

    public SplashScreenPresenter(CoreLinkApi api, PreferenceRepository repository) {
        this.api = api;
        this.repository = repository;
    }

    public void verifyCurrentSession(User user) {
        if (user == null || !user.hasUsernameAndPassword()) {
            view.showWebView();
            return;
        }

        UnitInfo unitInfo = repository.getCurrentUnit();

        if (unitInfo != null) {

            view.showProgress(unitInfo.getAlias());

            // Runs on an IO thread and delivers on the main thread, since both callbacks touch
            // views.
            disposable.add(api.selectDevice(unitInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(device1 -> {
                                this.view.showDevice(device1);
                            },
                            throwable -> this.view.showWebView()));
        } else view.showWebView();
    }

}
