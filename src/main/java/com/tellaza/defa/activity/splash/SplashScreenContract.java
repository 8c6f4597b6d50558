/*
 * Declares what a splash screen view can show: a web view, a unit's details, or a progress status
 * text.
 */
package com.tellaza.defa.activity.splash;

import com.zalsavo.link.model.UnitInfo;

public interface SplashScreenContract {

    interface View {

        void showWebView();

        void showDevice(UnitInfo unit);

        void showProgress(String status);

    }
}
