/*
 * Screen that turns fingerprint login on or off for the signed-in user. On create it reads the
 * mode from the intent (1 enables, 0 disables, default 1), sets the heading, and, on API 23 or
 * higher with hardware, permission, an enrolled finger and a secure lock screen, creates a
 * keystore AES key and starts a fingerprint scan. Two successful scans light up the stepper and
 * show the password field. The confirm button asks for confirmation and then runs
 * BiometricRegisterTask, which sends a doubly encrypted request. On success the task stores the
 * new token and biometric key and opens the dashboard.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.common.KeyboardAdjuster;
import app.core.PreferenceStore;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.crypto.BlowfishCipher;
import app.crypto.DiffieHellmanKeyExchange;
import app.net.ApiService;
import app.net.ApiServiceProvider;
import app.net.NetworkHelper;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import dialog.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FingerPrintRegistrationActivity extends BaseCompactActivity {


    /**
     * Android keystore that holds the AES key a fingerprint scan unlocks; initKeyStore loads it
     * and initCipher loads it again.
     */
    private KeyStore keyStore;
    /**
     * AES/CBC/PKCS7 cipher set to encrypt with the keystore key; it is wrapped in cryptoObject so
     * the scan is tied to that key.
     */
    private Cipher cipher;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintAuthCallback authCallback;
    private LinearLayout stepperLayout;
    /**
     * Counts successful scans in onAuthenticationSucceeded: at 1 a second scan starts, at 2 or
     * more the credential step is shown.
     */
    private int attemptCount;


    /**
     * Created with the activity on the UI thread; BiometricRegisterTask posts UI work through it
     * from its worker thread.
     */
    private Handler mainHandler = new Handler();

    DialogHelper dialogHelper = new DialogHelper();
    /**
     * Replaced in onCreate from the session; the task reads element 0, so the list must be
     * non-empty before the user confirms.
     */
    ArrayList<UserGeneralInfo> userInfoList = new ArrayList<>();

    private KeyGenerator keyGenerator;

    RelativeLayout thirdStep, fourthStep;
    LinearLayout firstStep, secondStep;
    TextView firstHint, secondHint;
    LinearLayout credentialLayout;
    ImageView passwordToggle;

    /**
     * True while the password shows as plain text; it starts false to match the visibility_off
     * icon set in onCreate.
     */
    boolean passwordVisible = false;
    EditText passwordField;

    private Button confirmButton;

    PreferenceStore preferenceStore;
    BlowfishCipher encryptionHelper;
    DiffieHellmanKeyExchange dhHelper;

    /**
     * Diffie-Hellman key computed per request in BiometricRegisterTask; it is kept in a field
     * because the response callback decrypts the reply with the same value.
     */
    private String sharedSecret;

    /**
     * 1 means enable (register) and 0 means disable (remove).
     */
    private int mode;

    /**
     * Values copied from the decrypted reply in onResponse and read afterwards to choose the
     * dialog or the navigation.
     */
    private String successFlag;
    private String token;
    private String biometricToken;
    private String reason;
    private String warning;
    private String errorType;
    private URL endpointUrl;

    NetworkHelper connectivityChecker;
    private Localizer.Companion stringResolver = Localizer.companion;


    /**
     * Wraps any checked failure from initKeyStore so setupFingerprint needs only one catch clause.
     */
    private class KeyInitException extends Exception {
        public KeyInitException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Generates a new AES key under the alias each time it runs: CBC with PKCS7 padding, usable
     * only after user authentication, so the cipher built on it works only after a successful
     * scan.
     */
    private void initKeyStore() throws KeyInitException {
        try {

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // AndroidKeyStore has no file or password, so it is loaded with null before use.
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("yourKey",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            // The stack trace is printed, then the cause is rethrown wrapped.
            exc.printStackTrace();
            throw new KeyInitException(exc);
        }
    }

    private void onBackClick(View v) {
        finish();
    }


    /**
     * Switches the field between masked and plain text and swaps the icon to match; the cursor is
     * then put back at the end of the text.
     */
    private void onTogglePasswordVisibility(View v) {
        if (passwordVisible) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.visibility_off));
            passwordVisible=false;
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.visible));
            passwordVisible=true;
        }
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Used by the disable dialog and does the same as ConfirmDialogListener.onConfirm: it closes
     * the dialog and starts the task only when the network is available, otherwise nothing
     * happens.
     */
    private void onDisableConfirmed(MessageDialog dialog) {
        dialog.dismiss();
        if (connectivityChecker.isNetworkAvailable()) {
            new Thread(new BiometricRegisterTask()).start();
        }
    }

    /**
     * Mode 0 shows the disable prompt with Yes and No buttons; any other mode shows the enable
     * prompt, which has only Yes. Both Yes paths start BiometricRegisterTask.
     */
    private void showConfirmDialog(View v) {
        if (mode == 0) {
            new MessageDialog(this, MessageDialog.WARNING_TYPE)
                .setTitleText("Attention!")
                .setContentText("Do you want to disable fingerprint login?")
                .setConfirmText("Yes")
                .setConfirmClickListener(dialog -> onDisableConfirmed(dialog))
                .setCancelText("No")
                .show();
        } else {
            new MessageDialog(this, MessageDialog.WARNING_TYPE)
                .setTitleText("Attention!")
                .setContentText("Do you want to enable fingerprint login?")
                .setConfirmText("Yes")
                .setConfirmClickListener(new ConfirmDialogListener(this))
                .show();
        }
    }

    /**
     * Builds the AES/CBC/PKCS7 cipher and sets it to encrypt with the keystore key. It returns
     * false only when the key has been permanently invalidated; any other keystore or key error is
     * rethrown unchecked.
     */
    public boolean initCipher() {
        try {
            this.cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException exc) {
            throw new RuntimeException("Failed to get Cipher", exc);
        }

        try {
            keyStore.load(null);
            // The key is looked up under the same alias that initKeyStore uses.
            SecretKey key = (SecretKey) keyStore.getKey("yourKey", null);
            // No IV is passed, so the provider picks one for encryption.
            this.cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException exc) {
            return false;
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException exc) {
            throw new RuntimeException("Failed to init Cipher", exc);
        }
    }

    /**
     * Dims steps two to four, then runs the device checks in order: hardware, permission, enrolled
     * fingerprint, secure lock screen. Each failing check shows a message and stops before key
     * setup, and only when all pass is the key created and the scan started. Below API 23 none of
     * the checks run.
     */
    void setupFingerprint() {
        secondStep.setAlpha(0.4f);
        thirdStep.setAlpha(0.4f);
        fourthStep.setAlpha(0.4f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            this.fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            FingerprintSupport.Companion checker = FingerprintSupport.Companion;
            if (!checker.isHardwareDetected(this)) {
                Toast.makeText(
                        getApplicationContext(),
                        stringResolver.localize("Your device doesn't support fingerprint authentication", this),
                        Toast.LENGTH_SHORT
                    ).show();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                if (!checker.hasEnrolledFingerprint(this)) {
                    // With no enrolled fingerprint the dialog sends the user to MainActivity
                    // instead of just showing a toast.
                    dialogHelper.showDialogThenOpen(
                            this,
                            stringResolver.localize(getString(R.string.errorHeader), this),
                            stringResolver.localize("Your device has no registered fingerprints! Please register at least one in your device settings.", this),
                            stringResolver.localize("Back", this),
                                false,
                                MainActivity.class
                    );
                } else if (!keyguardManager.isKeyguardSecure()) {
                    Toast.makeText(
                            getApplicationContext(),
                            stringResolver.localize("Please enable lockscreen security in your device's Settings", this),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    try {
                        initKeyStore();
                        boolean initResult = initCipher();
                        // A false result means the key was invalidated; the scan then does not
                        // start and the screen stays on step one.
                        if (initResult) {
                            cryptoObject = new FingerprintManager.CryptoObject(this.cipher);
                            authCallback = new FingerprintAuthCallback(this);
                            authCallback.startAuthentication(this.fingerprintManager, cryptoObject);
                        }
                    } catch (KeyInitException exc) {
                        exc.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        stringResolver.localize("Please enable the fingerprint permission", this),
                        Toast.LENGTH_SHORT
                    ).show();
            }
        }
        // The button is bound whatever the checks above decided, so the confirm dialog can be
        // reached even when no scan started.
        bindConfirmButton();
    }

    void bindConfirmButton() {
        confirmButton.setOnClickListener(v -> showConfirmDialog(v));
    }

    /**
     * The views are looked up before setupFingerprint, which dims the steps and binds
     * confirmButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finger_print_registration);
        KeyboardAdjuster.attach(this);

        preferenceStore = new PreferenceStore(this);
        encryptionHelper = new BlowfishCipher();
        dhHelper=new DiffieHellmanKeyExchange();
        connectivityChecker = new NetworkHelper(this);

        userInfoList = UserSession.companion.getUserInfoList();
        stepperLayout = findViewById(R.id.stepper_layout);
        dialogHelper.checkSession(this);

        firstStep = findViewById(R.id.first);
        secondStep = findViewById(R.id.second);
        thirdStep = findViewById(R.id.third);
        fourthStep = findViewById(R.id.fourth);
        credentialLayout = findViewById(R.id.credential);
        confirmButton = findViewById(R.id.ebl_button);
        passwordToggle = findViewById(R.id.password_toggle);
        firstHint = findViewById(R.id.txt_first_hint);
        secondHint = findViewById(R.id.txt_second_hint);
        passwordField = findViewById(R.id.password);
        // The mode defaults to 1 (enable) when the caller passes no extra.
        mode = getIntent().getIntExtra("biometric_register_remove_extra",1);
        TextView heading = findViewById(R.id.txv_fund_transfer_heading);

        findViewById(R.id.img_back).setOnClickListener(v -> onBackClick(v));
        setupFingerprint();

        // The heading and endpointUrl follow the mode: 1 builds the register path and shows
        // Enable, any other value builds the remove path and shows Disable, both on the configured
        // base URL.
        try {
            if (mode == 1) {
                endpointUrl = new URL(AppConfig.endpoints.getBaseUrl() + "biometric/register");
                heading.setText(Localizer.companion.localize("Enable Fingerprint", this));
            } else {
                endpointUrl = new URL(AppConfig.endpoints.getBaseUrl() + "biometric/remove");
                heading.setText(Localizer.companion.localize("Disable Fingerprint", this));
            }
        } catch (MalformedURLException exc) {
            // A malformed base URL is only logged, leaving endpointUrl null.
            exc.printStackTrace();
        }

        passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.visibility_off));
        passwordToggle.setOnClickListener(v -> onTogglePasswordVisibility(v));
    }

    /**
     * Cancels a pending fingerprint scan when the screen closes, which releases the sensor.
     */
    @Override
    protected void onDestroy() {
        if (authCallback != null && authCallback.cancellationSignal != null) {
            authCallback.cancellationSignal.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on a worker thread, builds two encrypted payloads and sends them with Retrofit, then
     * decrypts the reply and acts on it in the callback. As an inner class it reads the activity's
     * fields, such as mode, the password text and the stores, directly.
     */
    class BiometricRegisterTask implements Runnable {
        String decryptedResponse;

        /**
         * The task passes false here and the callbacks pass true once a reply or a failure
         * arrives.
         */
        private void setLoadingState() {
            ReceiptDialogs.companion.togglePageLoader(FingerPrintRegistrationActivity.this, false);
        }

        @Override
        public void run() {
            // run executes on a worker thread, so this UI call is posted to the main thread
            // through mainHandler.
            mainHandler.post(() -> setLoadingState());
            try {
                // Outer encrypted parameter set
                ArrayList<LabelValuePair> parameters = new ArrayList<LabelValuePair>(20);
                // The outer set holds only the user id and the device identifier and is encrypted
                // with the client key from AppConfig.
                parameters.add(new LabelValuePair("ebl_sky_id_out", userInfoList.get(0).getEblSkyId()));
                parameters.add(new LabelValuePair("imei_no_out", preferenceStore.getString("identifier")));

                // The inner set holds the ids, the stored token, the device identifier and the
                // typed password; in disable mode (0) the stored biometric key is added as well.
                ArrayList<LabelValuePair> dataParameters = new ArrayList<LabelValuePair>(20);
                dataParameters.add(new LabelValuePair("ebl_sky_id_bio", userInfoList.get(0).getEblSkyId()));
                dataParameters.add(new LabelValuePair("ebl_sky_id", userInfoList.get(0).getEblSkyId()));
                dataParameters.add(new LabelValuePair("sky_id", preferenceStore.getString("sky_id")));
                dataParameters.add(new LabelValuePair("token", preferenceStore.getString("token")));
                dataParameters.add(new LabelValuePair("imei_no", preferenceStore.getString("identifier")));
                dataParameters.add(new LabelValuePair("password", passwordField.getText().toString()));
                if (mode == 0) {
                    dataParameters.add(new LabelValuePair("biometricFingerPrint",
                        FingerprintPreferences.helper.getBiometricKey(FingerPrintRegistrationActivity.this)
                    ));
                }

                HashMap<String, String> postDataParameters = new HashMap<>();

                // Each payload gets its own IV, read right after it is generated, and its Base64
                // form is sent next to the payload.
                IvParameterSpec ivParameter = encryptionHelper.generateIv();
                String iv = encryptionHelper.getIvBase64();
                postDataParameters.put("post_data_out", encryptionHelper.encryptPairs(
                    parameters,
                    AppConfig.endpoints.getClientKey(),
                    ivParameter
                ));
                postDataParameters.put("iv_out", iv);

                // Inner encrypted parameter set
                IvParameterSpec ivParameter1 = encryptionHelper.generateIv();
                String iv1 = encryptionHelper.getIvBase64();
                String dhA = preferenceStore.getString("dh_a_value");
                String dhB = preferenceStore.getString("dh_b_value");
                // Derived from the server public key in AppConfig and the stored dh_b and dh_a
                // values; the result encrypts post_data_in and later decrypts the reply.
                sharedSecret = dhHelper.computeSharedKey(AppConfig.endpoints.getPublicKey(), dhB, dhA);
                postDataParameters.put("post_data_in", encryptionHelper.encryptPairs(
                    dataParameters,
                    sharedSecret,
                    ivParameter1
                ));
                postDataParameters.put("iv_in", iv1);

                // Mode 1 calls registerBiometric and any other mode removeBiometric, both with the
                // same four entries: post_data_out, iv_out, post_data_in and iv_in.
                ApiService service = new ApiServiceProvider().create(FingerPrintRegistrationActivity.this, ApiService.class);
                Call<Object> methodOb = null;
                try {
                    methodOb = mode == 1
                        ? service.registerBiometric(postDataParameters)
                        : service.removeBiometric(postDataParameters);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                // The call is asynchronous, and Retrofit on Android runs onResponse and onFailure
                // on the main thread, so the callbacks touch views directly.
                methodOb.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> res) {
                        try {
                            Log.e("Success ", res.body().toString());
                            JSONObject jsonParser;
                            // Gson parses the body into a LinkedTreeMap, with the encrypted reply
                            // under response and its IV under iv.
                            String encryptedData = (String) ((LinkedTreeMap)res.body()).get("response");
                            String iv = (String) ((LinkedTreeMap)res.body()).get("iv");
                            IvParameterSpec ivParameter = encryptionHelper.decodeIv(iv);
                            decryptedResponse = encryptionHelper.decrypt(encryptedData, sharedSecret, ivParameter);
                            Log.d("res", "onResponse: ");
                            jsonParser = new JSONObject(decryptedResponse);
                            // The result array is keyed remove in mode 0 and register otherwise.
                            JSONArray jsonArray = jsonParser.getJSONArray(mode == 0 ? "remove" : "register");

                            // Each entry overwrites successFlag, token, reason and warning, so the
                            // last entry decides what is shown below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                successFlag = jsonObject.getString("ISSUCCESS");
                                // On Y the new session token is stored; enable mode stores the
                                // returned biometricFingerPrint value and disable mode clears it
                                // with null.
                                if (successFlag.equals("Y")) {
                                    token = jsonObject.getString("TOKEN");
                                    preferenceStore.putString("token", token);
                                    if (mode == 0) {
                                        FingerprintPreferences.helper.setBiometricKey(FingerPrintRegistrationActivity.this, null);
                                    } else {
                                        biometricToken = jsonObject.getString("biometricFingerPrint");
                                        FingerprintPreferences.helper.setBiometricKey(FingerPrintRegistrationActivity.this, biometricToken);
                                    }
                                } else {
                                    reason = jsonObject.getString("REASON");
                                    warning = jsonObject.getString("WARNING");
                                    // For C0001, C0006 or C0007 no token is read, and the warning
                                    // later sends the user to MainActivity; for any other code the
                                    // returned token replaces the stored one.
                                    if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")) {
                                        // already handled in warning condition below
                                    } else {
                                        token = jsonObject.getString("TOKEN");
                                        preferenceStore.putString("token", token);
                                    }
                                }
                            }
                            // An empty errorType means the reply was read in full; any exception
                            // while decrypting or parsing sets it to Exception, which shows the
                            // generic error dialog.
                            errorType = "";
                        } catch (Exception exc) {
                            errorType = "Exception";
                        }
                        // network call success scenario
                        stepperLayout.setVisibility(View.VISIBLE);
                        ReceiptDialogs.companion.togglePageLoader(FingerPrintRegistrationActivity.this, true);
                        // Reset after every reply; onFailure sets the same buttonAction value.
                        preferenceStore.putString("buttonAction", "1");

                        if (errorType.equals("ClientProtocolException")) {
                            dialogHelper.showAlertDialog(
                                FingerPrintRegistrationActivity.this,
                                getString(R.string.errorHeaderporotocol),
                                getString(R.string.errorMessageprotocol),
                                false
                            );
                        } else if (errorType.equals("Exception")) {
                            dialogHelper.showAlertDialog(
                                FingerPrintRegistrationActivity.this,
                                getString(R.string.errorHeader),
                                getString(R.string.errorMessage),
                                false
                            );
                        } else if (errorType.equals("IOException")) {
                            dialogHelper.showAlertDialog(
                                FingerPrintRegistrationActivity.this,
                                getString(R.string.errorHeaderio),
                                getString(R.string.errorMessageio),
                                false
                            );
                        } else {
                            // Y shows a toast that depends on the mode, opens DashboardActivity
                            // and closes this screen.
                            if (successFlag.equals("Y")) {
                                String message = mode == 0
                                    ? "Your fingerprint registration is successfully disabled"
                                    : "Your fingerprint registration process is successfully enabled";
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(FingerPrintRegistrationActivity.this, DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // These codes show the server warning with a Logout button that
                                // opens MainActivity; any other failure shows a generic
                                // authentication alert.
                                if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")) {
                                    UserSession.companion.getGeneralInfoList();

                                    dialogHelper.showDialogThenOpen(
                                        FingerPrintRegistrationActivity.this,
                                        getString(R.string.errorHeader),
                                        warning,
                                        "Logout",
                                            false,
                                            MainActivity.class
                                    );
                                } else {
                                    dialogHelper.showAlertDialog(
                                        FingerPrintRegistrationActivity.this,
                                        "Attention!",
                                        "Authentication failed",
                                        false
                                    );
                                }
                            }
                        }
                        ReceiptDialogs.companion.togglePageLoader(FingerPrintRegistrationActivity.this, true);
                        preferenceStore.putString("buttonAction", "1");
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable throwable) {
                        // On a network failure the error is only logged and the loader and
                        // buttonAction flag are reset; no dialog appears.
                        Log.e("failed", String.valueOf(throwable.getMessage()));
                        ReceiptDialogs.companion.togglePageLoader(FingerPrintRegistrationActivity.this, true);
                        preferenceStore.putString("buttonAction", "1");
                    }
                });
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Drives the scan steps: each success raises attemptCount and either scans again or shows the
     * credential form. As a non-static inner class it updates the activity's views directly.
     */
    public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
        private CancellationSignal cancellationSignal;
        private Context context;

        public FingerprintAuthCallback(Context context) {
            this.context = context;
        }

        /**
         * A new CancellationSignal is made for each scan, and onDestroy cancels the latest one.
         * Without the permission the method returns without scanning; an exception from
         * authenticate shows an Authentication failed toast.
         */
        public void startAuthentication(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
            try {
                cancellationSignal = new CancellationSignal();
                // Permission should be checked before call authenticate
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The same cryptoObject, and so the same cipher, is reused for every scan.
                manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
            } catch (Exception exc) {
                Toast.makeText(
                    context,
                    Localizer.companion.localize("Authentication failed", FingerPrintRegistrationActivity.this),
                    Toast.LENGTH_LONG
                ).show();
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
        }

        /**
         * A finger that does not match changes nothing here.
         */
        @Override
        public void onAuthenticationFailed() {
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        /**
         * Worked trace: the first success makes attemptCount 1, which is below 2, so a new scan
         * starts and step two with its hint appears. The second success makes it 2, which hides
         * the hint and shows step three with the password field.
         */
        @Override
        public void onAuthenticationSucceeded(
                FingerprintManager.AuthenticationResult result) {
            attemptCount++;

            if (attemptCount < 2) {
                startAuthentication(fingerprintManager, cryptoObject);
                secondStep.setAlpha(1.0f);
                firstHint.setVisibility(View.GONE);
                secondHint.setVisibility(View.VISIBLE);
            } else {
                secondHint.setVisibility(View.GONE);
                thirdStep.setAlpha(1.0f);
                credentialLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
