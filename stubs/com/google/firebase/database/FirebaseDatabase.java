// Stand-in for Firebase Realtime Database (not served here): the database is database.json in
// the folder named by the system property firebase.dir (default stubs/firebase).
package com.google.firebase.database;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        // Each call returns a new object, where Firebase returns one shared instance.
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
