/*
 * Application subclass that turns on Firebase Realtime Database disk persistence once at process
 * start, before any other use of the database.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public final class FirebaseOfflineSupport extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
