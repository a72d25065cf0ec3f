package app.common;

/**
 * Implementations supply the string that is placed into a URL path.
 */
public interface PathProvider {
    /**
     * URLパスを取得する.
     *
     * @return URLパスに含めるデータ文字列
     */
    String getPath();
}
