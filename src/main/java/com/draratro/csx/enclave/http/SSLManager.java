package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;
import com.draratro.csx.enclave.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Manage SSL from JNI.
 */
@Keep
public class SSLManager {

    /**
     * TAG
     */
    private static final String TAG = SSLManager.class.getSimpleName() + ".java";

    /**
     * Instance.
     */
    private static SSLSocketFactory sSocketFactory = null;

    /**
     * Trust managers for SSLContext.init().
     */
    private static TrustManager[] sTrustManagers = null;

    /**
     * Whether it is initialized
     */
    private static boolean sIsInitialized = false;

    /**
     * Constructor.
     */
    private SSLManager() {
    }

    /**
     * Create certificates.
     *
     * @param certificates
     *            Collection to put the created certificates
     * @param write_files_path
     *            root path for filesystem access of JNI
     * @param ca_file
     *            File path of the CA bundle file
     * @param ca_path
     *            File path of the CA bundle file , if multi path is available, used with ':' Separator.
     * @return Certificate could have been created.
     */
    private static boolean createCertificates(final Collection<Certificate> certificates, final String write_files_path, final String ca_file, final String ca_path) {
        final CertificateFactory certificate_factory;
        try {
            // Without an X.509 factory nothing can be parsed, so the call fails before any file is
            // opened.
            certificate_factory = CertificateFactory.getInstance("X.509");
        } catch (final CertificateException exception) {
            CommonLog.e(TAG, exception.toString());
            return false;
        }

        final String pathfix = normalizePath(write_files_path);
        // A CA file that is set but cannot be read or parsed fails the whole call. Directories in
        // ca_path are only best-effort.
        if (!StringUtil.isNullOrEmpty(ca_file)) {
            if (!createCertificatesFromFile(certificate_factory, certificates, makeAbsolutePathFile(pathfix, ca_file))) {
                CommonLog.e(TAG, "createCertificates() invalid CA file");
                return false;
            }
        }
        // Create certificates from every file in a directory.
        if (!StringUtil.isNullOrEmpty(ca_path)) {
            // "certs:/etc/ca" gives two directories: "certs" is resolved under write_files_path
            // and "/etc/ca" is used as is. A directory that fails is skipped.
            for (String path : ca_path.split(":")) {
                createCertificatesFromDir(certificate_factory, certificates, makeAbsolutePathFile(pathfix, path));
            }
        }
        return true;
    }

    /**
     * Create certificates from every file in a directory.
     *
     * @param factory
     *            X.509 certificate factory
     * @param certificates
     *            Collection to put the created certificates
     * @param path
     *            File path including files
     * @return Certificate could have been created.
     */
    private static boolean createCertificatesFromDir(final CertificateFactory factory, final Collection<Certificate> certificates, final File path) {
        // Null comes from makeAbsolutePathFile when no absolute path could be made.
        if (path == null) {
            return false;
        }
        File[] files = path.listFiles();
        // listFiles() returns null for a non-directory or on an I/O error.
        if (files == null) {
            CommonLog.e(TAG, "not directory: " + path);
            return false;
        }
        for (File file : files) {
            // Results are ignored, so one unparsable file only logs a warning and the rest are
            // still loaded.
            createCertificatesFromFile(factory, certificates, file);
        }
        return true;
    }

    /**
     * Create certificates from single file.
     *
     * @param factory
     *            X.509 certificate factory
     * @param certificates
     *            Collection to put the created certificates
     * @param path
     *            File path
     * @return Certificate could have been created.
     */
    private static boolean createCertificatesFromFile(final CertificateFactory factory, final Collection<Certificate> certificates, final File path) {
        if (path == null) {
            return false;
        }
        InputStream file_input;
        try {
            file_input = new BufferedInputStream(new FileInputStream(path));
        } catch (FileNotFoundException exception) {
            CommonLog.e(TAG, exception.toString());
            return false;
        }
        try {
            // One file may hold several certificates, as in a PEM bundle. If parsing fails, none
            // from that file are added.
            certificates.addAll(factory.generateCertificates(file_input));
        } catch (final CertificateException exception) {
            CommonLog.w(TAG, exception + ": file=" + path);
            return false;
        } finally {
            try {
                file_input.close();
            } catch (IOException exception) {
                CommonLog.e(TAG, exception.toString());
            }
        }
        return true;
    }

    /**
     * Create instances of TrustManager from created certificates.
     *
     * @param certificates
     *            Collection of created certificates
     * @return Instance could have been created.
     */
    private static boolean createTrustManagers(final Collection<Certificate> certificates) {
        // With no certificates the trust managers become null, and SSLContext.init() then uses the
        // platform default trust. The cached factory is dropped so it is rebuilt.
        if (certificates.isEmpty()) {
            if (sTrustManagers != null) {
                sTrustManagers = null;
                sSocketFactory = null;
            }
            return true;
        }
        try {
            final KeyStore key_store = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; entries cannot be set before load().
            key_store.load(null, null);
            for (final Certificate certificate : certificates) {
                // The alias is the certificate's hashCode, so a certificate listed twice ends up
                // as one entry.
                key_store.setCertificateEntry(String.valueOf(certificate.hashCode()), certificate);
            }
            final TrustManagerFactory trust_manager_factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust_manager_factory.init(key_store);
            sTrustManagers = trust_manager_factory.getTrustManagers();
            // Drops the cached factory so the next getSocketFactory() uses the new trust managers.
            sSocketFactory = null;
            return true;
        } catch (final KeyStoreException exception) {
            CommonLog.e(TAG, exception.toString());
        } catch (final NoSuchAlgorithmException exception) {
            CommonLog.e(TAG, exception.toString());
        } catch (final CertificateException exception) {
            CommonLog.e(TAG, exception.toString());
        } catch (final IOException exception) {
            CommonLog.e(TAG, exception.toString());
        }
        // On failure the previous trust managers and factory are left in place.
        return false;
    }

    /**
     * Return an instance of SSLSocketFactory.
     *
     * @return SSLSocketFactory instance
     */
    public synchronized static SSLSocketFactory getSocketFactory() {
        // Built lazily and cached until the trust managers change.
        if (sSocketFactory != null) {
            return sSocketFactory;
        }
        CommonLog.v(TAG, "getSocketFactory() creating factory. trust managers=" + Arrays.toString(sTrustManagers));
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // No client key managers are given. Null trust managers mean the platform default
            // trust.
            context.init(null, sTrustManagers, null);
            sSocketFactory = context.getSocketFactory();
        } catch (final NoSuchAlgorithmException exception) {
            CommonLog.e(TAG, exception.toString());
        } catch (final KeyManagementException exception) {
            CommonLog.e(TAG, exception.toString());
        }
        // This is null if the TLS context could not be built, and the next call tries again.
        return sSocketFactory;
    }

    /**
     * Initialization of SSL.
     *
     * Trust manager of JNI-side is generated from certificates files using an x.509 certificate factory.
     *
     * @param write_files_path
     *            root path for filesystem access of JNI
     * @param ca_file
     *            File path of the CA bundle file
     * @param ca_path
     *            Directory path of the CA full bundle file, if multi path is available, used with ':' Separator.
     * @return Initialization has succeeded.
     */
    @Keep
    public static synchronized boolean initSsl(final String write_files_path, final String ca_file, final String ca_path) {
        // Later calls do not reload certificates; uninitSsl() must run first for new paths to take
        // effect.
        if (sIsInitialized) {
            CommonLog.v(TAG, "initSsl() already initialized");
            return true;
        }
        final Collection<Certificate> certificates = new ArrayList<Certificate>();
        if (!createCertificates(certificates, write_files_path, ca_file, ca_path)) {
            return false;
        }
        createTrustManagers(certificates);
        sIsInitialized = true;
        CommonLog.d(TAG, "initSsl() OK."
                + " storage path=" + write_files_path
                + " certificates count=" + certificates.size()
                + " CA file=" + ca_file
                + " CA path=" + ca_path);
        return true;
    }

    /**
     * Make an absolute path with given strings.
     *
     * @param write_files_path
     *            the base path for filesystem access of JNI
     * @param ca_file
     *            file path
     * @return absolute path to the file
     */
    private static File makeAbsolutePathFile(final String write_files_path, final String ca_file) {
        final File ca_file_path = new File(ca_file);
        // An absolute CA path is used as given, and write_files_path is ignored.
        if (ca_file_path.isAbsolute()) {
            return ca_file_path;
        }
        if (new File(write_files_path).isAbsolute()) {
            // This relies on normalizePath()'s trailing separator: "/data/files/" + "ca.pem" gives
            // "/data/files/ca.pem".
            return new File(write_files_path + ca_file);
        }
        CommonLog.e(TAG, "failed to make absolute path: " + ca_file);
        // Neither path is absolute, which includes an empty write_files_path.
        return null;
    }

    /**
     * Normilize the path with writable fileserver path.
     *
     * @param write_files_path
     *        root path for filesystem access of JNI
     * @return normilized path
     */
    private static String normalizePath(final String write_files_path) {
        // An empty base yields "", which is not absolute, so relative CA paths are then rejected.
        if (StringUtil.isNullOrEmpty(write_files_path)) {
            return "";
        }
        final String separator = File.separator;
        if (write_files_path.endsWith(separator)) {
            return write_files_path;
        }
        return write_files_path + separator;
    }


    @Keep
    public static synchronized void uninitSsl() {
        // Only the flag is cleared. The trust managers and the cached factory stay in use until
        // the next initSsl() replaces them.
        CommonLog.v(TAG, "uninitSsl()");
        sIsInitialized = false;
    }

}
