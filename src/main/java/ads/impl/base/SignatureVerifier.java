/*
 * Verifies Play purchase signatures. verifyPurchase rejects empty inputs, decodes the Base64 X.509
 * RSA public key, then checks a SHA1withRSA signature over the signed JSON bytes. Each rejected
 * input and each exception caught along the way results in false rather than a thrown error.
 */
package ads.impl.base;

import android.text.TextUtils;
import android.util.Base64;

import com.lody.virtual.helper.utils.q;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    /**
     * Base64 X.509 public key that BillingManager.isPurchaseValid passes in.
     */
    public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp64TPXBI0gL5kJaBxN6y0fFmy4QtvRc3ksTuZkOlIIijXkEkiV+nPlAKwCx8794s0zDtv/CEf9mBKLsqxXzcpmAgj9dIj8icS1Y+4kML2V1VwtfvucD2zpOFeEaCV9yMnPiwMkrOhqfoRPIP1mEYjodukdbAE1tqJ26D1WxxX2flxXjqibg2Nj+O9NOO4NHFfJjKYaiS8N0fMwxYLNlTxWDykw7TsDlbba7OjqyZkz+tbA/Gyv0T413GvUJS1mL6xGU7eVmE9D3qFRz4KScNq1hf4+aSoiSXUCpp5dyJguEY96IdzHH6GZAIUDcmjhhd6FjdwuipFaa+atwfMLug9QIDAQAB";
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty value in any of the three arguments fails fast before any decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            q.c(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // decodePublicKey returns null for a bad key spec. verifySignature then passes that null
        // to initVerify, which throws, and its catch-all returns false.
        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

    private static boolean verifySignature(PublicKey key, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Base64 that cannot be decoded is caught here and returns false before any signature
            // work.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (Throwable e) {
            q.c(TAG, "Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                q.c(TAG, "Signature verification failed...");
                return false;
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    private static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            // Flag 0 is Base64.DEFAULT, the same mode used to decode the signature.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }
}
