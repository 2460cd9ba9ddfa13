// Stand-in for the phone's key store, the "AndroidKeyStore" provider that Android devices have and
// this host lacks. A JCA provider with only what the fingerprint screen calls: a key store to load and
// read keys from, an AES key generator that takes a KeyGenParameterSpec and keeps the key (made by the
// JDK, held in memory) under the spec's alias, and the "AES/CBC/PKCS7Padding" cipher, handed on to the
// JDK's AES/CBC/PKCS5Padding (the same padding for AES's 16-byte blocks) where the JDK lacks that name.
// The device's part installs it: host.Start, and the tests' shared setup.
package host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public final class AndroidKeyStore extends Provider {
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "Stand-in for the phone's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        try {
            Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (GeneralSecurityException e) {
            put("Cipher.AES/CBC/PKCS7Padding", Pkcs7.class.getName());
        }
    }

    /** Installs the provider once in this JVM. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStore());
    }

    /** The keys the generator made, by alias; nothing to load, and no certificates. */
    public static final class Store extends KeyStoreSpi {
        public void engineLoad(InputStream stream, char[] password) { }
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    /**
     * AES keys kept under the alias of a KeyGenParameterSpec. The spec is read by reflection: the app's
     * android classes live in Robolectric's class loader, not necessarily in this provider's.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException | NullPointerException e) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed", e);
            }
        }

        protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("a KeyGenParameterSpec is needed"); }
        protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException("a KeyGenParameterSpec is needed"); }

        protected SecretKey engineGenerateKey() {
            if (alias == null) throw new IllegalStateException("not initialized");
            try {
                SecretKey key = KeyGenerator.getInstance("AES").generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** "AES/CBC/PKCS7Padding" on the JDK's AES/CBC/PKCS5Padding. */
    public static final class Pkcs7 extends CipherSpi {
        private final Cipher aes;

        public Pkcs7() throws GeneralSecurityException {
            aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }

        protected void engineSetMode(String mode) throws NoSuchAlgorithmException { throw new NoSuchAlgorithmException(mode); }
        protected void engineSetPadding(String padding) throws NoSuchPaddingException { throw new NoSuchPaddingException(padding); }
        protected int engineGetBlockSize() { return aes.getBlockSize(); }
        protected int engineGetOutputSize(int inputLen) { return aes.getOutputSize(inputLen); }
        protected byte[] engineGetIV() { return aes.getIV(); }
        protected AlgorithmParameters engineGetParameters() { return aes.getParameters(); }
        protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException { aes.init(mode, key, random); }
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException { aes.init(mode, key, params, random); }
        protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException { aes.init(mode, key, params, random); }
        protected byte[] engineUpdate(byte[] in, int offset, int len) { return aes.update(in, offset, len); }
        protected int engineUpdate(byte[] in, int offset, int len, byte[] out, int outOffset) throws ShortBufferException {
            return aes.update(in, offset, len, out, outOffset);
        }
        protected byte[] engineDoFinal(byte[] in, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return aes.doFinal(in, offset, len);
        }
        protected int engineDoFinal(byte[] in, int offset, int len, byte[] out, int outOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return aes.doFinal(in, offset, len, out, outOffset);
        }
    }
}
