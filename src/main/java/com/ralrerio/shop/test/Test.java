/*
 * Standalone main method that only prints "ok" to standard output.
 */
package com.ralrerio.shop.test;

public class Test {
    public static void main(String[] args) {
        System.out.println("ok");
    }
}
