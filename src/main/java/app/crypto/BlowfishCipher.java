/*
 * Encrypts lists of parameters and decrypts Base64 text using Blowfish in CBC mode with PKCS5
 * padding, with the UTF-8 bytes of a caller-supplied string as the key. Each encrypting method
 * first flattens a list of name/value pairs into one "~"-separated string, and some of them append
 * the shared static loginId as a final pair. It then encrypts that string and Base64-encodes the
 * result. generateIv stores a fresh random IV in the instance, and getIvBase64 returns that same
 * IV as text, so generateIv must run first. decodeIv turns such text back into an IvParameterSpec.
 * A new Cipher is obtained on every call, so no cipher state carries over between calls.
 */
package app.crypto;

import android.util.Base64;

import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.network.HttpPoster;

public final class BlowfishCipher {
    public static final Companion Companion = new Companion(null);
    private final String algorithm;
    private final String mode;
    private final String padding;
    /**
     * Set only by generateIv and read by getIvBase64, which throws if this is still null.
     */
    private byte[] iv;
    /**
     * Used only by encryptPairList to join kotlin Pair lists; the LabelValuePair variants use
     * joinPairs instead.
     */
    private HttpPoster pairJoiner;
    /**
     * Static, so every instance shares it. encryptPairList and encryptPairs append it as a
     * "loginId" pair, so it must be set before those calls, or the pair carries an empty string.
     */
    public static String loginId = "";

    /**
     * Every encrypt and decrypt method builds the transformation "Blowfish/CBC/PKCS5Padding" from
     * these three fields.
     */
    public BlowfishCipher() {
        this.algorithm = "Blowfish";
        this.mode = "CBC";
        this.padding = "PKCS5Padding";
        this.pairJoiner = new HttpPoster();
    }

    /**
     * Copies the pairs into a new list and appends ("loginId", loginId) last, so the caller's list
     * is not changed. It joins the list with HttpPoster.joinParams using "~", encrypts the UTF-8
     * bytes and returns them Base64-encoded. Unlike encryptParams and encryptPairs, it declares
     * its checked crypto exceptions in the throws clause.
     */
    public final String encryptPairList(List<Pair<String, String>> pairs, String key, IvParameterSpec ivSpec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(pairs, "name");
        Intrinsics.checkNotNullParameter(key, "key");
        // 20 is only the initial capacity; longer lists still grow.
        ArrayList nameValues = new ArrayList(20);
        nameValues.addAll(pairs);
        nameValues.add(new Pair("loginId", loginId));
        String nameValuePair = this.pairJoiner.joinParams(nameValues, "~");
        byte[] bytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        byte[] keyBytes = bytes;
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
        Cipher cipher = Cipher.getInstance(this.algorithm + '/' + this.mode + '/' + this.padding);
        // The decrypting side must use the same key and ivSpec; in CBC a different IV garbles the
        // first block of the recovered plaintext.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        bytes = nameValuePair.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // PKCS5 padding rounds the ciphertext up to the next multiple of the 8-byte block and
        // always adds at least one byte: 13 bytes become 16, and 16 bytes become 24.
        // Base64.DEFAULT then wraps long output and ends it with a newline.
        byte[] encodedBytes = Base64.encode(cipher.doFinal(bytes), Base64.DEFAULT);
        Intrinsics.checkNotNullExpressionValue(encodedBytes, "encodedBytes");
        Charset utf8 = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(utf8, "forName(\"UTF-8\")");
        return new String(encodedBytes, utf8);
    }

    /**
     * Returns the IV from the most recent generateIv call on this instance as Base64 text, and
     * throws UninitializedPropertyAccessException if generateIv has not run yet.
     */
    public final String getIvBase64() {
        byte[] ivBytes;
        if (this.iv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv");
            ivBytes = null;
        } else {
            ivBytes = this.iv;
        }

        // An 8-byte Blowfish IV encodes to 12 characters ending in one "=", followed by the
        // newline that Base64.DEFAULT adds.
        byte[] B64iv = Base64.encode(ivBytes, Base64.DEFAULT);
        Intrinsics.checkNotNullExpressionValue(B64iv, "B64iv");
        Charset utf8 = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(utf8, "forName(\"UTF-8\")");
        return new String(B64iv, utf8);
    }

    /**
     * Reverses the encrypt methods: it Base64-decodes the text, decrypts it with the key's UTF-8
     * bytes and ivSpec, and decodes the plaintext as UTF-8. A wrong key usually fails the padding
     * check and throws BadPaddingException.
     */
    public final String decrypt(String string, String key, IvParameterSpec ivSpec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(string, "string");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(ivSpec, "ivSpec");
        byte[] bytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        byte[] keyBytes = bytes;
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
        Cipher cipher = Cipher.getInstance(this.algorithm + '/' + this.mode + '/' + this.padding);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Base64.decode throws IllegalArgumentException on malformed text before any decryption
        // runs.
        byte[] dec = cipher.doFinal(Base64.decode(string, Base64.DEFAULT));
        Intrinsics.checkNotNullExpressionValue(dec, "dec");
        Charset utf8 = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(utf8, "forName(\"UTF-8\")");
        return new String(dec, utf8);
    }

    /**
     * Follows the same steps as decrypt: Base64-decode, decrypt with the UTF-8 key bytes and the
     * given ivSpec, then build a UTF-8 string.
     */
    public final String decryptWithIvSpec(String string, String key, IvParameterSpec ivSpec) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(string, "string");
        Intrinsics.checkNotNullParameter(key, "key");
        byte[] bytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        byte[] keyBytes = bytes;
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
        Cipher cipher = Cipher.getInstance(this.algorithm + '/' + this.mode + '/' + this.padding);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] dec = cipher.doFinal(Base64.decode(string, Base64.DEFAULT));
        Intrinsics.checkNotNullExpressionValue(dec, "dec");
        Charset utf8 = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(utf8, "forName(\"UTF-8\")");
        return new String(dec, utf8);
    }

    /**
     * Allocates an IV of the cipher's block size, which is 8 bytes for Blowfish, and fills it from
     * SecureRandom. It stores the IV for getIvBase64 and also returns it wrapped. Each call
     * replaces the stored IV, so getIvBase64 reflects only the latest call.
     */
    public final IvParameterSpec generateIv() {
        try {
            Cipher cipher = Cipher.getInstance(this.algorithm + '/' + this.mode + '/' + this.padding);
            this.iv = new byte[cipher.getBlockSize()];
            SecureRandom random = new SecureRandom();
            byte[] ivBytes;
            if (this.iv == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv");
                ivBytes = null;
            } else {
                ivBytes = this.iv;
            }

            random.nextBytes(ivBytes);
            if (this.iv == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv");
                ivBytes = null;
            } else {
                ivBytes = this.iv;
            }

            return new IvParameterSpec(ivBytes);
        } catch (Throwable thrown) {
            // Checked exceptions such as NoSuchAlgorithmException pass through unchanged, even
            // though this method declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Encrypts the pairs exactly as given, joined by joinPairs into "title=value" entries
     * separated by "~", without adding loginId.
     */
    public final String encryptParams(ArrayList<LabelValuePair> param, String key, IvParameterSpec ivSpec) {
        try {
            Intrinsics.checkNotNullParameter(param, "name");
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(ivSpec, "ivSpec");
            String nameValuePair = this.joinPairs(param, "~");
            byte[] bytes = key.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            byte[] keyBytes = bytes;
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
            Cipher cipher = Cipher.getInstance(this.algorithm + '/' + this.mode + '/' + this.padding);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            bytes = nameValuePair.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            byte[] encodedBytes = Base64.encode(cipher.doFinal(bytes), Base64.DEFAULT);
            Intrinsics.checkNotNullExpressionValue(encodedBytes, "encodedBytes");
            Charset utf8 = Charset.forName("UTF-8");
            Intrinsics.checkNotNullExpressionValue(utf8, "forName(\"UTF-8\")");
            return new String(encodedBytes, utf8);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works like encryptParams, except that it first copies the list and appends a "loginId" pair
     * with the static loginId. For example, [(acc, 123)] with loginId "u1" encrypts
     * "acc=123~loginId=u1".
     */
    public final String encryptPairs(ArrayList<LabelValuePair> name, String key, IvParameterSpec ivSpec) {
        try {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(ivSpec, "ivSpec");
            ArrayList nameValues = new ArrayList();
            nameValues.addAll(name);
            nameValues.add(new LabelValuePair("loginId", loginId));
            String nameValuePair = this.joinPairs(nameValues, "~");
            byte[] bytes = key.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            byte[] keyBytes = bytes;
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
            Cipher cipher = Cipher.getInstance(this.algorithm + '/' + this.mode + '/' + this.padding);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            bytes = nameValuePair.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            byte[] encodedBytes = Base64.encode(cipher.doFinal(bytes), Base64.DEFAULT);
            Intrinsics.checkNotNullExpressionValue(encodedBytes, "encodedBytes");
            Charset utf8 = Charset.forName("UTF-8");
            Intrinsics.checkNotNullExpressionValue(utf8, "forName(\"UTF-8\")");
            return new String(encodedBytes, utf8);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds "title=value" entries with the separator only between them, never before the first or
     * after the last. [(a,1),(b,2)] with "~" gives "a=1~b=2", and an empty list gives "". Titles
     * and values are appended verbatim, so any "~" or "=" inside them becomes part of the
     * delimited text.
     */
    public final String joinPairs(List<LabelValuePair> params, String character) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(character, "char");
        StringBuilder result = new StringBuilder();
        boolean isEmpty = true;
        Iterator iterator = params.iterator();

        while (iterator.hasNext()) {
            LabelValuePair param = (LabelValuePair) iterator.next();
            if (isEmpty) {
                isEmpty = false;
            } else {
                result.append(character);
            }

            result.append(param.getTitle());
            result.append("=");
            result.append(param.getValue());
        }

        String joined = result.toString();
        Intrinsics.checkNotNullExpressionValue(joined, "result.toString()");
        return joined;
    }

    /**
     * Inverse of getIvBase64: it decodes the Base64 text, including any newlines that
     * Base64.DEFAULT added, into IV bytes for the decrypt methods.
     */
    public final IvParameterSpec decodeIv(String ivDecode) {
        Intrinsics.checkNotNullParameter(ivDecode, "ivDecode");
        byte[] bytes = ivDecode.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        byte[] decoded = Base64.decode(bytes, Base64.DEFAULT);
        return new IvParameterSpec(decoded);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(...)", which the Java
        // language accepts as ending the branch.
        throw (T) thrown;
    }

    /**
     * Static accessors for the shared loginId; setLoginId rejects null, so the field cannot become
     * null through this setter.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is not used.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getLoginId() {
            return BlowfishCipher.loginId;
        }

        public final void setLoginId(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            BlowfishCipher.loginId = value;
        }
    }
}
