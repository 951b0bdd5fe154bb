/*
 * An SSL socket factory for Apache HttpClient that accepts a server only if its presented chain
 * leads to the same issuer as a certificate pinned by alias in a BKS store. newSslSocketFactory
 * loads the store and builds the factory. The constructor prepares a PKIX validator over the store
 * with revocation checks off and installs a custom trust manager in a TLS context. Both
 * createSocket methods draw sockets from that context, so every handshake runs checkServerTrusted,
 * and layered sockets also pass the browser-compatible hostname check.
 */
package it.mediaset.premiumplay.util.net.engine;

import it.mediaset.premiumplay.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

	SSLContext sslContext = SSLContext.getInstance("TLS");
	final KeyStore appKeyStore;
	final CertPathValidator validator;
	final CertificateFactory factory;
	final PKIXParameters params;

	Enumeration<String> e;

	public CustomSSLSocketFactory(KeyStore truststore, final String alias) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException, InvalidAlgorithmParameterException {
		super(truststore);
		appKeyStore = truststore;
		validator = CertPathValidator.getInstance("PKIX");
		factory = CertificateFactory.getInstance("X509");
		params = new PKIXParameters(truststore);
		params.setRevocationEnabled(false);
		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {

					// Building a cert path checks that the chain can be parsed as one; any failure
					// here becomes a CertificateException in the catch below.
					factory.generateCertPath(Arrays.asList(chain));

					int j = 0;

					boolean issuerNotFound = false;

					X509Certificate c = chain[0];

					// The walk starts from the leaf's issuer. For example, take a chain of leaf
					// and intermediate, where the intermediate was issued by a root that is not
					// presented. The first pass matches the intermediate and moves to the root's
					// name; the second finds no subject equal to it, so j reaches chain.length and
					// the root's name is kept. A self-signed match ends the walk with that
					// certificate's own name instead.
					X500Principal issuerServer = c.getIssuerX500Principal();

					// walk up the chain until the current issuer is not among the presented certificates
					while (!issuerNotFound) {

						boolean issuerMatched = false;

						j = 0;
						while (!issuerMatched && j < chain.length) {
							X509Certificate c1 = chain[j];

							if (issuerServer.equals(c1.getSubjectX500Principal())) {
								issuerServer = c1.getIssuerX500Principal();
								issuerMatched = true;
								// a self-signed certificate ends the chain
								if (issuerServer.equals(c1.getSubjectX500Principal())) {
									issuerNotFound = true;
								}
							} else
								j++;
						}

						// j equals chain.length only when nothing matched in this pass, because a
						// match stops the inner loop with j below the length.
						if (j == chain.length) {
							L.I(" ISSUER NOT FOND " + issuerServer);
							issuerNotFound = true;
						}

					}

					boolean valid = false;

					// The pinned certificate under alias supplies the expected top issuer; only
					// its issuer, not its subject, is compared with where the walk ended.
					X509Certificate certT = (X509Certificate) appKeyStore.getCertificate(alias);

					X500Principal issuer = certT.getIssuerX500Principal();
					X500Principal subject = certT.getSubjectX500Principal();

					L.I(issuer.getName());
					L.I(subject.getName());

					if (issuerServer.equals(issuer)) {
						valid = true;
					}

					if (!valid)
						throw new CertificateException();

					// Only the presented certificates before the first one found in the store are
					// validated against the store's anchors. If the leaf itself is in the store,
					// the path is empty and PKIX validation is skipped.
					List<X509Certificate> path = pathToAnchor(chain);
					if (!path.isEmpty()) {
						validator.validate(factory.generateCertPath(path), params);
					}

				} catch (Throwable e) {
					// Every problem, including a missing alias entry or a failed PKIX check, is
					// logged and rethrown as a bare CertificateException, which fails the
					// handshake.
					L.I(" ERROR " + e.toString());
					throw new CertificateException();
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	/**
	 * Copies chain entries in order until one is found in the store through getCertificateAlias.
	 * For example, a chain of leaf, intermediate and a stored root gives leaf and intermediate.
	 */
	private List<X509Certificate> pathToAnchor(X509Certificate[] chain) throws KeyStoreException {
		List<X509Certificate> path = new ArrayList<X509Certificate>();
		for (X509Certificate cert : chain) {
			if (appKeyStore.getCertificateAlias(cert) != null) {
				break;
			}
			path.add(cert);
		}
		return path;
	}

	/**
	 * The input stream is closed whether or not loading succeeds, and any load or construction
	 * error surfaces as an AssertionError.
	 */
	public static CustomSSLSocketFactory newSslSocketFactory(InputStream in, final String alias, final String password) {
		try {
			KeyStore trusted = KeyStore.getInstance("BKS");
			try {
				trusted.load(in, password.toCharArray());
			} finally {
				in.close();
			}
			CustomSSLSocketFactory sf = new CustomSSLSocketFactory(trusted, alias);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return sf;
		} catch (Throwable t) {
			throw new AssertionError(t);
		}
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		// Wraps an existing connected socket using the custom context, then verifies the host name
		// against that socket; a mismatch throws.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Unconnected sockets come from the same context, but no hostname check is made here.
		return sslContext.getSocketFactory().createSocket();
	}

}
