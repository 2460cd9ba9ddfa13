package callback;

/** AccountRegistry.buildBeneficiarySpinner reports the row that matches the stored card number. */
public interface SpinnerPositionCallback {
    void onPositionSelected(int position);
}
