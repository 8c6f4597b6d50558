/*
 * Takes a link whose query parameters describe a server environment, asks the user to confirm it,
 * and on confirmation stores it in the app session and saves it. The onNewIntent and onResume pair
 * ensures each incoming intent is parsed exactly once, even if the screen resumes several times. A
 * missing required value, or a cancel, shows a toast and opens the web view screen instead.
 */
package com.tellaza.defa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.model.Environment;
import com.tellaza.defa.utility.Dialog;

@Keep
public class EnvironmentSwitchActivity extends BaseActivity {

    public TextView textView;

    /**
     * Reset to false by onNewIntent and set to true by onResume before parsing.
     */
    private boolean intentHandled;

    private void parseIntent(final Intent intent) {
        textView.setText(getString(R.string.configuring_environment));

        Uri uri = intent.getData();
        String name = uri.getQueryParameter("name");
        String baseUrl = uri.getQueryParameter("baseUrl");
        String baseUrlWeb = uri.getQueryParameter("baseUrlWeb");
        // This is the baseUrlWeb value with "api" added. When that parameter is absent the
        // concatenation does not yield null, but the null check below still rejects the link.
        String baseUrlShared = uri.getQueryParameter("baseUrlWeb") + "api";
        String localUrl = uri.getQueryParameter("localUrl");
        String lostPasswordUrl = uri.getQueryParameter("lostPasswordUrl");

        // localUrl is not checked, so it may reach Environment as null.
        if (name == null || baseUrl == null || baseUrlWeb == null || lostPasswordUrl == null) {
            Dialog.displayToast(getApp(), getString(R.string.configuring_environment_error));
            textView.setText("");
            startActivity(WebViewActivity.class, false);
        }
        else {
            final Environment newEnvironment = new Environment(name, baseUrl, baseUrlWeb, baseUrlShared, localUrl, lostPasswordUrl);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.configure_environment_title));
            builder.setMessage(String.format(getString(R.string.configure_environment_question), newEnvironment.name));
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    // The environment is replaced on the session object first and then written to
                    // storage, so both the running app and later launches use it.
                    getApp().getSession().environment = newEnvironment;
                    getApp().getSession().saveToStorage(getApp());
                    textView.setText(String.format(getString(R.string.configured_environment_to), newEnvironment.name));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    Dialog.displayToast(getApp(), getString(R.string.configure_environment_canceled));
                    textView.setText("");
                    startActivity(WebViewActivity.class, false);
                }
            });

            builder.show();
        }
    }

    @Override
    public Boolean requiresUnit() {
        return false;
    }

    @Override
    public Boolean requiresUser() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Finishing is followed by ending the whole process, not just returning to an earlier
        // screen.
        finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.environment_switch);

        textView = findViewById(R.id.environment_switch_message);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so the onResume that follows parses the new link rather than
        // the old one.
        setIntent(intent);
        intentHandled = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!intentHandled) {
            intentHandled = true;
            parseIntent(getIntent());
        }
    }
}
