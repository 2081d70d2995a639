/*
 * A plain mutable holder for one photo; name can be set but has no getter, so only id and photo
 * are read back.
 */
package com.mireria.pictures.Model_class;

/**
 * One photo of the server: its id, a name (the screens fill it with the category id) and the
 * photo's file name under the server's uploads folder.
 */
public class Model_Images {
    /**
     * All three stay null until their setters run.
     */
    private String id, name, photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
