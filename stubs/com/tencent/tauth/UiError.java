package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK: a failed sign-in. The stand-in never fails, so it gives none.
 */
public class UiError {
}
