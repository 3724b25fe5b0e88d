/*
 * Serializable holder for one formatted address string, set through the constructor and read
 * through the public field.
 */
package com.l99.dovebox.business.chat.dao;

import java.io.Serializable;

public class AddrGoogle implements Serializable {

	public AddrGoogle(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	private static final long serialVersionUID = 1467638526321696088L;

	public String formatted_address;
}
