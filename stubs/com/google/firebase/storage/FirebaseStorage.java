// Stand-in for Firebase Storage (not served here): gs://BUCKET/PATH is the file BUCKET/PATH in
// the folder named by the system property firebase.dir (default stubs/firebase).
package com.google.firebase.storage;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// url: " + url);
        }
        return new StorageReference(url.substring("gs://".length()));
    }
}
