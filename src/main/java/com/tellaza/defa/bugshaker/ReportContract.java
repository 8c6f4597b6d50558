/*
 * Declares the report screen's view calls for the email field, progress, errors and closing;
 * Presenter declares no methods.
 */
package com.tellaza.defa.bugshaker;

public interface ReportContract {

    interface View {
        void setEmailText(String email);

        void close();

        void showError(Throwable throwable);

        void setEmailEditable(boolean editable);

        void toggleProgress(boolean show);
    }

    interface Presenter {
    }


}
