/*
 * Signs data with a PEM-encoded PKCS#8 RSA private key and verifies signatures against a PEM X.509
 * certificate, using java.security.Signature with a hash chosen by a DIGEST_ code. sign writes the
 * signature to an OutputStream as unwrapped Base64, and verify takes the signature as Base64 text.
 * Both return integer codes instead of throwing: 0 on success, 201392389 for null arguments and
 * any IllegalArgumentException, and 201392393 for the other caught failures; verify returns
 * 201392397 when the signature does not match.
 */
package com.draratro.csx.enclave.security;

import android.util.Base64;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class RsaKernel {

	private static final String TAG = RsaKernel.class.getSimpleName() + ".java";

	public static final int DIGEST_SHA1 = 0;
	public static final int DIGEST_SHA256 = 1;
	public static final int DIGEST_MD5 = 2;

	private RsaKernel() {

	}

	private static Certificate certificateFromPem(final String pem)
			throws CertificateException {
		final CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// The X.509 CertificateFactory parses the PEM text directly, BEGIN and END lines included;
		// getBytes uses the platform default charset.
		return cf.generateCertificate(new ByteArrayInputStream(pem.getBytes()));
	}

	/**
	 * DOTALL lets the body span lines, and the lazy quantifiers capture only the first BEGIN/END
	 * pair; the captured body keeps its line breaks, which the Base64.DEFAULT decoder skips.
	 */
	private static final Pattern PEM_MARKER_PATTERN
			= Pattern.compile(
					"-----BEGIN[ A-Z]+?-----(.+?)-----END[ A-Z]+?-----",
					Pattern.DOTALL);
	private static byte[] convertPem2Der(final String pem) {
		final Matcher m = PEM_MARKER_PATTERN.matcher(pem);
		if (!m.find()) {
			// A string with no marker pair throws IllegalArgumentException, which sign reports as
			// 201392389.
			throw new IllegalArgumentException("find() failed");
		}
		String b64 = null;
		try {
			b64 = m.group(1);
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException(e.toString());
		}
		if (b64 == null) {
			throw new IllegalArgumentException("group() failed");
		}
		return Base64.decode(b64, Base64.DEFAULT);
	}

	private static Signature getSignatureInstance(int digest) throws NoSuchAlgorithmException {
		final String alg;

		// Unknown codes throw IllegalArgumentException, so the callers return 201392389 for them.
		switch (digest) {
		case DIGEST_SHA1:
			alg = "SHA1withRSA";
			break;
		case DIGEST_SHA256:
			alg = "SHA256withRSA";
			break;
		case DIGEST_MD5:
			alg = "MD5withRSA";
			break;
		default:
			throw new IllegalArgumentException("unknown algorithm number : " + digest);
		}
		return Signature.getInstance(alg);
	}

	private static PrivateKey privateKeyFromPem(final String pem)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(convertPem2Der(pem));

		KeyFactory keyFactory = null;
		try {
			// The provider named "BC" is tried first; if it is absent the default RSA KeyFactory
			// is used, and a NoSuchAlgorithmException from that fallback reaches sign.
			keyFactory = KeyFactory.getInstance("RSA", "BC");
		} catch (NoSuchProviderException e) {
			CommonLog.w(TAG, e.toString());
			// fallback
			keyFactory = KeyFactory.getInstance("RSA");
		}

		return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
	}

	/**
	 * generate RSA signature.
	 *
	 * @param pem PEM formatted RSA private key
	 * @param data data to sign
	 * @param digest number of cryptographic hash function
	 * @param output written signature in base64 format
	 *
	 * @return 0 on success, otherwise an error code
	 */
	@Keep
	public static int sign(final String pem, byte[] data, int digest,
			OutputStream output) {
		// The null checks return before any crypto object is created.
		if (pem == null) {
			CommonLog.e(TAG, "sign() private key null");
			return 201392389;
		}
		if (data == null) {
			CommonLog.e(TAG, "sign() data null");
			return 201392389;
		}
		if (output == null) {
			CommonLog.e(TAG, "sign() output stream null");
			return 201392389;
		}

		try {
			// The Signature is resolved before the key is parsed, so a bad digest code fails
			// without touching the PEM.
			final Signature sig = getSignatureInstance(digest);
			final PrivateKey key = privateKeyFromPem(pem);

			sig.initSign(key);
			sig.update(data);

			// base64 encode
			byte[] encSig = Base64.encode(sig.sign(), Base64.NO_WRAP);
			output.write(encSig);

			return 0;
		} catch (IllegalArgumentException e) {
			CommonLog.e(TAG, e.toString());
			return 201392389;
		} catch (NoSuchAlgorithmException e) {
			CommonLog.e(TAG, e.toString());
		} catch (InvalidKeyException e) {
			CommonLog.e(TAG, e.toString());
		} catch (InvalidKeySpecException e) {
			CommonLog.e(TAG, e.toString());
		} catch (SignatureException e) {
			CommonLog.e(TAG, e.toString());
		} catch (IOException e) {
			CommonLog.e(TAG, e.toString());
		}

		// Every caught failure other than IllegalArgumentException ends here.
		return 201392393;
	}

	/**
	 * verify RSA signature.
	 *
	 * @param pem PEM formatted certificate
	 * @param signature signature in base64 format
	 * @param data data to be verified
	 * @param digest number of cryptographic hash function
	 *
	 * @return 0 if the signature is valid, otherwise an error code
	 */
	@Keep
	public static int verify(final String pem, final String signature,
			byte[] data, int digest) {
		if (pem == null) {
			CommonLog.e(TAG, "verify() certificate null");
			return 201392389;
		}
		if (signature == null) {
			CommonLog.e(TAG, "verify() signature null");
			return 201392389;
		}
		if (data == null) {
			CommonLog.e(TAG, "verify() data null");
			return 201392389;
		}
		
		// Stays false unless sig.verify runs and succeeds.
		boolean verified = false;

		try {
			final Signature sig = getSignatureInstance(digest);
			final Certificate cert = certificateFromPem(pem);

			sig.initVerify(cert);
			sig.update(data);

			// base64 decode
			byte[] decSig = Base64.decode(signature, Base64.DEFAULT);
			verified = sig.verify(decSig);
		} catch (IllegalArgumentException e) {
			CommonLog.e(TAG, e.toString());
			return 201392389;
		} catch (SignatureException e) {
			CommonLog.e(TAG, e.toString());
			return 201392393;
		} catch (NoSuchAlgorithmException e) {
			CommonLog.e(TAG, e.toString());
			return 201392393;
		} catch (InvalidKeyException e) {
			CommonLog.e(TAG, e.toString());
			return 201392393;
		} catch (CertificateException e) {
			CommonLog.e(TAG, e.toString());
			return 201392393;
		}

		// A signature that checks out returns 0, and a mismatch returns 201392397, kept apart from
		// the error codes.
		return verified ? 0 : 201392397;
	}
}
