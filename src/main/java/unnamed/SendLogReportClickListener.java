/*
 * Clears the crash flag, then launches the given report intent, filled with extras that describe
 * where to send the log, the device details and which log lines to collect.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.R;

public final class SendLogReportClickListener implements DialogInterface.OnClickListener
{
    private App app;
    private Intent reportIntent;

    public SendLogReportClickListener(App app, Intent reportIntent)
    {
        this.app = app;
        this.reportIntent = reportIntent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        App.clearCrashFlag(app);

        // NEW_TASK lets the launch come from the app object without an Activity task to join.
        this.reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.reportIntent.putExtra("com.fenreto.logcollector.intent.extra.SEND_INTENT_ACTION", Intent.ACTION_SENDTO);
        this.reportIntent.putExtra("com.fenreto.logcollector.intent.extra.DATA", Uri.parse("mailto:support@vendor.example"));
        // Fills the device-info format with the version name, package name, model, OS release,
        // kernel version and build display id.
        this.reportIntent.putExtra("com.fenreto.logcollector.intent.extra.ADDITIONAL_INFO", app.getString(R.string.device_info_fmt,
            RdpUtils.getVersionName(app),
            app.getPackageName(),
            Build.MODEL, Build.VERSION.RELEASE, App.getKernelVersion(),
            Build.DISPLAY));
        this.reportIntent.putExtra("android.intent.extra.SUBJECT", app.getString(R.string.log_collector_report_subject));
        this.reportIntent.putExtra("com.fenreto.logcollector.intent.extra.FORMAT", "time");
        // Logcat filter specs: runtime crashes at error level, the app's own tag at verbose, and
        // every other tag silenced.
        this.reportIntent.putExtra("com.fenreto.logcollector.intent.extra.FILTER_SPECS", new String[] {"AndroidRuntime:E","FenretoRDPClient:V", "*:S"});
        app.startActivity(this.reportIntent);
    }
}
