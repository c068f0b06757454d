package com.qualario.android.poweredbyTCYOnline.database;

/** Declared by LoginActivity (its static dbhelper field); no screen uses a local database yet. */
public class DBHelper {
}
