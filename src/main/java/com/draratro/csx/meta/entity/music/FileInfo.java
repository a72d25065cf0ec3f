/*
 * Records per-file tag data: file name, fingerprint, tag ID, track and album titles and artists,
 * plus disc and track numbers.
 */
package com.draratro.csx.meta.entity.music;

import com.draratro.csx.meta.Entity;

/**
 *
 * ファイル個別情報エンティティ
 *
 */
public class FileInfo extends Entity {

    private static final long serialVersionUID = -3184037684979227335L;

    public String fileName;

    public String fingerprint;

    public String tagid;

    public String trackTitle;

    public String trackArtist;

    public String albumArtist;

    public String albumTitle;

    public Integer discNumber;

    public Integer trackNumber;
}
