// Stand-in for com.google.firebase:firebase-messaging's RemoteMessage (not served by any registry). The app
// reads no member of it.
package com.google.firebase.messaging;

public class RemoteMessage {
}
