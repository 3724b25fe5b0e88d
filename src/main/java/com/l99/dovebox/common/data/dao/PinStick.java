/*
 * Immutable serializable record of a sticker, holding an id, a name, two picture strings, a price
 * and a number, all set once by the constructor.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

public class PinStick implements Serializable {

	private static final long serialVersionUID = 6809978455717907472L;

	/** Stick(贴纸账号) */
	public final long         stick_id;

	/** 贴纸名称 */
	public final String       stick_name;
	public final String       bigger_pic;
	public final String       small_pic;
	public final float        stick_price;
	public final int          stick_number;

	/**
	 * Arguments are stored without checks, so null strings and any numeric values are kept exactly
	 * as given.
	 */
	public PinStick(long stick_id, String stick_name, String bigger_pic, String small_pic, float stick_price, int stick_number) {
		this.stick_id = stick_id;
		this.stick_name = stick_name;
		this.bigger_pic = bigger_pic;
		this.small_pic = small_pic;
		this.stick_price = stick_price;
		this.stick_number = stick_number;
	}

}
