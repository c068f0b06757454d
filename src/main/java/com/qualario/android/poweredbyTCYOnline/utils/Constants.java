package com.qualario.android.poweredbyTCYOnline.utils;

public class Constants {
    public static final String NO_NETWORK = "No internet connection";
    /** AES key of the login-link protocol (getEncryptedBody); the server holds the same key. */
    public static final String ENCRYPTION_KEY = "tcyExamPrepKey16";
}
