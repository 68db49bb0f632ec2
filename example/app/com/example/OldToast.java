/*
 * Toast entry point whose show method ignores its text and does nothing.
 */
package com.example;

public class OldToast {
    public static void show(String text) {
    }
}
