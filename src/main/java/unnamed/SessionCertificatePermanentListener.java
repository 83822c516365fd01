/*
 * Runs when the user accepts a certificate for good: an untrusted error stores the whole
 * certificate chain in the session's SSL handler, and a hostname mismatch stores this certificate
 * for the error's hostname, each call passing true. Any other error type stores nothing. If
 * storing throws, an error dialog shows the exception's message. Either way the session then
 * counts as connected and the RDP protocol thread starts.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.android.rdpclient.trial.SessionActivity;

import java.security.cert.X509Certificate;

/**
 * Stores a certificate the user approved permanently, then continues connecting.
 */
public final class SessionCertificatePermanentListener implements DialogInterface.OnClickListener {
    private SessionActivity activity;
    private CertificateError error;
    private X509Certificate certificate;

    public SessionCertificatePermanentListener(SessionActivity activity, CertificateError error, X509Certificate certificate) {
        this.activity = activity;
        this.error = error;
        this.certificate = certificate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (this.error.errorType) {
                case UNTRUSTED:
                    SessionActivity.getSslHandler(this.activity).addCertificates(this.error.certificateChain, true);
                    break;
                case HOSTNAME_MISMATCH:
                    SessionActivity.getSslHandler(this.activity).addHostCertificate(this.certificate, this.error.hostname, true);
                    break;
            }
        } catch (Exception e) {
            this.activity.showErrorDialog(R.string.failed_to_add_certificate_data, e.getMessage());
            e.printStackTrace();
        }

        // Placed after the try, so the connection goes on even when the certificate could not be
        // stored.
        this.activity.onConnected();
        SessionActivity.getRdpEngine(this.activity).startProtocolThread();
    }
}
