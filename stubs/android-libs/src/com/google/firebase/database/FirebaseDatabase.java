package com.google.firebase.database;

/**
 * Stand-in for FirebaseDatabase of Firebase Realtime Database (com.google.firebase:firebase-database,
 * not served): the one instance and its disk-persistence switch, the members the app calls. The
 * switch is kept; nothing here talks to a database.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }
}
