/*
 * A mutable float rectangle stored as left, top, width and height, with right and bottom worked
 * out on demand and a field-by-field copy through clone.
 */
package app.epg.paint;

public class FloatRect implements Cloneable {
    public float left;
    public float top;
    public float width;
    public float height;

    public FloatRect() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public FloatRect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Bottom is derived and never stored, so changing top or height moves it at once; top 10 and
     * height 30 give 40.
     */
    public float getBottom() {
        return this.top + this.height;
    }

    public float getHeight() {
        return this.height;
    }

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.left + this.width;
    }

    public float getTop() {
        return this.top;
    }

    public float getWidth() {
        return this.width;
    }

    public void setPosition(float x, float y) {
        setLeft(x);
        setTop(y);
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Object.clone copies the four primitive fields, so the copy shares no state with this one;
     * the catch branch cannot be reached because the class implements Cloneable.
     */
    @Override
    public FloatRect clone() {
        try {
            return (FloatRect) super.clone();
        } catch (CloneNotSupportedException error) {
            throw new InternalError(error.getMessage());
        }
    }
}
