/*
 * Turns a small genre name into a filled GenreInfo. findGenreInfo tries GenreCodes labels first
 * and then GenreTable names, and hands the code it finds to buildGenreInfo as type 2 or type 4.
 * buildGenreInfo cuts the big id from the normalized small id, and for type 4
 * normalizeBigGenreName then overwrites the big name. convertGenreInfo runs the lookup and may
 * replace a type 4 result with a type 2 genre taken from GuideCache, keeping the replaced ids and
 * names.
 */
package app.genre;

public class GenreInfoFactory {

    public static GenreInfo findGenreInfo(String smallGenreName) {
        GenreInfo genreInfo = null;
        String genreCode = GenreCodes.codeForLabel(smallGenreName);
        if (genreCode != null) {
            // A three-character code names only a big genre, so "f" is appended to reach its
            // catch-all small code. For example, "0x1" becomes "0x1f", which has big id "0x1", and
            // the accuracy flag is set true. Longer codes set the flag false.
            if (genreCode.length() == 3) { // ジャンル大分類のみ判明ケース
                genreCode = genreCode + "f";
                genreInfo = buildGenreInfo(2, genreCode);
                genreInfo.bigGenreLevelAccuracy = true;
            } else {
                genreInfo = buildGenreInfo(2, genreCode);
                genreInfo.bigGenreLevelAccuracy = false;
            }

        } else {
            // This path runs only when GenreCodes has no code for the name; type 4 marks a
            // GenreTable result.
            genreCode = GenreTable.idOfName(smallGenreName);
            if (genreCode != null) {
                if (genreCode.length() == 3) { // ジャンル大分類のみ判明ケース
                    genreCode = genreCode + "f";
                    genreInfo = buildGenreInfo(4, genreCode);
                    genreInfo.bigGenreLevelAccuracy = true;
                } else {
                    genreInfo = buildGenreInfo(4, genreCode);
                    genreInfo.bigGenreLevelAccuracy = false;
                }
            } else {
                // Neither table knows the name, so the constructor defaults are returned.
                genreInfo = new GenreInfo();
            }
        }
        return genreInfo;
    }

    /**
     * The id is parsed as a decimal integer (for type 2, as hex when it starts with "0x") and
     * rewritten as "0x" plus at least two hex digits,
     * and the big id is its first three characters. For example "26" gives "0x1a" with big id
     * "0x1", and "5" gives "0x05" with big id "0x0". A non-decimal id throws
     * NumberFormatException.
     */
    public static GenreInfo buildGenreInfo(Integer genreType, String smallGenreId) {
        GenreInfo genreInfo = new GenreInfo();
        genreInfo.genreType = genreType;
        if (genreType == 4) {
            // For type 4, the small name is looked up with the id as it was passed, before it is
            // rewritten.
            genreInfo.smallGenreName = GenreTable.nameOfId(smallGenreId);
            smallGenreId = Integer.toHexString(Integer.parseInt(smallGenreId));
            smallGenreId = "0x" + (smallGenreId.length() == 1 ? "0" + smallGenreId : smallGenreId);
            genreInfo.bigGenreId = smallGenreId.substring(0, 3);
            genreInfo.bigGenreName = GenreTable.nameOfId(genreInfo.bigGenreId);
        } else {
            genreInfo.smallGenreName = GenreCodes.labelForCode(smallGenreId);
            smallGenreId = Integer.toHexString(smallGenreId.startsWith("0x")
                    ? Integer.parseInt(smallGenreId.substring(2), 16) : Integer.parseInt(smallGenreId));
            smallGenreId = "0x" + (smallGenreId.length() == 1 ? "0" + smallGenreId : smallGenreId);
            genreInfo.bigGenreId = smallGenreId.substring(0, 3);
            genreInfo.bigGenreName = GenreCodes.labelForCode(genreInfo.bigGenreId);
        }

        genreInfo = normalizeBigGenreName(genreInfo);
        return genreInfo;
    }

    /**
     * Only type 4 is changed. Big ids "0x0", "0x1" and "0x2" get fixed names, and "0x1" and "0x2"
     * share one name instead of their separate GenreTable names. Other ids and type 2 keep their
     * looked-up name. The same object is returned.
     */
    public static GenreInfo normalizeBigGenreName(GenreInfo genreInfo) {

        if (genreInfo.genreType == 4) {
            String bigGenreId = genreInfo.bigGenreId;
            if (bigGenreId.equals("0x0")) {
                genreInfo.bigGenreName = "スポーツ";
            } else if (bigGenreId.equals("0x1")) {
                genreInfo.bigGenreName = "映画";
            } else if (bigGenreId.equals("0x2")) {
                genreInfo.bigGenreName = "映画";
            }
        }
        return genreInfo;
    }

    public String getNullValue() {
        return null;
    }

    /**
     * Looks up the genre for a name and, for a type 4 genre, replaces it with the
     * converted genre from the guide cache when one is available.
     */
    public static GenreInfo convertGenreInfo(String epgChannelId, Integer cSDockBridgeId, String broadcastType) {
        GenreInfo genreInfo = GenreInfoFactory.findGenreInfo(epgChannelId);
        if (genreInfo.genreType == 4) {
            // broadcastType is decoded only on this path. Integer.decode accepts "0x" or "#" hex
            // and leading-zero octal, and throws NumberFormatException otherwise.
            Integer chNumInAgency = Integer.decode(broadcastType);
            ConvertedGenre convertedGenre = GuideCache.getEntry(cSDockBridgeId, chNumInAgency);
            Boolean converted = convertedGenre.special;
            // A null flag counts as not special, so the looked-up genre is returned unchanged.
            if (converted != null && converted == true) {
                String convertedGenCode = convertedGenre.genreCode;
                // The cache's code goes through the type 2 path, so the result has genreType 2 and
                // the default accuracy of true.
                GenreInfo converedGenreInfo = GenreInfoFactory.buildGenreInfo(2, convertedGenCode);
                converedGenreInfo.genreConverted = true;
                converedGenreInfo.originalBigGenreId = genreInfo.bigGenreId;
                converedGenreInfo.originalBigGenreName = genreInfo.bigGenreName;
                converedGenreInfo.originalSmallGenreId = genreInfo.smallGenreId;
                converedGenreInfo.originalSmallGenreName = genreInfo.smallGenreName;
                genreInfo = converedGenreInfo;
            }
        }
        return genreInfo;
    }

}
