/*
 * Holds one tweet for display: its text, image, title, URL and author, keyed by the string passed
 * to Atom. Each setter returns this, so calls can be chained, as in new
 * Tweet(id).setText(t).setAuthor(a). The no-argument constructor uses an empty key.
 */
package com.draratro.tvsideview.functions.watchnow.sns.twitter.model;

import com.draratro.epg.model.Image;
import com.draratro.model.Atom;

public class Tweet extends Atom<String> {

    private String text;

    private Image image;

    private String title;

    private String url;

    private String author;

    public Tweet() {
        super("");
    }

    public Tweet(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public Tweet setText(String text) {
        this.text = text;
        return this;
    }

    public Image getImage() {
        return image;
    }

    public Tweet setImage(Image image) {
        this.image = image;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Tweet setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Tweet setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public Tweet setAuthor(String author) {
        this.author = author;
        return this;
    }
}
