package com.lantanor.downloadmanager.utils.parser.m3u8;

/**
 * One #EXT-X-MEDIA:TYPE=AUDIO entry of a master playlist: group id, name, default and autoselect
 * flags, language and the rendition's uri, as written in the playlist.
 */
public class PlayListAudioEntryInfo {
    private String groupId;
    private String name;
    private String isDefault;
    private String autoSelect;
    private String language;
    private String uri;

    public PlayListAudioEntryInfo(String groupId, String name, String isDefault, String autoSelect, String language, String uri) {
        this.groupId = groupId;
        this.name = name;
        this.isDefault = isDefault;
        this.autoSelect = autoSelect;
        this.language = language;
        this.uri = uri;
    }
}
