/*
 * Only groups the nested HomePhoto type under one outer class.
 */
package com.mireria.pictures.Model_class.NEW;

public class ModelClassNew {

    /** A photo of the home feed. */
    public static class HomePhoto {
    }
}
