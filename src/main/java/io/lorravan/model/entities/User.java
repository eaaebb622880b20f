/*
 * Plain holder for a user's display name and avatar, with no logic beyond getters and setters.
 */
package io.lorravan.model.entities;

public class User {

    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
