/*
 * Offers a static print method that accepts a message and discards it.
 */
package com.tortelor.randomvideochat;

class Loger {
    public static void print(String message) {
    }
}
