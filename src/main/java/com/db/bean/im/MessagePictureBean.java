/*
 * Holds up to four PictureBean slots and a time string. The slots are separate fields rather than
 * a list, so each unset slot reads as null and callers must check all four individually.
 */
package com.db.bean.im;

public class MessagePictureBean {
	private PictureBean pic_1, pic_2, pic_3, pic_4;
	private String time;

	public PictureBean getPic_1() {
		return pic_1;
	}

	public PictureBean getPic_2() {
		return pic_2;
	}

	public PictureBean getPic_3() {
		return pic_3;
	}

	public PictureBean getPic_4() {
		return pic_4;
	}

	public String getTime() {
		return time;
	}

	public void setPic_1(PictureBean pic_1) {
		this.pic_1 = pic_1;
	}

	public void setPic_2(PictureBean pic_2) {
		this.pic_2 = pic_2;
	}

	public void setPic_3(PictureBean pic_3) {
		this.pic_3 = pic_3;
	}

	public void setPic_4(PictureBean pic_4) {
		this.pic_4 = pic_4;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
