/*
 * Lists the program categories, each carrying a fixed int category id, and converts into a
 * category from either that int or a genre id string defined in ProgramCategory. The two int
 * lookups differ only on unmatched input: the switch-based factory falls back to Other, while
 * valueOf(int) scans the constants and gives null. The string factory covers only the categories
 * that ProgramCategory has ids for.
 */
package com.draratro.txp.data.epg;

public enum ProgramCategoryType {
    Movie(67856),
    TV_Series(67857),
    Sports(67858),
    News_Info(67859),
    Entertainment(67860),
    Music(67861),
    Kids(67862),
    Topics_Documentary(67863),
    Anime(71001),
    Animation(67868),
    Tokusatsu(71000),
    Other(67864),
    ;

    /**
     * Set once per constant by the constructor, and both int lookups compare against it. Changing
     * a number here therefore also means changing the matching case in
     * programCategoryTypeFactory(int).
     */
    private final int categoryId;

    private ProgramCategoryType(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    /**
     * Never returns null: each listed id picks its constant, and anything else, such as 0 or a
     * negative number, becomes Other, the same as 67864 itself.
     */
    public static ProgramCategoryType programCategoryTypeFactory(int categoryId) {
        ProgramCategoryType type;
        switch (categoryId) {
            case 67856:
                type = ProgramCategoryType.Movie;
                break;
            case 67857:
                type = ProgramCategoryType.TV_Series;
                break;
            case 67858:
                type = ProgramCategoryType.Sports;
                break;
            case 67859:
                type = ProgramCategoryType.News_Info;
                break;
            case 67860:
                type = ProgramCategoryType.Entertainment;
                break;
            case 67861:
                type = ProgramCategoryType.Music;
                break;
            case 67862:
                type = ProgramCategoryType.Kids;
                break;
            case 67863:
                type = ProgramCategoryType.Topics_Documentary;
                break;
            case 71001:
                type = ProgramCategoryType.Anime;
                break;
            case 67868:
                type = ProgramCategoryType.Animation;
                break;
            case 71000:
                type = ProgramCategoryType.Tokusatsu;
                break;
            case 67864:
            default:
                type = ProgramCategoryType.Other;
                break;
        }
        return type;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with an int form. It walks all twelve
     * constants in declaration order and returns null when none has the id; for example 71001
     * gives Anime but 0 gives null.
     */
    public static ProgramCategoryType valueOf(int id) {
        for (ProgramCategoryType progCategoryType : values()) {
            if (progCategoryType.getCategoryId() == id) {
                return progCategoryType;
            }
        }
        return null;
    }

    /**
     * Matches the string exactly with equals, so case and surrounding spaces matter. A null id
     * returns Other early, since switching on a null String would throw. No id here produces
     * Animation or Tokusatsu.
     */
    public static ProgramCategoryType programCategoryTypeFactory(String programCategoryId) {
        ProgramCategoryType type = null;
        if (programCategoryId == null) {
            return ProgramCategoryType.Other;
        }
        switch (programCategoryId) {
            case ProgramCategory.MOVIE:
                type = ProgramCategoryType.Movie;
                break;
            case ProgramCategory.TV_SERIES:
                type = ProgramCategoryType.TV_Series;
                break;
            case ProgramCategory.SPORTS:
                type = ProgramCategoryType.Sports;
                break;
            case ProgramCategory.NEWS_INFO:
                type = ProgramCategoryType.News_Info;
                break;
            case ProgramCategory.ENTERTAINMENT:
                type = ProgramCategoryType.Entertainment;
                break;
            case ProgramCategory.MUSIC:
                type = ProgramCategoryType.Music;
                break;
            case ProgramCategory.KIDS:
                type = ProgramCategoryType.Kids;
                break;
            case ProgramCategory.TOPICS_DOCUMENTARY:
                type = ProgramCategoryType.Topics_Documentary;
                break;
            case ProgramCategory.ANIME:
                type = ProgramCategoryType.Anime;
                break;
            case ProgramCategory.OTHER:
            default:
                type = ProgramCategoryType.Other;
                break;
        }
        return type;
    }
}
