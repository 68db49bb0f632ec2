/*
 * Forwards show straight to OldToast.show and adds no behaviour of its own.
 */
package com.example;

public class NewToast {
    public static void show(String text) {
        OldToast.show(text);
    }
}
