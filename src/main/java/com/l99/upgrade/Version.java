package com.l99.upgrade;

/**
 * One <version> entry of the update file: version code, version name and whether the update is
 * a forced one.
 */
public class Version {
	private final int code;
	private final String name;
	private final boolean upgrade;

	public Version(int code, String name, boolean upgrade) {
		this.code = code;
		this.name = name;
		this.upgrade = upgrade;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isUpgrade() {
		return upgrade;
	}
}
