// Stand-in for the bank's server: the server side of the app's cipher (Blowfish/CBC/PKCS5 with
// Base64 as android.util.Base64 DEFAULT writes it), its `name=value~...` payloads and the
// Diffie-Hellman key the app derives in DiffieHellmanKeyExchange.computeSharedKey.
package stubs.bank;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** Base64 with a line break after every 76 characters and at the end, as Android's DEFAULT flag writes it. */
    static String base64(byte[] data) {
        String s = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data);
        return s.isEmpty() ? s : s + "\n";
    }

    static byte[] unbase64(String s) { return Base64.getMimeDecoder().decode(s); }

    static String decrypt(String base64Text, String key, String base64Iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, unbase64(base64Iv)).doFinal(unbase64(base64Text)),
                StandardCharsets.UTF_8);
    }

    /** Encrypts under a fresh random IV; returns {ciphertext, iv}, both in Base64. */
    static String[] encrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[8];
        RANDOM.nextBytes(iv);
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return new String[]{base64(out), base64(iv)};
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"), new IvParameterSpec(iv));
        return c;
    }

    /** Splits the app's `name=value~name=value` text; a value keeps any '=' after the first. */
    static Map<String, String> pairs(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : text.split("~", -1)) {
            int eq = part.indexOf('=');
            if (eq > 0) m.putIfAbsent(part.substring(0, eq), part.substring(eq + 1));
        }
        return m;
    }

    /** The key string the app makes of g^a mod p: its first 16 decimal digits, or right-padded with '0' to 16 if under 8. */
    static String sharedKey(BigInteger p, BigInteger base, BigInteger exponent) {
        String s = base.modPow(exponent, p).toString();
        if (s.length() >= 16) return s.substring(0, 16);
        if (s.length() < 8) return (s + "0000000000000000").substring(0, 16);
        return s;
    }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
