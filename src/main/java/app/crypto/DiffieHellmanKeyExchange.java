/*
 * Computes g^a mod p from decimal strings and returns the result as a decimal string.
 * computeSharedKey shapes it to a cipher-key length, while computeSharedKeyRaw returns every
 * digit. Both methods overwrite the fields p, g, a, key1 and sharedSecretKey on each call, so an
 * instance holds only the latest inputs and result. Nothing synchronizes these writes.
 */
package app.crypto;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.math.BigInteger;

public final class DiffieHellmanKeyExchange {
    /**
     * Parsed from the caller's strings on every call and kept only as the last inputs; key1 holds
     * the last modPow result.
     */
    private BigInteger g;
    private BigInteger p;
    private BigInteger a;
    private BigInteger key1;
    private String sharedSecretKey = "";
    /**
     * Kotlin notNull delegates: reading either length before it is set throws
     * IllegalStateException. Only computeSharedKey sets them.
     */
    private final ReadWriteProperty secretKeyLengthDelegate;
    private final ReadWriteProperty secretKeyLengthDiffDelegate;

    /**
     * Property references passed to the delegates, which use them to name the property in their
     * error messages.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(DiffieHellmanKeyExchange.class, "secretKeyLenght", "getSecretKeyLenght()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(DiffieHellmanKeyExchange.class, "secretKeyLenghtDiff", "getSecretKeyLenghtDiff()I", 0))};

    public DiffieHellmanKeyExchange() {
        Delegates delegates = Delegates.INSTANCE;
        this.secretKeyLengthDelegate = delegates.notNull();
        this.secretKeyLengthDiffDelegate = delegates.notNull();
    }

    private final int getSecretKeyLength() {
        return (Integer) this.secretKeyLengthDelegate.getValue(this, $$delegatedProperties[0]);
    }

    private final void setSecretKeyLength(int value) {
        this.secretKeyLengthDelegate.setValue(this, $$delegatedProperties[0], value);
    }

    private final int getSecretKeyLengthDiff() {
        return (Integer) this.secretKeyLengthDiffDelegate.getValue(this, $$delegatedProperties[1]);
    }

    private final void setSecretKeyLengthDiff(int value) {
        this.secretKeyLengthDiffDelegate.setValue(this, $$delegatedProperties[1], value);
    }

    /**
     * Parses p, g and a as base-10 integers, which throws NumberFormatException on other text, and
     * computes g.modPow(a, p), which throws ArithmeticException when p is not positive. If the
     * result has 16 or more digits, it keeps the first 16. If it has fewer than 8, it right-pads
     * with '0' to 16. Results with 8 to 15 digits are returned unchanged. For example, p=23, g=5,
     * a=6 gives 15625 mod 23 = 8, returned as "8000000000000000".
     */
    public final String computeSharedKey(String pKey, String gKey, String aKey) {
        Intrinsics.checkNotNullParameter(pKey, "p");
        Intrinsics.checkNotNullParameter(gKey, "g");
        Intrinsics.checkNotNullParameter(aKey, "a");
        this.p = new BigInteger(pKey);
        this.g = new BigInteger(gKey);
        this.a = new BigInteger(aKey);
        BigInteger gValue = this.g;
        if (gValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gValue");
            gValue = null;
        }

        BigInteger aValue = this.a;
        if (aValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aValue");
            aValue = null;
        }

        BigInteger pValue = this.p;
        if (pValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pValue");
            pValue = null;
        }

        BigInteger pow = gValue.modPow(aValue, pValue);
        Intrinsics.checkNotNullExpressionValue(pow, "gValue.modPow(aValue, pValue)");
        this.key1 = pow;
        if (pow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("key1");
        }

        String sharedkey = pow.toString();
        Intrinsics.checkNotNullExpressionValue(sharedkey, "key1.toString()");
        sharedSecretKey = sharedkey;
        setSecretKeyLength(sharedSecretKey.length());
        if (getSecretKeyLength() >= 16) {
            sharedSecretKey = sharedkey.substring(0, 16);
            Intrinsics.checkNotNullExpressionValue(sharedSecretKey, "this as java.lang.String…ing(startIndex, endIndex)");
        } else if (getSecretKeyLength() < 8) {
            // The loop appends one '0' per step until the difference reaches zero, so a 3-digit
            // value gets 13 zeros.
            setSecretKeyLengthDiff(16 - getSecretKeyLength());
            while (getSecretKeyLengthDiff() > 0) {
                sharedSecretKey = sharedSecretKey + "0";
                setSecretKeyLengthDiff(getSecretKeyLengthDiff() - 1);
            }
        }

        return sharedSecretKey;
    }

    /**
     * Performs the same parsing and modPow as computeSharedKey but returns all the digits without
     * cutting or padding, and also stores them in sharedSecretKey. For example, p=23, g=5, a=6
     * returns "8". The length delegates are left untouched.
     */
    public final String computeSharedKeyRaw(String pKey, String gKey, String aKey) {
        Intrinsics.checkNotNullParameter(pKey, "p");
        Intrinsics.checkNotNullParameter(gKey, "g");
        Intrinsics.checkNotNullParameter(aKey, "a");
        this.p = new BigInteger(pKey);
        this.g = new BigInteger(gKey);
        this.a = new BigInteger(aKey);
        BigInteger gValue = this.g;
        if (gValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gValue");
            gValue = null;
        }

        BigInteger aValue = this.a;
        if (aValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aValue");
            aValue = null;
        }

        BigInteger pValue = this.p;
        if (pValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pValue");
            pValue = null;
        }

        BigInteger pow = gValue.modPow(aValue, pValue);
        Intrinsics.checkNotNullExpressionValue(pow, "gValue.modPow(aValue, pValue)");
        this.key1 = pow;
        if (pow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("key1");
        }

        String key = pow.toString();
        Intrinsics.checkNotNullExpressionValue(key, "key1.toString()");
        this.sharedSecretKey = key;
        return key;
    }
}
