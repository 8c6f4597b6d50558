/*
 * Gathers helpers that need the application object: exporting the stored journal to a text file
 * through an Rx Observable, building an HTML block of system details, and starting a service in
 * the way the platform level requires. A static network check needs only a Context.
 */
package com.tellaza.defa.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.zalsavo.link.model.User;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.bugshaker.JournalRecord;
import com.tellaza.defa.storage.repository.JournalRepository;

import io.reactivex.Observable;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {

    public DEFALinkApplication application;

    public SystemUtils(DEFALinkApplication application){
        this.application = application;
    }

    /** True when the active network is connected. */
    public static boolean isConnectedToNetwork(Context context) {
        // Returns false when there is no connectivity service or no active network; otherwise
        // returns whether that network is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Nothing runs until subscription, and each subscriber exports the journal again, receiving
     * the file's Uri once and then completion, or the IOException as an error.
     */
    public Observable<Uri> getLogger(JournalRepository journalRepository){

        return Observable.create(e -> {
            File file = null;
            BufferedWriter writer = null;
            FileOutputStream fileOutputStream = null;

            journalRepository.open();
            try {
                file = new File(application.getFilesDir(), "journal.txt");
                file.createNewFile();
                // MODE_PRIVATE replaces any earlier journal.txt, so each export starts from an
                // empty file at the same path the emitted Uri points to.
                fileOutputStream = application.openFileOutput("journal.txt", Context.MODE_PRIVATE);

                writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);

                RealmResults<JournalRecord> results= journalRepository.where().findAll().sort("timestamp", Sort.ASCENDING);

                // Records are written oldest first, and writing stops once the file exceeds
                // 5,000,000 bytes; that size counts only bytes the BufferedWriter has already
                // flushed.
                for(JournalRecord jr : results) {
                    // 5 MB
                    if (fileOutputStream.getChannel().size() > 5000000) {
                        break;
                    }

                    // Each line is the record time as year-month-day
                    // hours:minutes:seconds.milliseconds with a numeric zone offset, then " > "
                    // and the message.
                    String text = sdf.format(new Date(jr.getTimestamp())) + " > " + jr.getMessage();
                    writer.write(text);
                    writer.newLine();
                }


                writer.close();
                fileOutputStream.close();
                journalRepository.close();

                e.onNext(Uri.fromFile(file));
                e.onComplete();

            } catch (IOException ex) {
                ex.printStackTrace();

                if(writer!= null)
                    writer.close();

                if(fileOutputStream!= null)
                    fileOutputStream.close();

                journalRepository.close();

                e.onError(ex);
            }
        });
    }

    /**
     * An empty email is replaced by the session user's username, or by the text null when there is
     * no user, no username or an empty username.
     */
    public String getSystemInfo(String email){
        if(email.isEmpty()){
            User user = application.getSession().getUser();
            email = (user != null)
                    ? ((user.getUsername() != null)
                    ? user.getUsername() : "null")
                    : "null";

            if(email.isEmpty()){
                email = "null";
            }
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Adds the manufacturer in front unless the model already starts with it, so manufacturer
        // Maker and model Tab give Maker Tab.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        String appVersion = "Unknown Version";
        try {
            PackageInfo pinfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            appVersion = String.format("%s (%s)", pinfo.versionName, pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }

        String dateIsoFormat = "yyyy-MM-dd'T'HH:mm:ss z";
        SimpleDateFormat sdf = new SimpleDateFormat(dateIsoFormat, Locale.getDefault());

        String lastUpdateInstall = null;
        try {
            // Reads the install or update time of the package named here; if that package is not
            // found, the line shows null.
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo("com.tellaza.defa", 0);
            long lastUpdate = packageInfo.lastUpdateTime;
            lastUpdateInstall = sdf.format(new Date(lastUpdate));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String start = sdf.format(new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime()));

        // Lines are joined with HTML line breaks, and the environment is always reported as
        // production.
        String content = "Email: " + email + "<br/>" +
                "Device: " + model + "<br/>" +
                "App version: " + appVersion + "<br/>" +
                "Android version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "<br/>" +
                "Update installed: " + lastUpdateInstall + "<br/>" +
                "Phone turned on: " + start + "<br/>" +
                "Environment: " + "production" + "<br/>";

        return content;
    }


    public void startForeground(Class service){
        // From API level O the service is started as a foreground service, which must then call
        // startForeground itself within the platform's time limit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            application.startForegroundService(new Intent(application, service));
        }
        else{
            application.startService(new Intent(application, service));
        }
    }
}
