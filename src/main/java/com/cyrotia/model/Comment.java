/*
 * Holds one journal comment as plain fields with getters and setters. journalId links it to a
 * Journal by id, and date is a long timestamp. The text, photo, audio and video fields sit side by
 * side next to the type enum that names those four kinds.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Location;

/** A journal comment (text, photo, audio or video) as synced with the server. */
public class Comment implements HasId {

    private String id;
    private String journalId;
    private TYPE type;
    private long date;
    private String text;
    private ImageFile photo;
    private AudioFile audio;
    private VideoFile video;
    /**
     * Where the comment was made, as the shared Location type; it stays null until setLocation is
     * called.
     */
    private Location location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJournalId() {
        return journalId;
    }

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ImageFile getPhoto() {
        return photo;
    }

    public void setPhoto(ImageFile photo) {
        this.photo = photo;
    }

    public AudioFile getAudio() {
        return audio;
    }

    public void setAudio(AudioFile audio) {
        this.audio = audio;
    }

    public VideoFile getVideo() {
        return video;
    }

    public void setVideo(VideoFile video) {
        this.video = video;
    }

    /**
     * The constant names are lower case, so name() gives text, photo, audio and video exactly.
     */
    public static enum TYPE {
        text, photo, audio, video
    }


    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
