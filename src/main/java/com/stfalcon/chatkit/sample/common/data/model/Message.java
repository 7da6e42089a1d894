/*
 * Models one chat message for the message list: an id and author fixed at construction, text and a
 * creation time that can be changed, and at most one each of an image, a voice note and a video,
 * each held in its own small nested class. The url getters unwrap those nested objects and give
 * null when that part is not set, so a message can carry text alone or any mix of media.
 */
package com.stfalcon.chatkit.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A chat message for the message list: text, or an image, voice note or video given by url.
 */
public class Message implements MessageContentType.Image {
    private final String id;
    private String text;
    private Date createdAt;
    private final User user;
    private Image image;
    private Voice voice;
    private Video video;

    /**
     * Stamps the message with the current time by passing a new Date to the four-argument
     * constructor.
     */
    public Message(String id, User user, String text) {
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getImageUrl() {
        // Gives null rather than failing when no image is set, as the MessageContentType.Image
        // contract is read through this getter.
        return image == null ? null : image.url;
    }

    public Voice getVoice() {
        return voice;
    }

    public String getVoiceUrl() {
        return voice == null ? null : voice.url;
    }

    public Video getVideo() {
        return video;
    }

    public String getVideoUrl() {
        return video == null ? null : video.url;
    }

    public String getStatus() {
        // Always gives "Sent", whatever state the message is in.
        return "Sent";
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Keeps only its url and has no getter; Message reads the private field directly, which Java
     * allows within the outer class.
     */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {
        private final String url;
        private final int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    public static class Video {
        private final String url;
        private final int duration;

        public Video(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }
}
