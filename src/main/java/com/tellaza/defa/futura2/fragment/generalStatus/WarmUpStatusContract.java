/*
 * Declares the warm-up status view calls (alias, exterior temperature, epoch pickup times, cable
 * state, and active or timer state) and a presenter that is attached to a view and later
 * destroyed.
 */
package com.tellaza.defa.futura2.fragment.generalStatus;

public interface WarmUpStatusContract {

    interface View {

        void showAlias(String alias);

        void showExteriorTemperature(float temperature);

        void showNextPickupTime(long epochTime);

        void showPowerCableStatus(boolean isConnected);

        void showActiveOrTimer(boolean isActive, long nextPickUpTime, int mode);
    }


    interface Presenter {
        void attachView(View view);
        void destroy();
    }
}
