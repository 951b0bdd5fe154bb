package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * Serializable; keep serialVersionUID fixed so stored instances still deserialize.
 */
public class AudioLang implements Serializable {

    private static final long serialVersionUID = 1L;

    private String audioId;

    private String audioLangName;

    /**
     * A String, not a boolean, and it may be null. Callers compare its text rather than testing it
     * as a flag.
     */
    private String isPreferred;

    /**
     * Public and boxed, so code can set it directly without the setter. It stays null until set,
     * and unboxing it into an int then throws NullPointerException.
     */
    public Integer playerAudioId;


    /**
     * @return the audioId
     */
    public String getAudioId() {
        return audioId;
    }

    /**
     * @param audioId the audioId to set
     */
    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    /**
     * @return the audioLangName
     */
    public String getAudioLangName() {
        return audioLangName;
    }

    /**
     * @param audioLangName the audioLangName to set
     */
    public void setAudioLangName(String audioLangName) {
        this.audioLangName = audioLangName;
    }

    /**
     * @return the isPreferred
     */
    public String getIsPreferred() {
        return isPreferred;
    }

    /**
     * @param isPreferred the isPreferred to set
     */
    public void setIsPreferred(String isPreferred) {
        this.isPreferred = isPreferred;
    }

    /**
     * @return the playerAudioId
     */
    public Integer getPlayerAudioId() {
        return playerAudioId;
    }

    /**
     * @param playerAudioId the playerAudioId to set
     */
    public void setPlayerAudioId(Integer playerAudioId) {
        this.playerAudioId = playerAudioId;
    }
}
