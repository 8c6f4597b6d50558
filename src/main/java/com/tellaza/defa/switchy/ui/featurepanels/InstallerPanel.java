/*
 * Dashboard panel with a single button that completes installation by calling the activity's
 * onBackPressed; it has no state to refresh, so updateState does nothing.
 */
package com.tellaza.defa.switchy.ui.featurepanels;

import android.view.View;
import android.widget.Button;

import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyActivity;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;

public class InstallerPanel extends DashboardPanel {

    public Button transferButton;

    /**
     * Takes a SwitchyActivity rather than a plain Context so the click handler can call
     * onBackPressed on it directly.
     */
    public InstallerPanel(final SwitchyActivity context) {
        super(context, context.getString(R.string.installer_feature_name), R.drawable.icon_installer);

        transferButton = makeDashboardButton(context, R.string.installer_complete_installation);
        transferButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        addView(transferButton);
    }

    @Override
    public void updateState() {
        //Nothing to do
    }
}
