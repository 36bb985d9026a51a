/*
 * A mutable pair of text and number for a tile. Callers set the values through the setters, since
 * no field carries a SerializedName mapping.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.graphics.drawable.Drawable;

public class Tile {

	private String text;
	private int number;

	public String getText() {
		return text;
	}
	public int getNumber() {
		return number;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setIcon(Drawable icon) {
	}
	public void setHint(String hint) {
	}
	public void setDescription(String remainedDaysDesc) {
	}
	
}
