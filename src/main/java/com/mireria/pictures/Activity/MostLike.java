/*
 * Being static, the list is shared by every screen until something clears or refills it.
 */
package com.mireria.pictures.Activity;

import com.mireria.pictures.Model_class.Model_Images;

import java.util.ArrayList;

/** Holds the most liked photos, which Detailpage pages through for Activity "MostLike". */
public class MostLike {
    public static ArrayList<Model_Images> arrImageList = new ArrayList<>();
}
