/*
 * Pair of voices for an announcement, voice0 and voice1, fixed at construction with no setters.
 */
package jp.fenroria.maritime.ui.operations;

import java.io.Serializable;

public class AnnounceVoice implements Serializable {
    private final Voice voice0;
    private final Voice voice1;

    public AnnounceVoice(Voice voice0, Voice voice1) {

        this.voice0 = voice0;
        this.voice1 = voice1;
    }

    public Voice getVoice0() { return voice0; }
    public Voice getVoice1() { return voice1; }
}
