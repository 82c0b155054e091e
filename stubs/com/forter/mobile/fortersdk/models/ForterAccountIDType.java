package com.forter.mobile.fortersdk.models;

/**
 * Stand-in for the Forter fraud-check SDK's ForterAccountIDType (the SDK is not served here): which
 * account an identifier set on the SDK names.
 */
public enum ForterAccountIDType {
    MERCHANT_ACCOUNT_ID
}
