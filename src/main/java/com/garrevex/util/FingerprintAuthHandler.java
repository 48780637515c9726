/*
 * Starts a fingerprint scan through FingerprintManager and passes each of the framework's four
 * authentication callbacks straight to an AuthCallback listener. authenticate creates a fresh
 * CancellationSignal for each scan, and cancel stops the running scan and drops the signal, so
 * calling cancel twice, or before authenticate, does nothing.
 */
package com.garrevex.util;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager fingerprintManager;
    private final AuthCallback listener;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthHandler(FingerprintManager fingerprintManager, AuthCallback authCallback) {
        this.fingerprintManager = fingerprintManager;
        this.listener = authCallback;
    }

    public void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        // A new signal is needed for each scan, because a cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        listener.onError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        // Called when a finger was read but not recognized; the scan keeps running, unlike
        // onAuthenticationError, which ends it.
        listener.onFailure();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        listener.onHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onSuccess();
    }

    public interface AuthCallback {
        void onSuccess();

        void onError(int errMsgId, CharSequence errString);

        void onFailure();

        void onHelp(int helpMsgId, CharSequence helpString);
    }
}
