// Stand-in for Firebase Realtime Database (not served here): a read that failed.
package com.google.firebase.database;

/**
 * This has no code or message, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
}
