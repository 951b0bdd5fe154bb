/*
 * Creates HTTPS sockets whose TLS context accepts a server only if its chain passes two checks.
 * The chain must pass PKIX validation against a loaded keystore, and it must lead up to the same
 * issuer as the certificate stored under a given alias. newSslSocketFactory loads the keystore
 * from a stream and sets a browser-compatible hostname verifier. The constructor builds the
 * validator and trust manager and initialises sslContext. Both createSocket overrides take their
 * sockets from sslContext, not from the context the superclass builds.
 */
package it.mediaset.premiumplay.net.engine;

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
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

    /**
     * Usable only after the constructor calls init; every socket this class returns comes from
     * here.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    final KeyStore appKeyStore;
    final CertPathValidator validator;
    final CertificateFactory factory;
    final PKIXParameters params;
    Enumeration<String> aliases;

    public CustomSSLSocketFactory(KeyStore truststore, final String alias) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException, InvalidAlgorithmParameterException {
        super(truststore);
        appKeyStore=truststore;
        validator = CertPathValidator.getInstance("PKIX");
        factory = CertificateFactory.getInstance("X509");
        // Each trusted certificate entry in the keystore becomes a trust anchor, and a keystore
        // with none makes this throw InvalidAlgorithmParameterException; revocation checking is
        // turned off.
        params = new PKIXParameters(truststore);
        params.setRevocationEnabled(false);
        
        TrustManager tm = new X509TrustManager() {
            
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try{
                    // First gate: the chain must build to a keystore anchor; any failure lands in
                    // the catch and becomes a plain CertificateException.
                    validator.validate(factory.generateCertPath(Arrays.asList(chain)), params);

                    int j = 0;
                    boolean issuerNotFound = false;
                    X509Certificate c = chain[0];  
                    X500Principal issuerServer = c.getIssuerX500Principal();
                    // walk up the chain until an issuer is not part of it
                    while(!issuerNotFound){
                        j=0;  
                        boolean issuerMatched = false;
                        while(!issuerMatched && j<chain.length){
                            X509Certificate c1 = chain[j];   
                            if(issuerServer.equals(c1.getSubjectX500Principal())){
                                issuerServer = c1.getIssuerX500Principal();
                                issuerMatched = true;
                                // a self-signed certificate ends the chain
                                if(issuerServer.equals(c1.getSubjectX500Principal())){
                                    issuerNotFound = true;
                                }
                            }
                            else{
                                j++;
                            }
                        }
                        if(j==chain.length){
                            L.I(" ISSUER NOT FOND " +issuerServer);
                            issuerNotFound = true;
                        }
                    }
                    boolean valid = false;
                                X509Certificate certT = (X509Certificate)  CustomSSLSocketFactory.this.appKeyStore
                                .getCertificate(alias);
                        X500Principal issuer = certT.getIssuerX500Principal();
                        X500Principal subject = certT.getSubjectX500Principal();
                        L.I(issuer.getName());
                        L.I(subject.getName());
                        // Second gate: the top issuer reached by the walk must equal the pinned
                        // certificate's issuer, which for a self-signed root is its own name.
                        if(issuerServer.equals(issuer)){
                            valid = true;
                        }

                    if(!valid){
                        throw new CertificateException();
                    }
                }catch(Throwable e){
                    L.I(" ERROR "+ e.toString());
                    throw new CertificateException();
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // tm is the only trust manager, so both gates run on every server handshake; null key
        // managers and a null random source mean provider defaults.
        sslContext.init(null, new TrustManager[] { tm }, null);
     }

    public static CustomSSLSocketFactory newSslSocketFactory(final InputStream in, String alias,String password) {
    try {
        KeyStore trusted = KeyStore.getInstance("BKS");
        try {
            trusted.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        final CustomSSLSocketFactory sf = new CustomSSLSocketFactory(trusted, alias);
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return sf;
    } catch (Throwable t) {
        // Any failure, such as a wrong password or an unreadable keystore, becomes an unchecked
        // AssertionError, so callers handle no checked exceptions.
        throw new AssertionError(t);
    }
}


 @Override
 public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
         SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
         // verify starts the handshake if needed and throws an IOException when the certificate
         // does not match host.
         getHostnameVerifier().verify(host, sslSocket);
         return sslSocket;
 }

 @Override
 public Socket createSocket() throws IOException {
         return sslContext.getSocketFactory().createSocket();
 }
}
