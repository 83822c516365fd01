/*
 * Handles acceptance of a certificate warning. It records the certificate with the activity's SSL
 * handler according to the error type, then lets the session continue by calling onConnected and
 * starting the protocol thread.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.android.rdpclient.trial.SessionActivity;

import java.security.cert.X509Certificate;

public final class SessionCertificateAcceptListener implements DialogInterface.OnClickListener {
    private SessionActivity activity;
    private CertificateError error;
    private X509Certificate certificate;

    public SessionCertificateAcceptListener(SessionActivity activity, CertificateError error, X509Certificate certificate) {
        this.activity = activity;
        this.error = error;
        this.certificate = certificate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (this.error.errorType) {
                // An untrusted chain is stored whole; a hostname mismatch stores only the shown
                // certificate tied to error.hostname. Other error types store nothing.
                case UNTRUSTED:
                    SessionActivity.getSslHandler(this.activity).addCertificates(this.error.certificateChain, false);
                    break;
                case HOSTNAME_MISMATCH:
                    SessionActivity.getSslHandler(this.activity).addHostCertificate(this.certificate, this.error.hostname, false);
                    break;
            }
        } catch (Exception e) {
            // A storing failure is reported but does not stop the session; the steps below still
            // run.
            this.activity.showErrorDialog(R.string.failed_to_add_certificate_data, e.getMessage());
            e.printStackTrace();
        }

        this.activity.onConnected();
        SessionActivity.getRdpEngine(this.activity).startProtocolThread();
    }
}
