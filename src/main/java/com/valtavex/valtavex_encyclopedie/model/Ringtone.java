/*
 * Holds one catalogue track: the fields set from the catalogue plus runtime state (exist,
 * donwloadId, showOption, playing). The screens change that state on the shared objects, and the
 * cards read it when redrawn. Nothing here checks or ties the fields together; the rules come from
 * the callers.
 */
package com.valtavex.valtavex_encyclopedie.model;

/**
 * One track ("pist") of a category. The spellings donwloadId and audioExtention are the ones the
 * screens call.
 */
public class Ringtone {
    /**
     * Stored in the play history; RingtonesActivity adds every catalogue track whose id matches a
     * history entry.
     */
    private int id;
    /**
     * Compared with equals to a category's title to build that category's list.
     */
    private String category;
    private String color;
    private String title;
    private String description;
    /**
     * Selects the track for the favorites list.
     */
    private boolean favorite;
    private String image;
    private String keyword;
    private String audioExtention;
    private String audioName;
    private String audioHost;
    private String tag;
    /**
     * Source for streaming playback, for downloads and for the shared text.
     */
    private String streamUrl;
    /**
     * Local path used as the download destination, for playback once downloaded, for deletion and
     * as the default-sound file.
     */
    private String fileName;
    /**
     * Turns true when a download reports success and false on delete; it decides between the file
     * and the stream.
     */
    private boolean exist;
    /**
     * The id DownloadManager gave a pending download, or 0 when there is none; receivers match
     * broadcasts against it.
     */
    private long donwloadId;
    /**
     * Flipped by the card's settings button and read when the card is drawn.
     */
    private boolean showOption;
    /**
     * Set by RingtonesActivity.play and cleared by stopPlaying or when playback completes.
     */
    private boolean playing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAudioExtention() {
        return audioExtention;
    }

    public void setAudioExtention(String audioExtention) {
        this.audioExtention = audioExtention;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioHost() {
        return audioHost;
    }

    public void setAudioHost(String audioHost) {
        this.audioHost = audioHost;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public long getDonwloadId() {
        return donwloadId;
    }

    public void setDonwloadId(long donwloadId) {
        this.donwloadId = donwloadId;
    }

    public boolean isShowOption() {
        return showOption;
    }

    public void setShowOption(boolean showOption) {
        this.showOption = showOption;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
