/*
 * Turns category/detail codes into a PlayerStatus, where category 0 means no error and yields
 * null. The four-argument form returns the first pair whose category is nonzero, so (0, 5, 3, 7)
 * gives status 3/7.
 */
package jp.co.prirolix.dlna.dmp;

class ErrorConverter {

    ErrorConverter(DtcpIpMediaPlayer player) {
    }

    final PlayerStatus genPlayerStatus(int category, int detail) {
        return category == 0 ? null : new PlayerStatus(category, detail);
    }

    final PlayerStatus genPlayerStatus(int category1, int detail1, int category2, int detail2) {
        return category1 != 0 ? new PlayerStatus(category1, detail1) : (category2 != 0 ? new PlayerStatus(category2, detail2) : null);
    }
}
