/*
 * Shows the dialogs for a WebView page that hit an SSL error: a warning that lists each error
 * kind, a certificate view and a page info view. show() adds a view-less fragment holding the
 * WebView, its SslErrorHandler and the SslError, and onCreate opens the warning dialog. Each
 * dialog's buttons get listener objects built with this fragment, which can reach errorHandler and
 * the package-level show methods. Every show method stores its dialog in one field, so onDestroy
 * dismisses whichever dialog is current.
 */
package com.draratro.tvsideview.functions.catchthrow;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;

import java.text.SimpleDateFormat;

public class SslWarningFragment extends Fragment {
    private static final String logTag = SslWarningFragment.class.getSimpleName();
    /**
     * SimpleDateFormat keeps state while formatting, so the ThreadLocal gives each thread its own
     * instance.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER = new DateFormatHolder();
    private WebView webView;
    /**
     * Package-private, unlike the other fields, so classes in this package such as the listeners
     * can reach it.
     */
    SslErrorHandler errorHandler;
    private SslError sslError;
    /**
     * The dialog shown most recently; each show method overwrites it, and onDestroy dismisses it.
     */
    private AlertDialog dialog;

    /**
     * Adds the fragment with no container or tag, so it has no view and only owns the dialogs;
     * commit is scheduled, not immediate, so onCreate runs later.
     */
    static void show(FragmentManager fm, WebView view, SslErrorHandler handler, SslError error) {
        FragmentTransaction transaction = fm.beginTransaction();
        SslWarningFragment fragment = new SslWarningFragment(view, handler, error);
        transaction.add(fragment, null);
        transaction.commit();
    }

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, and the
     * fields then stay null.
     */
    public SslWarningFragment() {
    }

    /**
     * The objects live only in fields, not in arguments, so they do not survive recreation;
     * onCreate checks for that.
     */
    private SslWarningFragment(WebView view, SslErrorHandler handler, SslError error) {
        webView = view;
        errorHandler = handler;
        sslError = error;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        // A fragment recreated by the framework has lost its error and handler, so it removes itself.
        if (sslError == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        showSslWarningDialog();
    }

    @Override
    public void onDestroy() {
        DevLog.l(logTag, "onDestroy");
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving the fragment and its activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    final void showSslWarningDialog() {
        LayoutInflater factory = LayoutInflater.from(getActivity());

        final View sslWarningLayout
                = factory.inflate(R.layout.catchthrow_ssl_warnings, null);
        // The warning rows go into the layout's placeholder container.
        addSslWarnings(factory, sslError,
                (LinearLayout) sslWarningLayout.findViewById(R.id.placeholder));

        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.security_warning);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setView(sslWarningLayout).setInverseBackgroundForced(true);
        b.setPositiveButton(R.string.ssl_continue, new ContinueClickListener(this));
        b.setNeutralButton(R.string.view_certificate, new ViewCertificateClickListener(this));
        b.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new WarningCancelClickListener(this));
        // Cancelling with back or an outside touch goes to a listener separate from the Cancel
        // button.
        b.setOnCancelListener(new WarningCancelListener(this));
        // show() builds and displays the dialog and returns it, so it can be dismissed later.
        dialog = b.show();
    }

    final void showCertificateDialog() {
        LayoutInflater factory = LayoutInflater.from(getActivity());

        // A null certificate gives a null view; then no dialog opens and the dialog field keeps
        // the previous one.
        View certificateView = buildCertificateView(factory, sslError.getCertificate());
        if (certificateView != null) {
            LinearLayout placeholder
                    = (LinearLayout) certificateView.findViewById(R.id.placeholder);
            // The same warning rows are repeated below the certificate details.
            addSslWarnings(factory, sslError, placeholder);

            final AlertDialog.Builder b2 = new AlertDialog.Builder(getActivity());
            b2.setTitle(R.string.ssl_certificate);
            b2.setIcon(android.R.drawable.ic_dialog_alert);
            b2.setView(certificateView).setInverseBackgroundForced(true);
            b2.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new CertificateOkClickListener(this));
            b2.setNeutralButton(R.string.page_info_view,
                    new PageInfoClickListener(this));
            b2.setOnCancelListener(new CertificateCancelListener(this));
            dialog = b2.show();
        }
    }

    final void showPageInfoDialog() {

        LayoutInflater factory = LayoutInflater.from(getActivity());

        final View pageInfoView = factory.inflate(R.layout.catchthrow_page_info, null);

        String url = webView.getUrl();
        String title = webView.getTitle();
        // A null url or title is shown as empty text.
        url = url == null ? "" : url;
        title = title == null ? "" : title;
        ((TextView) pageInfoView.findViewById(R.id.address)).setText(url);
        ((TextView) pageInfoView.findViewById(R.id.title)).setText(title);

        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.page_info);
        b.setIcon(android.R.drawable.ic_dialog_info).setView(pageInfoView).setInverseBackgroundForced(true);
        b.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new PageInfoOkClickListener(this));
        b.setNeutralButton(R.string.view_certificate, new PageInfoViewCertificateListener(this));
        b.setOnCancelListener(new PageInfoCancelListener(this));
        dialog = b.show();
    }

    /**
     * Creates the View used to show certificate information.
     *
     * @param factory      A LayoutInflater.
     * @param certificate  The SSL certificate.
     * @return A View to display the certificate, or null if there is no certificate.
     */
    private static View buildCertificateView(LayoutInflater factory,
                                             SslCertificate certificate) {
        View certificateView = null;
        if (certificate != null) {
            certificateView
                    = factory.inflate(R.layout.catchthrow_ssl_certificate, null);
            SslCertificate.DName issuedTo = certificate.getIssuedTo();
            // Either name may be null; its three text views then keep the layout's own text.
            if (issuedTo != null) {
                ((TextView) certificateView.findViewById(R.id.to_common)).setText(issuedTo.getCName());
                ((TextView) certificateView.findViewById(R.id.to_org)).setText(issuedTo.getOName());
                ((TextView) certificateView.findViewById(R.id.to_org_unit)).setText(issuedTo.getUName());
            }

            SslCertificate.DName issuedBy = certificate.getIssuedBy();
            if (issuedBy != null) {
                ((TextView) certificateView.findViewById(R.id.by_common)).setText(issuedBy.getCName());
                ((TextView) certificateView.findViewById(R.id.by_org)).setText(issuedBy.getOName());
                ((TextView) certificateView.findViewById(R.id.by_org_unit)).setText(issuedBy.getUName());
            }

            ((TextView) certificateView.findViewById(R.id.issued_on)).setText(
                    DATE_FORMATTER.get().format(certificate.getValidNotBeforeDate()));
            ((TextView) certificateView.findViewById(R.id.expires_on)).setText(
                    DATE_FORMATTER.get().format(certificate.getValidNotAfterDate()));
        }
        return certificateView;
    }

    /**
     * Adds one row per error flag set on sslError, in the order untrusted, mismatch, expired, not
     * yet valid; an error with two of these flags gets two rows, and one with none of them gets
     * none.
     */
    private static void addSslWarnings(LayoutInflater factory,
                                       SslError sslError,
                                       LinearLayout placeholder) {
        if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
            // Inflating with attachToRoot false returns the row itself with the placeholder's
            // layout params, and addView then attaches it.
            LinearLayout items = (LinearLayout) factory.inflate(
                    R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(items);
            TextView tv = (TextView) items.findViewById(R.id.warning);
            tv.setText(R.string.ssl_untrusted);
        }
        if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
            LinearLayout items = (LinearLayout) factory.inflate(
                    R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(items);
            TextView tv = (TextView) items.findViewById(R.id.warning);
            tv.setText(R.string.ssl_mismatch);
        }
        if (sslError.hasError(SslError.SSL_EXPIRED)) {
            LinearLayout items = (LinearLayout) factory.inflate(
                    R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(items);
            TextView tv = (TextView) items.findViewById(R.id.warning);
            tv.setText(R.string.ssl_expired);
        }
        if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
            LinearLayout items = (LinearLayout) factory.inflate(
                    R.layout.catchthrow_ssl_warning, placeholder, false);
            placeholder.addView(items);
            TextView tv = (TextView) items.findViewById(R.id.warning);
            tv.setText(R.string.ssl_not_yet_valid);
        }
    }

}
