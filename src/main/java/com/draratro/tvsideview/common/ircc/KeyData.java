/*
 * Carries one key's name, its format, category, index and frame numbers, and an optional extra
 * string. IrccClient.sendKey sends format as channel, category as address, index as value and
 * frame as extra. The Category constructor takes format, category and frame from a preset, while
 * the name-and-extra constructor leaves all four numbers at 0.
 */
package com.draratro.tvsideview.common.ircc;

public class KeyData {
    public String keyName;
    public int format;
    public int category;
    public int index;
    public int frame;
    /**
     * Empty unless a constructor or setExtraData supplies a value; a null argument stores null.
     */
    public String extraData = "";

    public KeyData(String keyName, Category category, int index) {
        setKeyName(keyName);
        applyCategory(category);
        setIndex(index);
    }

    public KeyData(String keyName, int format, int category, int index, int frame) {
        setKeyName(keyName);
        setFormat(format);
        setCategory(category);
        setIndex(index);
        setFrame(frame);
    }

    public KeyData(String keyName, int format, int category, int index, int frame, String extraData) {
        setKeyName(keyName);
        setFormat(format);
        setCategory(category);
        setIndex(index);
        setFrame(frame);
        setExtraData(extraData);
    }

    public KeyData(String keyName, String extraData) {
        setKeyName(keyName);
        setExtraData(extraData);
    }

    public int getCategory2() {
        return category;
    }

    public int getIndex() {
        return index;
    }

    public int getFormat2() {
        return format;
    }

    public int getFrame2() {
        return frame;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getExtraData() { return extraData; }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Copies all three preset numbers at once; index is not part of a preset and is set
     * separately.
     */
    public void applyCategory(Category category) {
        setCategory(category.getCategory());
        setFormat(category.getFormat());
        setFrame(category.getFrame());
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setExtraData(String extraData) { this.extraData = extraData; }

    /**
     * Each preset's constructor takes category, format and frame in that order; for example TV1E
     * gives category 164, format 2 and frame 3.
     */
    public enum Category {
                                           // category, format, frame
        BD1(7258, 3, 3), AUSYS3(80, 2, 3), AUSYS3E(208, 2, 3), AUSYS3SE(528, 3, 3), AUSYS3EE(1552, 3, 3),
        DVD4(3578, 3, 3), DVD4E(3834, 3, 3), TV1(1, 1, 3), TV1E(164, 2, 3), TV1EEE(119, 2, 3);
        private int mCategory;
        private int mFormat;
        private int mFrame;

        private Category(int category, int format, int frame) {
            mCategory = category;
            mFormat = format;
            mFrame = frame;
        }

        /**
         * Returns a new array on each call, listing every constant in declaration order.
         */
        public static Category[] getAll() {
            return new Category[] {
                    BD1, AUSYS3, AUSYS3E, AUSYS3SE, AUSYS3EE, DVD4, DVD4E, TV1, TV1E, TV1EEE
            };
        }

        public int getCategory() {
            return mCategory;
        }
        public int getFormat() {
            return mFormat;
        }
        public int getFrame() {
            return mFrame;
        }
    }

}
