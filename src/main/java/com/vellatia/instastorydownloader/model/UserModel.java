/*
 * Carries one story reel entry: the StoryUser it belongs to, a display type starting at 0, and
 * reel data such as id, latest media, expiry, seen value, reel type, ranking positions and
 * prefetch count. Every reel field is public and also has a getter and setter, while user is
 * package-private and reached through getUser and setUser.
 */
package com.vellatia.instastorydownloader.model;

public class UserModel {
    /**
     * Null until setUser is called; ListAdapter dereferences it for each row it draws and for each
     * model in filter, so every model handed to it needs one.
     */
    StoryUser user;
    private int display_type=0;

    public UserModel() {
    }

    public StoryUser getUser() {
        return user;
    }

    public void setUser(StoryUser user) {
        this.user = user;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public long id;
    public int latest_reel_media;
    /**
     * ListAdapter reads this as seconds since the epoch to show the time until the story expires.
     */
    public double expiring_at;
    public long seen;
    public String reel_type;
    public int ranked_position;
    public int seen_ranked_position;
    public int prefetchCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLatest_reel_media() {
        return latest_reel_media;
    }

    public void setLatest_reel_media(int latest_reel_media) {
        this.latest_reel_media = latest_reel_media;
    }

    public double getExpiring_at() {
        return expiring_at;
    }

    public void setExpiring_at(double expiring_at) {
        this.expiring_at = expiring_at;
    }

    public long getSeen() {
        return seen;
    }

    public void setSeen(long seen) {
        this.seen = seen;
    }

    public String getReel_type() {
        return reel_type;
    }

    public void setReel_type(String reel_type) {
        this.reel_type = reel_type;
    }

    public int getRanked_position() {
        return ranked_position;
    }

    public void setRanked_position(int ranked_position) {
        this.ranked_position = ranked_position;
    }

    public int getSeen_ranked_position() {
        return seen_ranked_position;
    }

    public void setSeen_ranked_position(int seen_ranked_position) {
        this.seen_ranked_position = seen_ranked_position;
    }

    public int getPrefetchCount() {
        return prefetchCount;
    }

    public void setPrefetchCount(int prefetchCount) {
        this.prefetchCount = prefetchCount;
    }


}
