package app.detail2;

/**
 * Lets a detail page ask the pager that holds it to drop its cached page and build it again.
 */
public interface PagerCallback {
    void reset();
}
