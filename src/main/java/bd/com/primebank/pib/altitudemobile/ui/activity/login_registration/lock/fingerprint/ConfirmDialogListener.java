/*
 * Handles the Yes button of the enable-fingerprint dialog: it closes the dialog and, only when the
 * activity's network check passes, starts the activity's registration task on a new thread.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint;

import dialog.MessageDialog;

class ConfirmDialogListener implements MessageDialog.ConfirmListener {
    final FingerPrintRegistrationActivity activity;

    ConfirmDialogListener(FingerPrintRegistrationActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onConfirm(MessageDialog dialog) {
        dialog.dismiss();
        if (activity.connectivityChecker.isNetworkAvailable()) {
            new Thread(activity.new BiometricRegisterTask()).start();
        }
    }
}
