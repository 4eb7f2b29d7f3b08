// Stand-in for BJCA 信手书's SignatureObj: one signature of a signing business (id, the title shown
// above the pad with the characters titleSpanFrom..To emphasised, whether it must be signed, and
// the size of the single-signature dialog in dp).
package com.bjca.xinshoushu.beans;

public class SignatureObj {

	public final int id;
	public final String title;
	public final int titleSpanFromOffset;
	public final int titleSpanToOffset;
	public boolean nessesary = true;
	public int single_dialog_height;
	public int single_dialog_width;

	public SignatureObj(int id, String title, int titleSpanFromOffset, int titleSpanToOffset) {
		this.id = id;
		this.title = title;
		this.titleSpanFromOffset = titleSpanFromOffset;
		this.titleSpanToOffset = titleSpanToOffset;
	}

	public SignatureObj(int id, String title) {
		this(id, title, 0, 0);
	}
}
