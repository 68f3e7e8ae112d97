// Stands in for the chat SDK's com.hyphenate.EMError: error codes of the in-process replacement.
package com.hyphenate;

public class EMError {
    public static final int USER_NOT_LOGIN = 1;
    public static final int USER_ALREADY_LOGIN = 2;
    public static final int USER_NOT_FOUND = 3;
    public static final int USER_AUTHENTICATION_FAILED = 4;
}
