/*
 * Static section markers with empty bodies; the async begin and end methods take a name and an int
 * cookie.
 */
package com.example;

public class Tracer {
    public static void beginSection(String name) {
    }

    public static void endSection() {
    }

    public static void beginAsyncSection(String name, int cookie) {
    }

    public static void endAsyncSection(String name, int cookie) {
    }
}
