/*
 * Holds two Voice values in final fields; AreaReader builds one each for the inside, outside and
 * speed voice columns.
 */
package jp.fenroria.maritime.ui.operations;

public class AreaVoice {
	private final Voice voice0;
	private final Voice voice1;

	public AreaVoice(Voice voice0, Voice voice1) {
		this.voice0 = voice0;
		this.voice1 = voice1;
	}
	public Voice getVoice0() {
		return voice0;
	}
	public Voice getVoice1() {
		return voice1;
	}
}
