/*
 * Immutable holder for one sound file name; Serializable so it can travel in serialized form.
 */
package jp.fenroria.maritime.ui.operations;

import java.io.Serializable;

/**
 * 音声ファイル名(SOUND_DIR内)。空文字は音声なし。
 */
public class Voice implements Serializable {

    private final String name;

    public Voice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
